package com.quatevo.leengl.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;

import org.xmlpull.v1.XmlPullParser;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The base of a wallpaper's renderer: camera and projection, the scroll position, the frame rate
 * and the settings activity. The engine hands it its host, the preview flag and the surface.
 */
public abstract class LeenRenderer implements GLSurfaceView.Renderer {
    protected float[] viewMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    /** {x, y, width, height}; null until the surface has a size. */
    protected int[] viewport;
    protected boolean previewMode;
    protected float cameraX;
    /** Set by a new surface: the next settings change reloads every layer. */
    protected boolean reloadPending;

    private final Context context;
    private final ScreenScroller screenScroller = new ScreenScroller();
    private RenderHost host;
    private boolean surfaceValid;
    private boolean limitFps;
    private int fps;
    /** How long the engine waits before the next frame, in ms. */
    long frameDelay;

    public LeenRenderer(Context context) {
        this.context = context;
    }

    public RenderHost getHost() {
        return host;
    }

    void setHost(RenderHost host) {
        this.host = host;
    }

    protected boolean isInitialized() {
        return host != null;
    }

    protected boolean isSurfaceValid() {
        return surfaceValid;
    }

    public Context getContext() {
        return context;
    }

    public ScreenScroller getScreenScroller() {
        return screenScroller;
    }

    protected void setLimitFps(boolean limitFps) {
        this.limitFps = limitFps;
    }

    protected void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * The next frame waits out the rest of its 1/fps second when the frame rate is limited, else
     * of a display refresh (60 Hz).
     */
    protected void onFrameRendered(long start, long end) {
        frameDelay = Math.max(0, 1000 / (limitFps && fps > 0 ? fps : 60) - (end - start));
    }

    protected abstract float getNearPlane();

    protected abstract float getFarPlane();

    public abstract void setCameraPos(float x);

    /** A tap at (x, y) surface pixels. */
    public abstract void onTap(float x, float y);

    public abstract void onSettingsChanged(boolean applyPendingUpdates);

    /** Opens the settings activity that the wallpaper's meta-data declares. */
    protected void onDirectButtonClicked() {
        try {
            PackageManager packageManager = context.getPackageManager();
            XmlResourceParser xml = packageManager
                    .getServiceInfo(new ComponentName(context, context.getClass()), PackageManager.GET_META_DATA)
                    .loadXmlMetaData(packageManager, WallpaperService.SERVICE_META_DATA);
            while (xml.next() != XmlPullParser.START_TAG) {
                // skip to the <wallpaper> element
            }
            String activity = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity");
            xml.close();
            context.startActivity(new Intent().setClassName(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            throw new IllegalStateException("The wallpaper declares no settings activity", e);
        }
    }

    public void destroy() {
        surfaceValid = false;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        surfaceValid = true;
        reloadPending = true;
    }

    /**
     * Sets the viewport, the projection and the camera. The first size of a new surface applies
     * the settings with reloadPending set, so every layer has its textures before a frame.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewport = new int[] {0, 0, width, height};
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, getNearPlane(), getFarPlane());
        setCameraPos(cameraX);
        if (reloadPending) {
            onSettingsChanged(true);
        }
    }
}
