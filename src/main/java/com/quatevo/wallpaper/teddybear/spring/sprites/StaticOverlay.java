/*
 * Builds directly on BaseSprite rather than Sprite and always reports itself as not clickable. The
 * constructor only passes its size on.
 */
package com.quatevo.wallpaper.teddybear.spring.sprites;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.RenderHost;

public class StaticOverlay extends BaseSprite {
    public StaticOverlay( RenderHost scene, float width, float height ) {
        super( scene, width, height );
    }

    @Override
    protected boolean isClickable() {
        return false;
    }
}
