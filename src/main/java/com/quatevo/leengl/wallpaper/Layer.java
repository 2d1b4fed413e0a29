package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;
import android.util.Pair;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A model of named parts drawn with one shader program. Each part sits at the layer's
 * translation plus its place, at its own depth or the layer's z.
 */
public abstract class Layer {
    public boolean visible = true;

    private final int program;
    private final ArrayList<String> names = new ArrayList<>();
    private final HashMap<String, BaseSprite> parts = new HashMap<>();
    private final HashMap<String, Point> places = new HashMap<>();
    private final HashMap<String, Float> depths = new HashMap<>();
    private float z;
    private float translationX;
    private float translationY;

    public Layer(int program) {
        this.program = program;
    }

    protected abstract BaseSprite createPart(RenderHost host, float width, float height);

    /** Loads the textures of a variant (a background, a butterfly, the bear's accessories). */
    public abstract void applyVariant(String variant, boolean on);

    /** The name the scene finds this layer by. */
    public abstract String getModelName();

    /** Sets the per-part uniforms, called before each part is drawn. */
    protected abstract void updateNightFactor(String part);

    /** Sets the part's own transform, called before each part is drawn. */
    protected void updatePart(String part) {
    }

    public void addPart(RenderHost host, String name, float width, float height) {
        BaseSprite part = createPart(host, width, height);
        part.initVertexBuffer();
        part.setProgram(program);
        names.add(name);
        parts.put(name, part);
        places.put(name, new Point());
    }

    public String getLastPart() {
        return names.get(names.size() - 1);
    }

    /**
     * Puts the part beside its anchor (at the origin without one), then centres the parts' row
     * on the layer's origin.
     */
    public void placePart(String name, Placement placement, String anchor) {
        Point place = places.get(name);
        place.set(0.0f, 0.0f);
        if (anchor != null) {
            float gap = (width(anchor) + width(name)) / 2.0f;
            place.set(places.get(anchor).x + (placement == Placement.RightOf ? gap : -gap), places.get(anchor).y);
        }
        float[] extent = extent();
        float centre = (extent[0] + extent[1]) / 2.0f;
        for (Point point : places.values()) {
            point.x -= centre;
        }
    }

    /** Puts the part at offset from its parent's place (from the layer's origin without one). */
    public void placePart(String name, Vector2 offset, String parent) {
        Point origin = parent == null ? new Point() : places.get(parent);
        places.get(name).set(origin.x + offset.x, origin.y + offset.y);
    }

    public void setPartDepth(String name, float depth) {
        depths.put(name, depth);
    }

    public void setZ(float z) {
        this.z = z;
    }

    /** The depth this layer sorts by: that of its farthest part. */
    public float getZ() {
        float farthest = Float.MAX_VALUE;
        for (String name : names) {
            farthest = Math.min(farthest, depth(name));
        }
        return names.isEmpty() ? z : farthest;
    }

    public void setTranslation(float x, float y) {
        translationX = x;
        translationY = y;
    }

    /** The width and height that the placed parts cover. */
    public Pair<Float, Float> getSize() {
        float[] extent = extent();
        return new Pair<>(extent[1] - extent[0], extent[3] - extent[2]);
    }

    public int getPartCount() {
        return names.size();
    }

    public String getPartName(int index) {
        return names.get(index);
    }

    public BaseSprite getPart(String name) {
        return parts.get(name);
    }

    public void setPartTextures(String part, String... textures) {
        parts.get(part).setTextures(textures);
    }

    public void clearTextures() {
        for (BaseSprite part : parts.values()) {
            part.setTextures();
        }
    }

    public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        for (BaseSprite part : parts.values()) {
            part.setMatrices(viewMatrix, projectionMatrix);
        }
    }

    /** Sets a float uniform of the program, which must be in use. */
    public void setUniform(String name, float value) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    public int getProgram() {
        return program;
    }

    /** The program GL has in use now. */
    public int getActiveProgram() {
        int[] current = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, current, 0);
        return current[0];
    }

    public void draw() {
        for (String name : names) {
            BaseSprite part = parts.get(name);
            if (part instanceof Sprite && !((Sprite) part).isVisible()) {
                continue;
            }
            Point place = places.get(name);
            part.resetTransform();
            part.translate(translationX + place.x, translationY + place.y, depth(name));
            updatePart(name);
            updateNightFactor(name);
            part.draw();
        }
    }

    public void dispose() {
        for (BaseSprite part : parts.values()) {
            part.release();
        }
    }

    private float depth(String name) {
        Float depth = depths.get(name);
        return depth != null ? depth : z;
    }

    private float width(String name) {
        return parts.get(name).getSize().first;
    }

    /** {left, right, bottom, top} of the placed parts. */
    private float[] extent() {
        float[] extent = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (String name : names) {
            Point place = places.get(name);
            float halfWidth = width(name) / 2.0f;
            float halfHeight = parts.get(name).getSize().second / 2.0f;
            extent[0] = Math.min(extent[0], place.x - halfWidth);
            extent[1] = Math.max(extent[1], place.x + halfWidth);
            extent[2] = Math.min(extent[2], place.y - halfHeight);
            extent[3] = Math.max(extent[3], place.y + halfHeight);
        }
        return extent;
    }
}
