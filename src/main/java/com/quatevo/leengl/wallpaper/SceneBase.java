package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A scene of layers that a renderer creates on its host, feeds with settings and draws.
 */
public abstract class SceneBase {
    /** Draws one frame; false when there was nothing to draw. */
    public abstract boolean drawFrame();

    protected abstract void applySettings(SharedPreferences sharedPreferences, boolean force);

    protected abstract void updateAnimations();

    protected abstract void create(RenderHost host, boolean landscape);

    protected abstract void destroy(boolean fullReset);

    protected abstract void setMatrices(float[] viewMatrix, float[] projectionMatrix);

    protected abstract Layer findLayer(String name);

    protected abstract int loadPlaneShader(Context context);

    protected abstract int loadMultitexShader(Context context);

    protected abstract boolean isReady();

    protected abstract void applyLayerSettings(SharedPreferences sharedPreferences, boolean preview, boolean force);
}
