/*
 * Static pool of particles that wander inside a rectangle. init creates them on random curves.
 * updateAll, called each frame, advances every particle and chains a fresh curve onto any that has
 * arrived. getParticle hands out the point that ButterflyGroup follows. init must run before the
 * other calls.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import android.graphics.RectF;
import android.os.SystemClock;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Vector2;
import com.quatevo.leengl.util.LeenUtils;
import com.quatevo.leengl.util.MathUtil;

public class ParticleSystem {

    public static Point getParticle( int i ) {
        // Returns the particle's own current Point, whose fields each update overwrites, so
        // callers see it move. i must be below the amount given to init.
        return particles[i].current;
    }

    public static void updateAll() {
        long now = SystemClock.uptimeMillis();
        for(int i = 0; i < particles.length; i++) {
            if(particles[i] != null && particles[i].update( now )) {
                respawnParticle( i );
            }
        }
    }

    public static void init( RectF bounds, int amount, float spacing) {
        particles = new Particle[amount];
        ParticleSystem.bounds = bounds;
        ParticleSystem.spacing = spacing;
        for(int i = 0; i < amount; i++) {
            spawnParticle( i );
        }
    }

    private static void spawnParticle( int index ) {
        Particle particle = new Particle();
        particles[index] = particle;
        particle.start = new Point( LeenUtils.random( bounds.left, bounds.right ), LeenUtils.random( bounds.bottom, bounds.top ) );
        particle.control = new Point( LeenUtils.random( bounds.left, bounds.right ), LeenUtils.random( bounds.bottom, bounds.top ) );
        particle.target = new Point( LeenUtils.random( bounds.left, bounds.right ), LeenUtils.random( bounds.bottom, bounds.top ) );
        particle.reset( SystemClock.uptimeMillis() );
    }

    // the new curve starts where the old one ended and keeps its heading
    private static void respawnParticle( int index ) {
        Particle particle = particles[index];
        // The new control point lies 1.25 units from the join, along the normalized vector between
        // the old control and target.
        Vector2 heading = MathUtil.normalize( MathUtil.vectorBetween( particle.control, particle.target ) );
        // start takes the old target's coordinates before target is replaced with a new random
        // Point.
        particle.start.copyFrom( particle.target );
        particle.control = new Point( particle.start.x + (heading.x * 1.25f),
                                      particle.start.y + (heading.y * 1.25f) );
        particle.target = new Point( LeenUtils.random( bounds.left, bounds.right ), LeenUtils.random( bounds.bottom, bounds.top ) );
        particle.reset( SystemClock.uptimeMillis() );
    }

    private static Particle[] particles;
    private static RectF bounds;
    /**
     * Read by Particle whenever a curve is reset, so a change only affects curves started
     * afterwards.
     */
    static float spacing;
}
