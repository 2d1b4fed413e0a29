/*
 * Builds a one-part backdrop layer: the constructor adds a square part named "bg", places it and
 * sets the layer depth. Every variant request assigns the same single texture whatever its
 * arguments, and night-factor updates do nothing.
 */
package com.quatevo.wallpaper.teddybear.spring;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.wallpaper.teddybear.spring.sprites.StaticOverlay;

public class FarBackground extends Layer {

    private boolean wide;

    public FarBackground(RenderHost host, int shader, float z, boolean wide) {
        super(shader);

        this.wide = wide;
        float size = wide ? 360.0f : 197.0f;
        addPart(host, "bg", size, size);
        placePart("bg", Placement.LeftOf, null);

        setZ(z);
    }

    @Override
    protected BaseSprite createPart(RenderHost host, float width, float height) {
        return new StaticOverlay(host, width, height);
    }

    @Override
    public void applyVariant(String background, boolean preview) {
        setPartTextures("bg", new String[]{"Background/Far/far1_skies" + ".pkm"});
    }

    @Override
    protected void updateNightFactor(String part) {
        // nothing to do
    }

    @Override
    public String getModelName() {
        return "FarBackground";
    }

    @Override
    public void draw() {
        // Only the wide layout is raised by 30 before drawing; the narrow layout sets no
        // translation here.
        if (wide) {
            setTranslation(0.0f, 30.0f);
        }
        super.draw();
    }
}
