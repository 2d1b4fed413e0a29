package com.quatevo.wallpaper.utils;

import android.content.Context;
import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.SceneBase;

/**
 * Draws the wallpaper's frames, in plain Java: there is no native library behind it.
 */
public final class NativeGL {
    private NativeGL() {
    }

    /** Nothing to set up: render keeps no state of its own. */
    public static void init(Context context, LeenRenderer renderer) {
    }

    /** Clears the frame and draws the scene, or the loading overlay while the scene draws nothing. */
    public static void render(SceneBase scene, LoadingSprite overlay) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!scene.drawFrame()) {
            LoadingSprite.render(overlay);
        }
    }
}
