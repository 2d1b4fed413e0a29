/*
 * Adds a per-sprite transform on top of BaseSprite's model matrix: a translation, then three
 * pivoted turns about the z axis, then a scale, all applied before the base draw. The setters only
 * store numbers. Nothing moves until draw multiplies them into the matrix that getModelMatrix
 * returns.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.Matrix;

/**
 * A part that a layer animates: its own translation, scale and three rotations about pivots, on
 * top of the place the layer gives it.
 */
public class Sprite extends BaseSprite {
    private boolean visible = true;
    private final float[] translation = new float[3];
    private final float[] scale = {1.0f, 1.0f, 1.0f};
    private final float[] preRotation = new float[3];
    private final float[] rotation = new float[3];
    private final float[] postRotation = new float[3];

    public Sprite(RenderHost host, float width, float height) {
        super(host, width, height);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The texture index goes straight into BaseSprite's textureEnabled array, so an index past its
     * length throws.
     */
    public void setTextureEnabled(int texture, boolean on) {
        textureEnabled[texture] = on;
    }

    public void setTranslation(float x, float y, float z) {
        set(translation, x, y, z);
    }

    public void setScale(float x, float y, float z) {
        set(scale, x, y, z);
    }

    /** Each rotation turns angle degrees about the pivot (x, y). */
    public void setPreRotation(float x, float y, float angle) {
        set(preRotation, x, y, angle);
    }

    public void setRotation(float x, float y, float angle) {
        set(rotation, x, y, angle);
    }

    public void setPostRotation(float x, float y, float angle) {
        set(postRotation, x, y, angle);
    }

    private static void set(float[] target, float a, float b, float c) {
        target[0] = a;
        target[1] = b;
        target[2] = c;
    }

    /**
     * Android's Matrix calls post-multiply, so the last call here acts first on a vertex. Each
     * vertex is scaled, then turned by the post, main and pre rotations in that order, then
     * translated.
     */
    @Override
    public void draw() {
        float[] model = getModelMatrix();
        Matrix.translateM(model, 0, translation[0], translation[1], translation[2]);
        rotate(model, preRotation);
        rotate(model, rotation);
        rotate(model, postRotation);
        Matrix.scaleM(model, 0, scale[0], scale[1], scale[2]);
        super.draw();
    }

    /**
     * An angle of exactly zero skips all three steps. Moving to the pivot, rotating and moving
     * back turns about (x, y) instead of the origin. For example, with pivot (1, 0) and 90
     * degrees, the point (1, 0) stays put and the origin goes to (1, -1).
     */
    private static void rotate(float[] model, float[] pivotAngle) {
        if (pivotAngle[2] != 0.0f) {
            Matrix.translateM(model, 0, pivotAngle[0], pivotAngle[1], 0.0f);
            Matrix.rotateM(model, 0, pivotAngle[2], 0.0f, 0.0f, 1.0f);
            Matrix.translateM(model, 0, -pivotAngle[0], -pivotAngle[1], 0.0f);
        }
    }
}
