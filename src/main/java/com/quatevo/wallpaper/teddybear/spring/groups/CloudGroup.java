/*
 * Draws one cloud as a single sprite whose position each frame comes from WaveMotion, so the
 * clouds drift with the gusts computed there. order serves as the WaveMotion slot (offset by one)
 * and as the texture and model number. It also pushes each cloud slightly deeper. The night factor
 * uniform is always set to 0.
 */
package com.quatevo.wallpaper.teddybear.spring.groups;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.wallpaper.teddybear.spring.motion.WaveMotion;
import com.quatevo.wallpaper.teddybear.spring.sprites.FixedSprite;

public class CloudGroup extends Layer {
    public CloudGroup( RenderHost host, int program, int order, boolean largeClouds ) {
        super( program );
        cloudIndex = order;
        float size;
        if (largeClouds) {
            size = 2.0f;
        } else {
            size = 1.5f ;
        }
            addPart( host, "cloud", size, size );
            placePart( "cloud", Placement.LeftOf, null );

        // Order 3 gives z -5.103, so each cloud gets its own depth behind -5.1.
        setZ( -5.1f - (order / 1000f) );
    }

    @Override
    public void draw() {
        if (getActiveProgram() != getProgram()) {
            GLES20.glUseProgram( getProgram() );
        }


        // cloudIndex is 1-based and WaveMotion has five slots, so order must be 1 to 5. An empty
        // slot yields a point at the upwind edge.
        setTranslation( WaveMotion.getPoint( cloudIndex - 1 ).x, WaveMotion.getPoint( cloudIndex - 1 ).y );

        super.draw();
    }

    @Override
    public BaseSprite getPart( String id ) {
        return getSprite( id );
    }

    public FixedSprite getSprite( String target ) {
        return (FixedSprite) super.getPart( target );
    }

    @Override
    protected BaseSprite createPart( RenderHost host, float width, float height ) {
        return new FixedSprite( host, width, height );
    }

    @Override
    protected void updateNightFactor( String id ) {
        setUniform( "nightFactor", 0.0f );
    }

    @Override
    public void applyVariant( String name, boolean on ) {
        // name and on are ignored, so every call reloads the same cloudIndex textures.
        String prefix = "Background/Clouds/cloud" + cloudIndex;
        setPartTextures( "cloud", prefix + ".pkm", prefix + "_alpha.pkm" );
        getSprite( "cloud" ).setTextureUnit( 0, 0 );
        getSprite( "cloud" ).setTextureUnit( 1, 1 );
    }

    @Override
    public String getModelName() {
        return "Cloud" + cloudIndex;
    }

    private int cloudIndex;
}
