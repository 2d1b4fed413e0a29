/*
 * Drives the wallpaper's GL rendering. On surface creation it sets blending, builds the
 * SpringScene, the tappable button sprite and a loading overlay. On each frame it moves the camera
 * from the scroll fraction and draws the scene and overlay, plus the button outside preview. A
 * size change that flips orientation rebuilds the scene and button and reapplies settings.
 * onSurfaceCreated has to run before the other callbacks, because they use the button, overlay and
 * ready flag it sets up.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.gl.Picking;
import com.quatevo.leengl.gl.ShaderLoader;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.wallpaper.teddybear.spring.motion.WaveMotion;
import com.quatevo.wallpaper.teddybear.spring.sprites.TouchableSprite;
import com.quatevo.wallpaper.teddybearlite.spring.R;
import com.quatevo.wallpaper.utils.NativeGL;
import com.quatevo.wallpaper.utils.LoadingSprite;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SpringRenderer extends LeenRenderer {

    private TouchableSprite directButton;

    /**
     * Set only at the end of onSurfaceCreated; until then onSettingsChanged returns without doing
     * anything.
     */
    private boolean surfaceReady;

    /**
     * Starts true and is refreshed from the show_direct_button preference only while a button
     * exists.
     */
    private boolean showDirectButton;

    private LoadingSprite sceneOverlay;

    private SpringScene scene;

    private SharedPreferences prefs;

    /**
     * True when the latest onSurfaceChanged reported a width greater than the height.
     */
    private boolean landscape;

    public SpringRenderer(final Context context) {
        super(context);
        surfaceReady = false;
        showDirectButton = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        scene = new SpringScene();
        NativeGL.init(context, this);
    }

    private void createSceneOverlay() {
        if (isInitialized() && isSurfaceValid()) {
            sceneOverlay = new LoadingSprite(getHost(), scene.loadPlaneShader(getContext()));
        }
    }

    private void createDirectButton(boolean isLandscape) {
        if (isInitialized() && isSurfaceValid()) {
            // Landscape gets a larger button placed further right: size 0.5 at (3.9, 2.0), against
            // 0.3 at (1.35, 1.9) in portrait.
            float size = isLandscape ? 0.5f : 0.3f;
            float xPos = isLandscape ? 3.9f : 1.35f;
            float yPos = isLandscape ? 2.0f : 1.9f;
            directButton = new TouchableSprite(getHost(), size, ShaderLoader.loadProgram(getContext(), R.raw.multitex_plane_with_color_vs, R.raw.multitex_plane_with_color_fs), xPos, yPos);
        }
    }

    private void applyButtonSettings() {
        // Without a button, the show flag and placement keep their previous values.
        if (directButton != null) {
            showDirectButton = prefs.getBoolean("show_direct_button", true);
            directButton.placeAt(
                    prefs.getString("button_position", "topright"), prefs.getInt("h_adjustment", 0), prefs.getInt("v_adjustment", 0));
        }
    }

    private void applyFpsSettings() {
        setLimitFps(prefs.getBoolean("limit_fps", false));
        setFps(prefs.getInt("fps", 30));
    }

    @Override
    public void onTap(float x, float y) {
        if (getHost() == null) {
            return;
        }
        // A ray is cast from the screen point using the button's model matrix and the current
        // camera matrices, and the hit point is tested against the button; taps in preview or with
        // the button hidden are ignored.
        Point touchPoint = Picking.castRay(x, y, directButton.getModelMatrix(), viewMatrix, projectionMatrix, viewport, getNearPlane(), getFarPlane());
        if (!previewMode && showDirectButton && directButton.containsPoint(touchPoint)) {
            onDirectButtonClicked();
        }
    }

    @Override
    public void onSettingsChanged(boolean applyPendingUpdates) {
        if (!surfaceReady || !isSurfaceValid() || !isInitialized()) {
            return;
        }
        getScreenScroller().setScreenCount(prefs.getInt("virt_screens", 5));

        applyFpsSettings();
        applyButtonSettings();
        // A pending reload forces the scene to reapply all layer settings even if the caller did
        // not ask, and the flag is cleared afterwards.
        scene.applySettings(prefs, applyPendingUpdates || reloadPending);
        WaveMotion.reset();

        if (reloadPending) {
            reloadPending = false;
        }
    }

    @Override
    protected float getNearPlane() {
        return 1.0f;
    }

    @Override
    protected float getFarPlane() {
        return 100.0f;
    }

    @Override
    public void destroy() {
        super.destroy();

        // A full reset also deletes the scene's shader programs before the scene is dropped.
        scene.destroy(true);
        scene = null;
        if (sceneOverlay != null) {
            sceneOverlay.release();
            sceneOverlay = null;
        }
        if (directButton != null) {
            directButton.release();
            directButton = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (isSurfaceValid() && isInitialized()) {
            long drawStart = SystemClock.uptimeMillis();
            float relativeX = getScreenScroller().getScrollFraction();
            // A fraction of 0 gives camera x -1.6 and 1 gives 1.6; for example 0.75 gives 2.4 -
            // 1.6 = 0.8.
            float cameraPos = relativeX * 3.2f - 1.6f;
            setCameraPos(cameraPos);
            NativeGL.render(scene, sceneOverlay);
            if (!previewMode && showDirectButton) {
                // The button's origin is set to the camera x every frame, so it moves with the
                // scroll.
                directButton.setOriginX(cameraPos);
                directButton.render();
            }
            onFrameRendered(drawStart, SystemClock.uptimeMillis());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        if (!isSurfaceValid() || !isInitialized()) {
            return;
        }
        landscape = (width > height);
        // The previous orientation is read from the stored viewport (width at index 2, height at
        // 3) before the base call below; a null viewport counts as portrait.
        boolean oldLandscape = viewport != null && viewport[2] > viewport[3];

        // Only an orientation flip rebuilds: layers are destroyed while shaders are kept, the
        // scene is recreated for the new orientation, the button is replaced, and settings are
        // reapplied with force.
        if (!reloadPending && landscape != oldLandscape) {
            scene.destroy(false);
            scene.create(getHost(), landscape);
            directButton.release();
            createDirectButton(landscape);
            onSettingsChanged(true);
        }
        super.onSurfaceChanged(unused, width, height);

        // Matrices are handed out after the base call, so every object receives the arrays as they
        // stand after the resize.
        directButton.setMatrices(viewMatrix, projectionMatrix);
        sceneOverlay.setMatrices(viewMatrix, projectionMatrix);
        scene.setMatrices(viewMatrix, projectionMatrix);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        if (!isSurfaceValid() || !isInitialized()) {
            return;
        }
        // With depth testing off, draw order alone decides overlap; this blend function expects
        // premultiplied-alpha colours.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The first orientation comes from the display metrics, because no surface size is known
        // yet.
        boolean isLandscape = (metrics.widthPixels > metrics.heightPixels);
        scene.create(getHost(), isLandscape);
        createDirectButton(isLandscape);
        createSceneOverlay();

        surfaceReady = true;
    }

    @Override
    public void setCameraPos(float x) {
        // The camera sits at (x, 0, -1) and looks down -z toward (x, 0, -5) with y up, so
        // scrolling changes only x.
        Matrix.setLookAtM(viewMatrix, 0, x, 0.0f, -1.0f, x, 0.0f, -5.0f, 0.0f, 1.0f, 0.0f);
        cameraX = x;
    }


}
