/*
 * A square sprite showing the settings textures. It is placed at one corner of an area given by a
 * half width and half height, offset in tenths of its side, and it is hit-tested against touches.
 * placeAt picks the corner, setOriginX shifts the sprite sideways, and render draws it there at
 * depth -4.9.
 */
package com.quatevo.wallpaper.teddybear.spring.sprites;

import android.graphics.RectF;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.leengl.wallpaper.Sprite;

public class TouchableSprite extends Sprite {
    /**
     * Square sprite of side size, drawn with the given shader program at a corner target. Before
     * placeAt runs, the target is (halfWidth, halfHeight).
     */
    public TouchableSprite( RenderHost host, float size, int program, float halfWidth, float halfHeight ) {
        super( host, size, size );
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        targetX = halfWidth;
        targetY = halfHeight;
        // One offset unit is a tenth of the side, so size 0.5 gives 0.05.
        unitSize = getSize().first / 10.0f;
        initVertexBuffer();
        setProgram( program );
        setTextures( new String[] { "Settings.pkm", "Settings_alpha.pkm" } );
        setTextureUnit( 0, 0 );
        setTextureUnit( 1, 1 );
    }

    private Point shiftPoint( Point point ) {
        Point newPoint = new Point();
        // The touch point is moved back by 0.35 of the corner target before it is tested against a
        // box centred on the origin. With target (1, 2), a touch at (0.35, 0.7) maps to (0, 0) and
        // hits.
        newPoint.x = point.x - (targetX * 0.35f);
        newPoint.y = point.y - (targetY * 0.35f);
        return newPoint;
    }

    public void setOriginX( float originX ) {
        position.x = originX;
        position.y = 0.0f;
    }

    public void placeAt( String locationString, int xOffset, int yOffset ) {
        // An unrecognised location string leaves the target unchanged.
        if (locationString.equals( "topleft" )) {
            // Example: halfWidth 1, xOffset 2 and unitSize 0.05 give targetX -0.9.
            targetX = -halfWidth + (xOffset * unitSize);
            targetY = halfHeight + (yOffset * unitSize);
        }
        if (locationString.equals( "topright" )) {
            targetX = halfWidth + (xOffset * unitSize);
            targetY = halfHeight + (yOffset * unitSize);
        }
        if (locationString.equals( "bottomleft" )) {
            targetX = -halfWidth + (xOffset * unitSize);
            targetY = -halfHeight + (yOffset * unitSize);
        }
        if (locationString.equals( "bottomright" )) {
            targetX = halfWidth + (xOffset * unitSize);
            targetY = -halfHeight + (yOffset * unitSize);
        }
    }

    public boolean containsPoint( Point touchPoint ) {
        if (touchPoint == null) {
            return false;
        }
        Point newPoint = shiftPoint( touchPoint );
        RectF bounds = new RectF();
        // The hit box is the sprite's half size plus a 0.1 margin on each side. top is negative
        // and bottom positive because RectF.contains requires top to be less than bottom.
        bounds.left = -((getSize().first / 2.0f) + 0.1f);
        bounds.right = (getSize().first / 2.0f) + 0.1f;
        bounds.top = -((getSize().second / 2.0f) + 0.1f);
        bounds.bottom = (getSize().second / 2.0f) + 0.1f;
        return bounds.contains( newPoint.x, newPoint.y );
    }

    @Override
    protected float[] buildQuad() {
        float x = getSize().first / 2.0f;
        float y = getSize().second / 2.0f;
        // Four vertices of twelve floats each, in the order top-left, bottom-left, top-right,
        // bottom-right. Each starts with its corner at half the sprite size.
        return new float[] {
            -x, y, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.0f, Float.NaN, Float.NaN,
            -x, -y, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, Float.NaN, Float.NaN,
            x, y, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 1.0f, 0.0f, Float.NaN, Float.NaN,
            x, -y, 1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 1.0f, 1.0f, Float.NaN, Float.NaN
        };
    }



    public void render() {
        resetTransform();
        // The drawn spot is the sideways position plus the corner target.
        translate( this.position.x + this.targetX, this.position.y + targetY, -4.9f );
        draw();
    }

    private float halfWidth = 0.0f;
    private float halfHeight = 0.0f;
    private Point position = new Point();
    private float targetX;
    private float targetY;
    private float unitSize;
}
