/*
 * Holds the scene's layers in an ArrayList whose order is the draw order. Layers can be looked up
 * by model name and sorted by depth. Lookups scan in list order and return the first match, or
 * null.
 */
package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The scene's layers in draw order.
 */
public class LayerList implements Iterable<Layer> {
    private final ArrayList<Layer> layers = new ArrayList<>();

    public boolean hasLayers() {
        return !layers.isEmpty();
    }

    public Layer findByName(String name) {
        for (Layer layer : layers) {
            if (layer.getModelName().equals(name)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * With several matches, the layer earliest in draw order wins.
     */
    public Layer findByPrefix(String prefix) {
        for (Layer layer : layers) {
            if (layer.getModelName().startsWith(prefix)) {
                return layer;
            }
        }
        return null;
    }

    /** Far layers first; layers at the same depth keep their order. */
    public void sortByZ() {
        // getZ is recomputed on each comparison, so the order reflects the parts' depths only as
        // of this call. A z of -10 sorts before -2.
        Collections.sort(layers, (a, b) -> Float.compare(a.getZ(), b.getZ()));
    }

    public void add(Layer layer) {
        layers.add(layer);
    }

    public void remove(Layer layer) {
        layers.remove(layer);
    }

    public void clear() {
        layers.clear();
    }

    @Override
    public Iterator<Layer> iterator() {
        return layers.iterator();
    }
}
