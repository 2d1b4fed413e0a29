/*
 * Drives a wallpaper Engine under Robolectric through StartApp's show, runFrames and tap, and
 * checks the result by reading private fields of the engine's renderer and its scene through
 * reflection. Settings change by committing to the application's default preferences while an
 * engine runs. Model matrices are 16 floats in the OpenGL column-major layout, so entries 12, 13
 * and 14 hold the x, y and z translation.
 */
package com.quatevo.wallpaper.teddybear.spring;

import static com.quatevo.wallpaper.teddybear.spring.StartApp.runFrames;
import static com.quatevo.wallpaper.teddybear.spring.StartApp.show;
import static com.quatevo.wallpaper.teddybear.spring.StartApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.wallpaper.utils.LoadingSprite;
import com.quatevo.wallpaper.utils.NativeGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
    /** Keeps the programs handed to glDeleteProgram. */
    @Implements(GLES20.class)
    public static class ShadowDeletingGLES20 extends ShadowGLES20 {
        /**
         * Static, so entries collect across tests and are never cleared; the check below only
         * needs its four programs to be among them.
         */
        static final ArrayList<Integer> deleted = new ArrayList<>();

        @Implementation
        protected static void glDeleteProgram(int program) {
            deleted.add(program);
        }
    }

    /**
     * commit() writes synchronously, so each change is stored before the next statement runs.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static SpringScene scene(Engine engine) {
        return getField(getField(engine, "renderer"), "scene");
    }

    static BaseSprite part(Engine engine, String layer, String part) {
        return scene(engine).findLayer(layer).getPart(part);
    }

    static String[] textures(BaseSprite part) {
        return getField(part, "textureNames");
    }

    private static int butterflies(Engine engine) {
        int count = 0;
        // A layer counts as a butterfly when its model name starts with "Butterfly".
        for (Layer layer : (Iterable<Layer>) getField(scene(engine), "layers")) {
            count += layer.getModelName().startsWith("Butterfly") ? 1 : 0;
        }
        return count;
    }

    private static float cameraX(Engine engine) {
        runFrames(engine, 20);
        return getField(getField(engine, "renderer"), "cameraX");
    }

    private static void swipe(Engine engine, float from, float to) {
        // All three events are stamped at time 0 at one height; 800 to 368, for example, drags 432
        // px to the left.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 900, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 900, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 900, 0));
    }

    private static float[] button(Engine engine) {
        return ((BaseSprite) getField(getField(engine, "renderer"), "directButton")).getModelMatrix();
    }

    private static Intent started() {
        // getNextStartedActivity removes what it returns and gives null when nothing is queued, so
        // each call sees only activities started since the previous call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void framesDrawEveryLayerWithItsTextures() throws Exception {
        Engine engine = show(1080, 1920, false);
        assertTrue(runFrames(engine, 500) > 25);
        // Entry 14 is z: the far background sits at -100, the torso much nearer at -4.998.
        assertEquals(-100f, part(engine, "FarBackground", "bg").getModelMatrix()[14], 0);
        assertEquals(-4.998f, part(engine, "Bear", "torso").getModelMatrix()[14], 1e-5);
        assertArrayEquals(new String[] {"Background/Far/far1_skies.pkm"}, textures(part(engine, "FarBackground", "bg")));
        assertEquals("Bear/torso.pkm", textures(part(engine, "Bear", "torso"))[0]);

        int[] overlayDraws = {0};
        LoadingSprite overlay = new LoadingSprite(() -> RuntimeEnvironment.getApplication(), 0) {
            @Override
            public void draw() {
                overlayDraws[0]++;
            }
        };
        // The engine's own scene leaves the overlay undrawn; a freshly constructed SpringScene
        // draws it once.
        NativeGL.render(scene(engine), overlay);
        assertEquals(0, overlayDraws[0]);
        NativeGL.render(new SpringScene(), overlay);
        assertEquals(1, overlayDraws[0]);
    }

    @Test
    public void launcherAndCustomModesScrollFromOffsetsOrSwipes() throws Exception {
        prefs.edit().putString("scrolling_mode", "builtin").commit();
        Engine engine = show(1080, 1920, false);
        // Builtin mode takes the camera from the offset and ignores the swipe: 0.25 gives -0.8
        // here and 0.75 gives 0.8 in the auto test, so an offset change of 0.5 moves the camera
        // 1.6.
        engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
        swipe(engine, 800, 400);
        assertEquals(-0.8f, cameraX(engine), 1e-4);

        prefs.edit().putString("scrolling_mode", "custom").commit();
        // The offset of 1 is ignored; the camera moves on from -0.8 by the swipe's 0.32, to -0.48.
        engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        // 432 px to the left on 1080 px over 5 screens moves a tenth of the way to the right
        swipe(engine, 800, 368);
        assertEquals(-0.48f, cameraX(engine), 1e-4);
    }

    @Test
    public void autoModeSwipesUntilTheLauncherReportsOffsets() throws Exception {
        Engine engine = show(1080, 1920, false);
        // With scrolling_mode unset and no offsets reported yet, the 432 px swipe moves the camera
        // from 0 to 0.32.
        swipe(engine, 800, 368);
        assertEquals(0.32f, cameraX(engine), 1e-4);
        // Once offsets arrive they set the camera, 0.75 giving 0.8, and the next swipe no longer
        // moves it.
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        swipe(engine, 800, 368);
        assertEquals(0.8f, cameraX(engine), 1e-4);
    }

    @Test
    public void settingsChangesReachTheRunningScene() throws Exception {
        Engine engine = show(1080, 1920, false);
        runFrames(engine, 100);
        assertEquals(5, butterflies(engine));
        // No frame runs before the count, so the scene follows the preference without one.
        prefs.edit().putInt("butterflies_amount", 7).commit();
        assertEquals(7, butterflies(engine));
    }

    @Test
    public void settingsButtonIsDrawnInItsCornerAndOpensTheSettings() throws Exception {
        Engine engine = show(1080, 1920, false);
        runFrames(engine, 50);
        tap(engine, 540, 960);
        assertNull(started());
        tap(engine, 986, 331);
        assertEquals(TeddyBearSettings.class.getName(), started().getComponent().getClassName());

        // Bottom-left with h_adjustment 2 puts the button at x -1.29, y -1.9, z -4.9, where the
        // tap at 106, 1598 reaches it.
        prefs.edit().putString("button_position", "bottomleft").putInt("h_adjustment", 2).commit();
        runFrames(engine, 50);
        assertEquals(-1.29f, button(engine)[12], 1e-4);
        assertEquals(-1.9f, button(engine)[13], 1e-4);
        assertEquals(-4.9f, button(engine)[14], 1e-4);
        tap(engine, 106, 1598);
        assertNotNull(started());

        // a button that is not drawn is not tapped either
        Engine preview = show(1080, 1920, true);
        runFrames(preview, 50);
        // z stays 0 when the button is not drawn, as in the preview engine.
        assertEquals(0f, button(preview)[14], 0);
        tap(preview, 106, 1598);
        assertNull(started());
        // Turning the button off also stops the running engine from answering the same tap.
        prefs.edit().putBoolean("show_direct_button", false).commit();
        tap(engine, 106, 1598);
        assertNull(started());
        Engine hidden = show(1080, 1920, false);
        runFrames(hidden, 50);
        assertEquals(0f, button(hidden)[14], 0);
    }

    @Test
    public void limitedFrameRateHoldsFramesToFps() throws Exception {
        Engine engine = show(1080, 1920, false);
        assertTrue(runFrames(engine, 1000) >= 55);
        prefs.edit().putBoolean("limit_fps", true).putInt("fps", 10).commit();
        int frames = runFrames(engine, 1000);
        // With a 10 fps limit, runFrames(engine, 1000) must give 9 to 11 frames, one of slack
        // either way, against at least 55 without the limit.
        assertTrue(frames >= 9 && frames <= 11);
    }

    @Test
    public void turningToLandscapeRebuildsTheWideSceneWithItsSettings() throws Exception {
        prefs.edit().putInt("butterflies_amount", 7).putString("pendant", "pendant_heart").commit();
        Engine engine = show(1080, 1920, false);
        assertEquals(2.8f, part(engine, "Bear", "torso").getSize().first, 0);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 1, 1920, 1080);
        // Turning to 1920 by 1080 widens the torso's first size value from 2.8 to 4.2, one and a
        // half times, and the rebuilt scene keeps the 7 butterflies and heart pendant set before
        // show.
        assertEquals(4.2f, part(engine, "Bear", "torso").getSize().first, 0);
        assertEquals(7f, part(engine, "NearBackground", "1").getSize().first, 0);
        assertEquals(7, butterflies(engine));
        assertEquals("Accessories/pendant_heart.pkm", textures(part(engine, "Bear", "pendant"))[0]);
        assertTrue(runFrames(engine, 100) > 0);
    }

    @Test
    @Config(shadows = ShadowDeletingGLES20.class)
    public void destroyedSurfaceReleasesTheRendererAndANewOneWorks() throws Exception {
        Engine engine = show(1080, 1920, false);
        Object first = getField(engine, "renderer");
        ArrayList<Integer> programs = new ArrayList<>();
        for (String name : new String[] {"planeShader", "multitexPlaneShader", "nearBackgroundShader", "mainElementsShader"}) {
            programs.add(getField(scene(engine), name));
        }
        // Destroying the surface clears the engine's renderer and the old renderer's scene, and
        // all four programs read above reach glDeleteProgram.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertNull(getField(engine, "renderer"));
        assertNull(getField(first, "scene"));
        assertTrue(ShadowDeletingGLES20.deleted.containsAll(programs));

        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 1, 1080, 1920);
        // A new renderer is made for the new surface, not the old one reused.
        assertNotSame(first, getField(engine, "renderer"));
        // the new surface's layers have their textures before the first frame
        assertEquals(2, textures(part(engine, "Bear", "torso")).length);
        assertTrue(runFrames(engine, 100) > 0);
    }
}
