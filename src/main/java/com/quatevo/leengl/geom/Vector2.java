package com.quatevo.leengl.geom;

/**
 * A point read as a direction or an offset.
 */
public class Vector2 extends Point {
    public Vector2() {
    }

    public Vector2(float x, float y) {
        super(x, y);
    }
}
