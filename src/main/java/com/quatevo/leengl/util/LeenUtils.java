package com.quatevo.leengl.util;

import java.util.Random;

public final class LeenUtils {
    private static final Random random = new Random();

    private LeenUtils() {
    }

    /** A random int from min to max, both included. */
    public static int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** A random float from min to max. */
    public static float random(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
