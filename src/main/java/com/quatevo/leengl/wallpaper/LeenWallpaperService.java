/*
 * Runs a live wallpaper on its own EGL14 setup. When its surface appears, each engine creates a
 * display, an ES 2 context and a window surface, then creates the renderer and gives it the host
 * and the preview flag. Frames run on the main looper: run() draws, swaps buffers and posts itself
 * again after the renderer's frameDelay, but only while the wallpaper is visible and the surface
 * has a size. Launcher offsets, drags and taps reach the renderer's scroller or onTap according to
 * the scrolling mode. Any shared preference change reapplies the settings.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

/**
 * A live wallpaper drawn with OpenGL ES 2 by the renderer that the subclass creates: one renderer
 * for each surface, on an EGL context of its own, drawing frames while the wallpaper is visible.
 */
public abstract class LeenWallpaperService extends WallpaperService implements RenderHost {

    /**
     * Called once per new surface; the renderer lives until that surface or the engine is
     * destroyed.
     */
    public abstract LeenRenderer createRenderer();

    /**
     * Read on every offset change and touch event, so a change takes effect at once.
     */
    public abstract ScrollingMode getScrollingMode();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Engine onCreateEngine() {
        // Each engine owns its own renderer, EGL context and surface.
        return new LeenEngine();
    }

    class LeenEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener, Runnable {
        /**
         * Frames are posted to the main looper, so run() executes on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private LeenRenderer renderer;
        private EGLDisplay display;
        private EGLContext eglContext;
        private EGLSurface eglSurface;
        private boolean visible;
        /**
         * The surface width in pixels. A value of 0 means no sized surface, and scheduleFrame then
         * posts nothing.
         */
        private int width;
        /** Whether the launcher reports page offsets, which Auto mode then follows. */
        private boolean launcherScrolls;
        /**
         * Where the finger went down, used for the tap test on release.
         */
        private float downX;
        private float downY;
        /**
         * The x of the previous touch event, so each move scrolls only by its own delta.
         */
        private float lastX;

        private SharedPreferences preferences() {
            return PreferenceManager.getDefaultSharedPreferences(LeenWallpaperService.this);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            preferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            // Unregistering first keeps a preference change from reaching a renderer that is being
            // released.
            preferences().unregisterOnSharedPreferenceChangeListener(this);
            releaseRenderer();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The version array receives the major number at 0 and the minor number at 1.
            EGL14.eglInitialize(display, version, 0, version, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[] {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], holder, new int[] {EGL14.EGL_NONE}, 0);
            // The context must be current before the renderer is created, so the GL objects it
            // makes belong to this engine.
            makeCurrent();

            renderer = createRenderer();
            renderer.setHost(LeenWallpaperService.this);
            renderer.previewMode = isPreview();
            // LeenRenderer's onSurfaceCreated ignores both arguments; it sets reloadPending, so
            // the settings are applied on the first size.
            renderer.onSurfaceCreated(null, null);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // A size that arrives before the renderer exists, or after it is released, is ignored.
            if (renderer != null) {
                this.width = width;
                makeCurrent();
                renderer.onSurfaceChanged(null, width, height);
                // Setting width above lets scheduleFrame start the frame loop at once.
                scheduleFrame(0);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            releaseRenderer();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // When invisible, this only cancels the pending frame, which stops the loop.
            scheduleFrame(0);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // An xOffsetStep of 0 means the launcher reports no pages.
            launcherScrolls = xOffsetStep > 0.0f;
            ScrollingMode mode = getScrollingMode();
            // Launcher mode always follows the offsets, Auto follows them only when the launcher
            // has pages, and Custom ignores them.
            if (renderer != null && (mode == ScrollingMode.Launcher || mode == ScrollingMode.Auto && launcherScrolls)) {
                renderer.getScreenScroller().setScrollFraction(xOffset);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (renderer == null) {
                return;
            }
            ScrollingMode mode = getScrollingMode();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    lastX = downX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Custom mode, and Auto without launcher pages, scroll by finger drag. The
                    // drag's delta is passed along with the surface width.
                    if (mode == ScrollingMode.Custom || mode == ScrollingMode.Auto && !launcherScrolls) {
                        renderer.getScreenScroller().scrollBy(event.getX() - lastX, width);
                    }
                    // lastX is updated in every mode, so a later drag starts from the current
                    // finger position.
                    lastX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    int slop = ViewConfiguration.get(LeenWallpaperService.this).getScaledTouchSlop();
                    // A release counts as a tap only if it stays within the touch slop on both
                    // axes. With a slop of 24, a 30-pixel horizontal move is not a tap.
                    if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                        renderer.onTap(event.getX(), event.getY());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (renderer != null) {
                makeCurrent();
                // Passes false here, whereas LeenRenderer.onSurfaceChanged passes true while
                // reloadPending is set.
                renderer.onSettingsChanged(false);
            }
        }

        @Override
        public void run() {
            // A frame posted before the wallpaper became invisible or the renderer was released
            // ends the loop here without rescheduling.
            if (!visible || renderer == null) {
                return;
            }
            makeCurrent();
            renderer.onDrawFrame(null);
            EGL14.eglSwapBuffers(display, eglSurface);
            // The next frame waits frameDelay, as the renderer last set it.
            scheduleFrame(renderer.frameDelay);
        }

        private void scheduleFrame(long delay) {
            // Removing first keeps at most one frame pending, so repeated calls do not stack.
            handler.removeCallbacks(this);
            if (visible && renderer != null && width > 0) {
                handler.postDelayed(this, delay);
            }
        }

        private void makeCurrent() {
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        }

        private void releaseRenderer() {
            // Returning early makes a second release, such as on engine destroy after the surface
            // is gone, do nothing.
            if (renderer == null) {
                return;
            }
            handler.removeCallbacks(this);
            // The renderer is destroyed while its own context is current.
            makeCurrent();
            renderer.destroy();
            renderer = null;
            // A width of 0 blocks scheduleFrame until the next onSurfaceChanged.
            width = 0;
            // The surface and context are unbound before they are destroyed, so neither is still
            // current when freed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, eglContext);
        }
    }
}
