/*
 * Moves position in a straight line from destination toward origin at speed per millisecond,
 * following the same loop rules as LoopAnimator. When repeatable, the walker goes back to
 * destination before a loop counts, and update returns true after repeatCount loops (-1 never
 * finishes). setOrigin must be called before update because it creates velocity. The forward and
 * backward flags decide whether the caller's first pass or its later passes may move this walker.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Vector2;
import com.quatevo.leengl.util.MathUtil;

public class PathWalker {

    @Override
    public Object clone() {
        PathWalker newClone = copy();
        return  newClone;
    }

    public PathWalker copy() {
        // The copy starts at destination rather than at the current position, and it shares the
        // destination Point with this walker.
        PathWalker newWalker = new PathWalker( destination, speed, forward, backward );
        newWalker.origin = new Point( origin );
            newWalker.step = new Point( step );
            newWalker.velocity = new Vector2( velocity.x, velocity.y );
        newWalker.repeatable = repeatable;
        newWalker.repeatCount = repeatCount;
        newWalker.loopCount = loopCount;
        newWalker.startTime = startTime;
        newWalker.running = running;
        return  newWalker;
    }

    public PathWalker( Point destination, float speed, boolean producesVelocity, boolean consumesVelocity ) {
        this.destination = destination;
        position = new Point( destination );
        this.speed = speed;
        forward = producesVelocity;
        backward = consumesVelocity;
    }

    public void setRepeatable( boolean repeatable ) {
        this.repeatable = repeatable;
    }

    public void setOrigin( Point origin ) {
        if (this.origin == null) {
            this.origin = new Point();
        }
        this.origin.copyFrom( origin );
        step = new Point( origin );
        // velocity is a unit direction, so speed alone sets the pace: speed 0.001 over 100 ms
        // moves 0.1 units.
        velocity = MathUtil.normalize( MathUtil.vectorBetween( destination, this.origin ) );
    }

    public void setRepeatCount( int times ) {
        repeatCount = times;
    }

    public boolean update( long now, long lastTime, boolean isFirst ) {
        if (now >= startTime && running) {
            if (isFirst && !forward)
                return false;
            if (!isFirst && !backward)
                return false;

            position.set( position.x + speed * (now - lastTime) * velocity.x,
                    position.y + speed * (now - lastTime) * velocity.y );

            // On arrival, position snaps exactly onto origin, so an overshoot from a long frame
            // does not carry into the next leg.
            if (position.hasReached( origin, velocity )) {
                position.copyFrom( origin );



                if (repeatable && !origin.equals( destination )) {
                    // origin now holds destination for the way back, while step still keeps the
                    // first origin.
                    origin.copyFrom( destination );
                    velocity.x *= -1.0f;
                    velocity.y *= -1.0f;
                } else if (loopCount >= repeatCount && repeatCount != -1) {
                    loopCount = 1;
                    return true;
                } else {
                    loopCount++;
                    // Restores the first origin, and the direction toward it, from step for the
                    // next loop.
                    setOrigin( step );
                }
            }
        }
        return false;
    }




    public long startTime;
    public Object tag;
    public Point position;

    private Point origin;
    private Point destination;
    private Point step;
    private Vector2 velocity;
    private float speed;
    private boolean forward;
    private boolean backward;
    private boolean repeatable = false;
    private int repeatCount = 1;
    private int loopCount = 1;
    private boolean running = true;
}
