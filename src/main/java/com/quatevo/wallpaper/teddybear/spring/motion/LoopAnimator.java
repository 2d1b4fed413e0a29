/*
 * Moves a float value at a fixed speed per millisecond toward a target and counts completed loops.
 * update returns true once repeatCount loops have finished; -1 never finishes. With repeatable
 * set, reaching the target switches it to endValue and reverses, so each loop goes out and back.
 * Otherwise each loop restarts toward startValue. startTime delays movement and stop pauses it.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import com.quatevo.leengl.geom.Point;

public class LoopAnimator {

    public LoopAnimator( float value, float speed ) {
        endValue = value;
        this.speed = speed;
    }

    public void start() {
        running = true;
    }

    public void setEndValue( float endValue ) {
        this.endValue = endValue;
    }

    public void setRepeatCount( int times ) {
        repeatCount = times;
    }

    public void setRepeatable( boolean repeatable ) {
        this.repeatable = repeatable;
    }

    public boolean update( long now, long lastTime ) {
        if (now >= startTime && running) {
            value += speed * (now - lastTime) * direction;
            if (direction == 1 && value >= targetValue) {
                value = targetValue;
                // Example: after restartTo(0) with endValue 1 and value 0, the first update finds
                // value at or below 0, so it switches the target to 1 and heads up. Reaching 1
                // ends loop 1, and with repeatCount 1 update returns true.
                if (repeatable && targetValue != endValue) {
                    targetValue = endValue;
                    direction *= -1;
                } else if (loopCount >= repeatCount && repeatCount != -1) {
                    // loopCount returns to 1 so that the same settings can run again.
                    loopCount = 1;
                    return true;
                } else {
                    loopCount++;
                    restartTo( startValue );
                }
            } else if (direction == -1 && value <= targetValue) {
                value = targetValue;
                if (repeatable && targetValue != endValue) {
                    targetValue = endValue;
                    direction *= -1;
                } else if (loopCount >= repeatCount && repeatCount != -1) {
                    loopCount = 1;
                    return true;
                } else {
                    loopCount++;
                    restartTo( startValue );
                }
            }
        }
        return false;
    }

    public void stop() {
        running = false;
    }

    /**
     * value is left where it is. Only the target, the restart point and the direction change, and
     * direction is -1 when the target lies below endValue.
     */
    public void restartTo( float target ) {
        targetValue = target;
        startValue = target;
        direction = (targetValue < endValue) ? -1 : 1;
    }



    public int getDirection() {
        return direction;
    }

    public float getEndValue() {
        return endValue;
    }

    public long startTime;
    public float value;
    public Object tag;
    public Point pivot;

    private int direction = -1;
    private float targetValue = 0.0f;
    private float startValue = 0.0f;
    private float endValue;
    private float speed;
    private boolean repeatable = false;
    private int repeatCount = 1;
    private int loopCount = 1;
    private boolean running = true;
}
