/*
 * Global wind clock. update, called once per frame, starts a new gust cycle whenever the current
 * one has run out and flips the direction each time. getStrength reports the ramp up and down
 * within the cycle.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import android.os.SystemClock;

import java.util.Random;

public final class GustTimer {
    public static void update() {
        long now = SystemClock.uptimeMillis();
        elapsed = now - lastGustStart;
        // nextGustAt starts at 0, so the first call begins a cycle and turns the direction from -1
        // to 1.
        if (elapsed >= nextGustAt) {
            lastGustStart = now;
            elapsed = 0;
            // nextInt(60001) yields 0 to 60000, so a cycle lasts 40000 to 100000 ms.
            nextGustAt = 40000 + random.nextInt( 60001 );
            gustDuration = random.nextInt( nextGustAt );
            if (gustDuration < 4000)
                gustDuration = 4000;
            direction *= -1;
        }
    }

    // rises to 1 until gustDuration, then falls back towards 0
    public static float getStrength() {
        if (elapsed < gustDuration) {
            return (float) elapsed / gustDuration;
        }
        // Example: with gustDuration 10000 and nextGustAt 50000, strength is 0.5 at 5000 ms, 1 at
        // 10000 ms and 0.5 at 30000 ms, and it reaches 0 when the cycle ends.
        return 1.0f - ((float) (elapsed - gustDuration) / (nextGustAt - gustDuration));
    }

    public static int getDirection() {
        return direction;
    }

    private static long elapsed;
    private static long lastGustStart = 0;
    private static int nextGustAt = 0;
    private static int gustDuration;
    private static int direction = -1;
    private static Random random = new Random();
}
