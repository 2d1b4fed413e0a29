/*
 * Moves one particle along a quadratic Bezier curve from start through control to target. reset
 * stamps the start time and derives the pace from ParticleSystem.spacing. update then places
 * current and reports arrival.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.util.MathUtil;

class Particle {
    // quadratic Bezier interpolation
    private float bezier( float begin, float control, float end, float t ) {
        float s = 1 - t;
        return (s * s * begin) + (2 * t * s * control) + (t * t * end);
    }

    private void computeSteps() {
        // The curve takes segments milliseconds: spacing 0.5 gives 200, so step is 0.005 per ms.
        // step is NaN until this runs.
        segments = Math.round( 100 / ParticleSystem.spacing );
        step = 1.0f / segments;
    }

    public boolean update( long now ) {
        long elapsed = now - startTime;
        float t = MathUtil.clamp( step * elapsed, 0.0f, 1.0f );
        current.x = bezier( start.x, control.x, target.x, t );
        current.y = bezier( start.y, control.y, target.y, t );
        // Once t clamps at 1, the formula gives target's coordinates exactly, and that ends the
        // curve.
        return current.equals( target );
    }

    public void reset( long now ) {
        startTime = now;
        computeSteps();
    }


    public Point start;
    public Point control;
    public Point target;
    public Point current;

    private long startTime = 0;
    private int segments = 0;
    private float step = Float.NaN;



    public Particle() {
        current = new Point();
    }
}
