/*
 * Checks the layer rules directly on small hand-built layers, without a running engine. It covers
 * LayerList's far-first ordering and its lookups, how a Layer places its parts and reports its
 * size, and a BearRenderer variant string with too few fields.
 */
package com.quatevo.wallpaper.teddybear.spring;

import static org.junit.Assert.*;

import android.opengl.Matrix;
import com.quatevo.leengl.geom.Vector2;
import com.quatevo.leengl.wallpaper.*;
import com.quatevo.wallpaper.teddybear.spring.groups.ButterflyGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
    private final RenderHost host = () -> RuntimeEnvironment.getApplication();

    @Test
    public void layersSortFarFirstStablyAndAreFoundByName() {
        // Two butterflies share z -5 so the sort's stability shows: b1 is added before b3 and must
        // stay ahead of it.
        Layer b2 = fly(1, -4.9f), near = new NearBackground(host, 0, -5f, false),
                bear = new BearRenderer(host, 0, false, false), b1 = fly(0, -5f), b3 = fly(2, -5f);
        LayerList list = new LayerList();
        for (Layer l : new Layer[] {b2, near, bear, b1, b3}) list.add(l);
        list.sortByZ();
        List<Layer> order = new ArrayList<>();
        list.forEach(order::add);
        // The bear has no z of its own: its farthest part (-4.998) puts it between the butterflies.
        assertEquals(List.of(near, b1, b3, bear, b2), order);
        assertEquals(-4.998f, bear.getZ(), 0);
        assertSame(b3, list.findByName("Butterfly3"));
        // findByPrefix gives the first match in sorted order, here b1, while findByName needs the
        // whole name.
        assertSame(b1, list.findByPrefix("Butterfly"));
        assertNull(list.findByName("Butterfly"));
        assertNull(list.findByPrefix("Cloud"));
    }

    @Test
    public void leftOfAndOffsetPartsDrawAtTranslationPlusPlaceAndDepth() {
        // An anonymous Layer whose parts are plain Sprites, so only the placement code is under
        // test.
        Layer l = new Layer(0) {
            protected BaseSprite createPart(RenderHost h, float w, float ht) { return new Sprite(h, w, ht); }
            public void applyVariant(String v, boolean on) {}
            public String getModelName() { return "t"; }
            protected void updateNightFactor(String p) {}
        };
        l.addPart(host, "a", 2, 2);
        l.placePart("a", Placement.RightOf, null);
        l.addPart(host, "b", 1, 1);
        l.placePart("b", Placement.LeftOf, "a");
        l.addPart(host, "c", 1, 1);
        l.placePart("c", new Vector2(0.5f, 1), "b");
        l.setZ(-5);
        l.setPartDepth("c", -3);
        l.setTranslation(10, 20);
        assertEquals(3f, l.getSize().first, 1e-6f);
        assertEquals(2.5f, l.getSize().second, 1e-6f);
        draw(l);
        // The translation (10, 20) shifts every part. a's centre is 0.5 right of it and b's is 1
        // left of it. c lands at b plus its offset (0.5, 1), and c's part depth -3 replaces the
        // layer's z of -5.
        assertAt(l.getPart("a"), 10.5f, 20, -5);
        assertAt(l.getPart("b"), 9, 20, -5);
        assertAt(l.getPart("c"), 9.5f, 21, -3);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void bearVariantNeedsFiveFields() {
        // The string holds four fields before its trailing separator, and the test expects reading
        // a fifth to throw.
        new BearRenderer(host, 0, false, false).applyVariant("a;b;c;d;", true);
    }

    private Layer fly(int i, float z) {
        return new ButterflyGroup(host, 0, false, i, z, 0);
    }

    /**
     * With identity view and projection, entries 12 to 14 of each part's model matrix are its
     * world position.
     */
    private static void draw(Layer l) {
        float[] id = new float[16];
        Matrix.setIdentityM(id, 0);
        l.setMatrices(id, id);
        l.draw();
    }

    private static void assertAt(BaseSprite p, float x, float y, float z) {
        float[] m = p.getModelMatrix();
        assertArrayEquals(new float[] {x, y, z}, new float[] {m[12], m[13], m[14]}, 1e-5f);
    }
}
