/*
 * Animates value between a target set by restartTo and a fixed endValue of 1, at speed per
 * millisecond, with the same loop rules as LoopAnimator. update returns true once repeatCount
 * loops are done. It cannot be paused, since running is never cleared.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

public class ValueAnimator {

    public ValueAnimator( float speed ) {
        this.speed = speed;
    }

    public void restartTo( float target ) {
        targetValue = target;
        startValue = target;
        // Example: restartTo(0) sets direction to -1, so value falls from 1 to 0. With repeatable
        // set, it then turns and climbs back to 1, completing one loop.
        direction = (targetValue >= endValue) ? 1 : -1;
    }

    public void setRepeatCount( int times ) {
        repeatCount = times;
    }

    public void setRepeatable( boolean repeatable ) {
        this.repeatable = repeatable;
    }

    public boolean update( long now, long lastTime ) {
        if (now >= startTime && running) {

            // direction starts at 0, so value stays put until restartTo has been called.
            value += speed * (now - lastTime) * direction;

            if (direction == 1 && value >= targetValue) {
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
            } else if (direction == -1 && value < targetValue) {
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




    public long startTime;
    public float value = 1.0f;


    private int direction;
    private float startValue;
    private float targetValue;
    private float endValue = 1.0f;
    private float speed;
    private boolean repeatable = false;
    private int repeatCount = 1;
    private int loopCount = 1;
    private boolean running = true;


}
