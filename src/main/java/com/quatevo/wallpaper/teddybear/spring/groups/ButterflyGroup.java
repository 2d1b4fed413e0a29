/*
 * Draws one butterfly as a pair of wing sprites that follows a shared particle from
 * ParticleSystem. Each draw advances a time-based wing sway, moves the layer to the particle's
 * current point and turns it toward its direction of travel by comparing that point with the one
 * saved on the previous frame. updatePart applies the rotation and sway from draw to each wing,
 * and applyVariant picks the wing textures. ParticleSystem.init must have run before the first
 * draw, because the particle lookup indexes its array.
 */
package com.quatevo.wallpaper.teddybear.spring.groups;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Placement;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.wallpaper.teddybear.spring.motion.ParticleSystem;
import com.quatevo.wallpaper.teddybear.spring.sprites.FixedSprite;

public class ButterflyGroup extends Layer {

    /**
     * The particle slot, texture number and name all come from slot. Two wing sprites are made,
     * 0.3 square for large butterflies and 0.2 otherwise.
     */
    public ButterflyGroup( RenderHost host, int program, boolean largeButterflies, int slot, float z, int index ) {
        super( program );
        this.index = slot;
        float size;
        if(largeButterflies) {
            size = 0.3f;
        } else {
            size = 0.2f;
        }
        for(int i = 0; i < 2; i++) {
            // Parts are named "1" and "2". Each is placed to the right of the one before it, and
            // the first has no reference part.
            addPart( host, Integer.toString( i + 1 ), size, size );
            placePart( Integer.toString( i + 1 ), Placement.RightOf,
               (i == 0) ? null : Integer.toString( i ) );
        }

        setZ( z );
    }

    @Override
    public void draw() {
        if (getActiveProgram() != getProgram()) {
            GLES20.glUseProgram( getProgram() );
        }

        long currentTime = SystemClock.uptimeMillis();

        // wing sway bounces between -swayLimit and swayLimit
        swayOffset += (currentTime - lastTime) * swayDirection;
        if (swayOffset >= swayLimit) {
            swayOffset = swayLimit;
            swayDirection *= -1;
        }
        if (swayOffset <= -swayLimit) {
            swayOffset = -swayLimit;
            swayDirection *= -1;
        }
        lastTime = currentTime;

        currentPoint = ParticleSystem.getParticle( index );
        if (currentPoint != null) {
            setTranslation( currentPoint.x, currentPoint.y );
            if (previousPoint != null) {
                // turn the butterfly towards its direction of travel
                float quadrant;
                if (currentPoint.x >= previousPoint.x) {
                    quadrant = 270.0f;
                } else {
                    quadrant = 90.0f;
                }
                // atan turns the slope of the step between frames into degrees between -90 and 90.
                // The quadrant adds 270 when x did not decrease and 90 when it did. Example: from
                // (0,0) to (1,1) the slope is 1, atan gives 45 and the rotation is 315.
                double angle = (180 * Math.atan( (previousPoint.y - currentPoint.y) / (previousPoint.x - currentPoint.x) ) / Math.PI);
                rotation = (float) angle + quadrant;
                // A purely vertical step makes the slope infinite and atan return 90, so the
                // rotation can reach exactly 360, which is folded back to 0.
                if (rotation >= 360) {
                    rotation = 0f;
                }
            }
        }

        super.draw();

        if (currentPoint != null) {
            // Saved after drawing so that the next frame measures its heading from this frame's
            // position.
            previousPoint.copyFrom( currentPoint );
        }
    }

    @Override
    protected void updatePart( String id ) {
        FixedSprite spr = getSprite( id );
        // Wing "1" gets -1 and wing "2" gets 1. This flips the sign of the half-width offset and
        // of the sway angle, so the two wings mirror each other.
        float direction = id.equals( "1" ) ? -1 : 1;
        spr.setPreRotation( 0, -1.0f, -90.0f );
        spr.setRotation( direction * spr.getSize().first / 2.0f, 0.0f, rotation );
        spr.setPostRotation( direction * spr.getSize().first / 2.0f, -1.0f, direction * swayOffset );
    }

    @Override
    protected void updateNightFactor( String id ) {
    }



    @Override
    public void applyVariant( String name, boolean on ) {
        if (on) {
            visible = true;
            // An empty name selects the texture set numbered index + 1, so slot 0 gives
            // "Background/Insects/butterfly1". Any other name is appended instead.
            String prefix  = "Background/Insects/butterfly" + ((name.equals( "" )) ? "" + (index + 1) : name);
            setPartTextures( "1", prefix + "_left.pkm", prefix + "_left_alpha.pkm" );
            setPartTextures( "2", prefix + "_right.pkm", prefix + "_right_alpha.pkm" );
            for(int i = 0; i < 2; i++) {
                String id = getPartName( i );
                getSprite( id ).setTextureUnit( 0, 0 );
                getSprite( id ).setTextureUnit( 1, 1 );
            }
        } else {
            // Switching off only clears visible; the textures stay set.
            visible = false;
        }

    }

    @Override
    public BaseSprite getPart( String id ) {
        return getSprite( id );
    }

    /**
     * The cast holds because createPart only builds FixedSprite instances.
     */
    public FixedSprite getSprite( String target ) {
        return (FixedSprite) super.getPart( target );
    }

    @Override
    protected BaseSprite createPart( RenderHost host, float width, float height ) {
        return new FixedSprite( host, width, height );
    }

    @Override
    public String getModelName() {
        // Model names are 1-based: slot 0 is "Butterfly1".
        return "Butterfly" + (index + 1);
    }



    private int index;
    private float rotation = 0.0f;
    private Point previousPoint = new Point();
    private Point currentPoint;
    private float swayOffset = 0.0f;
    private float swayLimit = 80.0f;
    private int swayDirection = 1;
    /**
     * Uptime of the previous draw. It is 0 until the first draw.
     */
    private long lastTime = 0;
}
