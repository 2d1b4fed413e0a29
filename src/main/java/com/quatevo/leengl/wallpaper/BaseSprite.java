package com.quatevo.leengl.wallpaper;

import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad of a given width and height: one part of a layer, or a sprite of its own.
 */
public class BaseSprite {
    private static final int FLOATS_PER_VERTEX = 12;

    private final RenderHost host;
    private final float width;
    private final float height;
    private int program;
    private FloatBuffer vertices;
    private String[] textureNames = new String[0];
    private int[] textureIds = new int[0];
    private int[] textureUnits = new int[0];
    boolean[] textureEnabled = new boolean[0];
    private final float[] modelMatrix = new float[16];
    private final float[] viewModelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private float[] viewMatrix;
    private float[] projectionMatrix;

    public BaseSprite(RenderHost host, float width, float height) {
        this.host = host;
        this.width = width;
        this.height = height;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public Pair<Float, Float> getSize() {
        return new Pair<>(width, height);
    }

    protected boolean isClickable() {
        return true;
    }

    /**
     * Four vertices of 12 floats (x, y, z, unused, r, g, b, a, u, v, unused, unused), ordered
     * top-left, bottom-left, top-right, bottom-right.
     */
    protected float[] buildQuad() {
        float x = width / 2.0f;
        float y = height / 2.0f;
        return new float[] {
            -x, y, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0,
            -x, -y, 0, 0, 1, 1, 1, 1, 0, 1, 0, 0,
            x, y, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0,
            x, -y, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0
        };
    }

    public void initVertexBuffer() {
        float[] quad = buildQuad();
        vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(quad).position(0);
    }

    /** Sets the shader program the sprite draws with. */
    public void setProgram(int program) {
        this.program = program;
    }

    /**
     * Loads each named ETC1 .pkm asset as a texture, in place of the ones the sprite had. Texture
     * i is bound to unit i until setTextureUnit says otherwise.
     */
    public void setTextures(String... names) {
        releaseTextures();
        textureNames = names;
        textureIds = new int[names.length];
        textureUnits = new int[names.length];
        textureEnabled = new boolean[names.length];
        GLES20.glGenTextures(names.length, textureIds, 0);
        for (int i = 0; i < names.length; i++) {
            textureUnits[i] = i;
            textureEnabled[i] = true;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            loadPkm(names[i]);
        }
    }

    /**
     * A .pkm file is a 16-byte header ("PKM 10", format, padded width and height, then the
     * original width and height, each a big-endian 16-bit number) and the ETC1 blocks.
     */
    private void loadPkm(String name) {
        try (DataInputStream in = new DataInputStream(host.getContext().getAssets().open(name))) {
            byte[] header = new byte[16];
            in.readFully(header);
            int textureWidth = ((header[12] & 0xff) << 8) | (header[13] & 0xff);
            int textureHeight = ((header[14] & 0xff) << 8) | (header[15] & 0xff);
            byte[] data = new byte[((textureWidth + 3) / 4) * ((textureHeight + 3) / 4) * 8];
            in.readFully(data);
            ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            buffer.put(data).position(0);
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES,
                    textureWidth, textureHeight, 0, data.length, buffer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load texture " + name, e);
        }
    }

    public void setTextureUnit(int texture, int unit) {
        textureUnits[texture] = unit;
    }

    public void resetTransform() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    /** Draws with the transform the caller has set. */
    public void draw() {
        GLES20.glUseProgram(program);
        endDraw();
    }

    /** Starts a transform that an overriding draw() builds before endDraw(). */
    protected void beginDraw() {
        GLES20.glUseProgram(program);
        resetTransform();
    }

    /** Sets the matrices and textures and draws the quad. */
    protected void endDraw() {
        Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        for (int i = 0; i < textureIds.length; i++) {
            if (textureEnabled[i]) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnits[i]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture" + textureUnits[i]), textureUnits[i]);
            }
        }
        attribute("aPosition", 0, 3);
        attribute("aColor", 4, 4);
        attribute("aTexCoord", 8, 2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void attribute(String name, int offset, int size) {
        int location = GLES20.glGetAttribLocation(program, name);
        if (location >= 0) {
            vertices.position(offset);
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, vertices);
            GLES20.glEnableVertexAttribArray(location);
        }
    }

    private void releaseTextures() {
        if (textureIds.length > 0) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
        textureNames = new String[0];
        textureIds = new int[0];
    }

    public void release() {
        releaseTextures();
    }
}
