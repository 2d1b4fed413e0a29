/*
 * A Sprite that always reports itself as not clickable. The butterfly wings and the clouds are
 * built from it.
 */
package com.quatevo.wallpaper.teddybear.spring.sprites;

import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.leengl.wallpaper.Sprite;

public class FixedSprite extends Sprite {
    public FixedSprite( RenderHost scene, float width, float height ) {
        super( scene, width, height );
    }

    @Override
    protected boolean isClickable() {
        return false;
    }
}
