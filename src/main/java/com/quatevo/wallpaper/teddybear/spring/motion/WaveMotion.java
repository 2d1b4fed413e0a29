/*
 * Keeps up to five drifting points, used as cloud positions, inside the horizontal range set by
 * configure. Each update moves every point by the elapsed time, its own speed and GustTimer's
 * strength and direction. It brings in a new point from the upwind edge and wraps points that
 * leave one edge around to the other. configure must run before update or getPoint.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import android.graphics.PointF;
import android.os.SystemClock;

import com.quatevo.leengl.util.LeenUtils;

public final class WaveMotion {
    public static PointF getPoint( int id ) {
        // An unfilled slot reports a new point at the upwind edge and baseY, created on every
        // call.
        if (points[id] == null)
            return new PointF( (GustTimer.getDirection() > 0) ? leftX : rightX, baseY );
        else
            return points[id];
    }

    public static void update() {
        long now = SystemClock.uptimeMillis();
        // The first call after configure or reset only seeds one point at the upwind edge and
        // starts the clock, so no movement is computed from the zero lastTime.
        if (lastTime == 0) {
            lastTime = now;
            elapsed = 0;
            addPoint( -1, (GustTimer.getDirection() > 0) ? leftX : rightX, 0.0f );
            return;
        }
        elapsed = now - lastTime;
        float difference = 0.0f;
        for(int i = 0; i < 5; i++) {
            if (points[i] != null) {
                // Example: elapsed 16 ms, velocity 0.0008, strength 0.5 and direction 1 move a
                // point 0.0064 to the right.
                points[i].x += elapsed * velocities[i] * GustTimer.getStrength() * GustTimer.getDirection();
                // Only the newest point triggers spawning, once it is a fifth of the range in from
                // its edge (0.8 for period 4). When all five slots are taken, activeIndex becomes
                // -1 and points are only recycled by wrapping.
                if (i == activeIndex) {
                    if (GustTimer.getDirection() > 0) {
                        if (points[i].x >= leftX + threshold) {
                            addPoint( -1, leftX, 0.0f );
                        }
                    }
                    if (GustTimer.getDirection() < 0) {
                        if (points[i].x <= rightX - threshold) {
                            addPoint( -1, rightX, 0.0f );
                        }
                    }
                }
                // wrap points that leave the range around to the other side
                if (points[i].x >= rightX) {
                    // Example: period 4, leftX -2, rightX 2. A point at 2.5 is 0.5 past rightX and
                    // reappears at -1.5, with a new height and speed.
                    difference = points[i].x - rightX;
                    float ratio = difference / period;
                    addPoint( i, leftX, period * (ratio - (float) Math.floor( ratio )) );
                } else if (points[i].x <= leftX) {
                    // Mirror of the case above: with leftX -2 and period 4, a point at -2.5 is 0.5
                    // past the edge and reappears at 1.5.
                    difference = leftX - points[i].x;
                    float ratio = difference / period;
                    addPoint( i, rightX, -period * (ratio - (float) Math.floor( ratio )) );
                }
            }
        }
        // Set after the loop so that every point in this update used the same elapsed time.
        lastTime = now;
    }

    /**
     * The range runs from startX to startX + width: startX -2 and width 4 give -2 to 2.
     */
    public static void configure( float width, float startX, float y ) {
        period = width;
        leftX = startX;
        rightX = leftX + width;
        baseY = y;
        lastTime = 0;
        points = new PointF[5];
        velocities = new float[5];
    }

    public static void addPoint( int index, float startX, float difference ) {
        float y = LeenUtils.random( -0.35f, 0.35f );
        float newVel;
        // The stored velocity is this draw plus 6e-4, so a draw of -0.0002 gives 0.0004.
        newVel = LeenUtils.random( -0.0002f, 0.0006f );
        if(index == -1) {
            if(!isFull()) {
                threshold = period / 5.0f;
                for(int i = 0; i < 5; i++) {
                    if(points[i] == null) {
                        points[i] = new PointF( startX + difference, baseY + y );
                        velocities[i] = (newVel + 6e-4f);
                        activeIndex = i;
                        break;
                    }
                }
            } else {
                activeIndex = -1;
            }
        } else {
            points[index] = new PointF( startX + difference, baseY + y );
            velocities[index] = (newVel + 6e-4f);
        }
    }

    private static boolean isFull() {
        for(int i = 0; i < 5; i++) {
            if(points[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the points and the clock but keeps the range, so the next update seeds afresh.
     */
    public static void reset() {
        points = new PointF[5];
        velocities = new float[5];
        lastTime = 0;
    }

    private static float leftX;
    private static float rightX;
    private static float baseY;
    private static float period;
    private static long lastTime;
    private static PointF[] points;
    private static float[] velocities;
    private static int activeIndex;
    private static float threshold;
    private static long elapsed;
}
