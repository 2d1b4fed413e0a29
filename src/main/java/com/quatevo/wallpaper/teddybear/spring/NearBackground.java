/*
 * Builds the near backdrop as two square parts, "1" and "2", the second placed to the right of the
 * first. Each part gets a colour texture and a matching alpha texture, bound to units 0 and 1.
 * Drawing binds the layer's program if another is active, shifts the layer down by 1.2, and night
 * updates always write a zero night factor.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.wallpaper.teddybear.spring.sprites.FixedSprite;

public class NearBackground extends Layer {

    public NearBackground(RenderHost host, int shader, float z, boolean wide) {
        super(shader);

        final float size = wide ? 7.0f : 3.6f;
        // Part names are one-based: part "1" is placed with a null anchor and part "2" is placed
        // right of "1".
        for (int i = 0; i < 2; i++) {
            addPart(host, Integer.toString(i + 1), size, size);
            placePart(Integer.toString(i + 1), Placement.RightOf, (i == 0) ? null : Integer.toString(i));

        }
        setZ(z);
    }

    @Override
    protected BaseSprite createPart(RenderHost host, float width, float height) {
        return new FixedSprite(host, width, height);
    }

    @Override
    protected void updateNightFactor(String part) {
        // Night factor stays 0 for every part.
        setUniform("nightFactor", 0.0f);
    }

    @Override
    public void applyVariant(String background, boolean preview) {
        for (int i = 0; i < getPartCount(); i++) {
            // File numbers are one-based to match the part names, so index 0 loads the _p1 pair.
            int variantSpriteIndex = i + 1;
            final String partName = getPartName(i);
            setPartTextures(partName, new String[]{
                    "Background/Near/near1_skies_p" + variantSpriteIndex + ".pkm",
                    "Background/Near/near1_skies_p" + variantSpriteIndex + "_alpha.pkm"
            });
            // The two texture slots are mapped to units 0 and 1 in the same order as the array
            // above.
            getSprite(partName).setTextureUnit(0, 0);
            getSprite(partName).setTextureUnit(1, 1);
        }
    }

    public FixedSprite getSprite(final String name) {
        return (FixedSprite) super.getPart(name);
    }

    /**
     * Overridden so callers of the base accessor also go through the FixedSprite cast, which holds
     * because createPart only makes FixedSprite parts.
     */
    @Override
    public BaseSprite getPart(String part) {
        return getSprite(part);
    }

    @Override
    public void draw() {
        // Skips a redundant glUseProgram when this layer's program is already active.
        if (getActiveProgram() != getProgram()) {
            GLES20.glUseProgram(getProgram());
        }
        setTranslation(0.0f, -1.2f);
        super.draw();
    }

    @Override
    public String getModelName() {
        return "NearBackground";
    }


}
