package com.quatevo.leengl.geom;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        this(other.x, other.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Point other) {
        set(other.x, other.y);
    }

    /**
     * True when a point moving along direction is at target or has gone past it, that is when
     * what is left of the way points against the direction of travel.
     */
    public boolean hasReached(Point target, Point direction) {
        return (target.x - x) * direction.x + (target.y - y) * direction.y <= 0.0f;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Point)) {
            return false;
        }
        Point point = (Point) other;
        return x == point.x && y == point.y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
