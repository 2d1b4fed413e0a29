package com.quatevo.leengl.gl;

import android.opengl.Matrix;

import com.quatevo.leengl.geom.Point;

public final class Picking {
    private Picking() {
    }

    /**
     * Casts the ray from the eye through the window point (x, y), with y running down as touch
     * coordinates do. The result is where the ray crosses the near plane, in eye coordinates, so
     * it does not depend on model or view: a point drawn d in front of the eye at (ex, ey) is hit
     * at (ex, ey) * near / d.
     */
    public static Point castRay(float x, float y, float[] model, float[] view, float[] projection,
                                int[] viewport, float near, float far) {
        float ndcX = 2.0f * (x - viewport[0]) / viewport[2] - 1.0f;
        float ndcY = 1.0f - 2.0f * (y - viewport[1]) / viewport[3];
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, projection, 0);
        float[] eye = new float[4];
        Matrix.multiplyMV(eye, 0, inverse, 0, new float[] {ndcX, ndcY, -1.0f, 1.0f}, 0);
        // scale the unprojected point onto the plane z = -near
        float scale = near / -(eye[2] / eye[3]);
        return new Point(eye[0] / eye[3] * scale, eye[1] / eye[3] * scale);
    }
}
