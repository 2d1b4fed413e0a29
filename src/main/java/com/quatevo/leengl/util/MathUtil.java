/*
 * Float helpers on points: clamping, normalizing, and the offset between two points. Each vector
 * helper returns a new Vector2.
 */
package com.quatevo.leengl.util;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Vector2;

public final class MathUtil {
    private MathUtil() {
    }

    /**
     * When min is above max the result is min, because max is applied first: clamp(5, 3, 1) is 3.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The unit vector of v; a zero vector stays zero. */
    public static Vector2 normalize(Vector2 v) {
        float length = (float) Math.hypot(v.x, v.y);
        return length == 0.0f ? new Vector2() : new Vector2(v.x / length, v.y / length);
    }

    public static Vector2 vectorBetween(Point from, Point to) {
        return new Vector2(to.x - from.x, to.y - from.y);
    }
}
