/*
 * Runs the real wallpaper engine on a 1080x1920 surface under Robolectric's clock and inspects its
 * scene through reflection. It checks layer order, part positions, cloud drift with the wind,
 * butterflies, the bear's animation and accessories, texture loading, shaders and the settings
 * button's hit test. Settings change by committing to the default shared preferences. The checks
 * that follow run with no frames in between, so the engine must apply each change as it is
 * committed. Time moves only through runFrames.
 */
package com.quatevo.wallpaper.teddybear.spring;

import static com.quatevo.wallpaper.teddybear.spring.StartApp.runFrames;
import static com.quatevo.wallpaper.teddybear.spring.StartApp.show;
import static com.quatevo.wallpaper.teddybear.spring.WallpaperEngineTest.part;
import static com.quatevo.wallpaper.teddybear.spring.WallpaperEngineTest.scene;
import static com.quatevo.wallpaper.teddybear.spring.WallpaperEngineTest.textures;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService.Engine;

import com.quatevo.leengl.gl.Picking;
import com.quatevo.leengl.gl.ShaderLoader;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.teddybear.spring.motion.GustTimer;
import com.quatevo.wallpaper.teddybear.spring.motion.LoopAnimator;
import com.quatevo.wallpaper.teddybear.spring.sprites.TouchableSprite;
import com.quatevo.wallpaper.teddybearlite.spring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * The cast means every bear part looked up through this helper must be a Sprite.
     */
    private static Sprite bear(Engine engine, String part) {
        return (Sprite) part(engine, "Bear", part);
    }

    private static float swing(Engine engine, String part) {
        // Reads the current value of the LoopAnimator that the bear layer keeps for this part in
        // its private swingControllers map.
        return ((LoopAnimator) ((java.util.Map<?, ?>) getField(scene(engine).findLayer("Bear"), "swingControllers")).get(part)).value;
    }

    @Test
    public void layersAreSortedFarToNearAndPartsDrawnAtTheirPlaces() throws Exception {
        Engine engine = show(1080, 1920, false);
        // A few frames run so the scene has drawn before it is inspected.
        runFrames(engine, 50);
        ArrayList<String> names = new ArrayList<>();
        for (Layer layer : (Iterable<Layer>) getField(scene(engine), "layers")) {
            names.add(layer.getModelName());
        }
        // Far to near: five clouds lie behind the near background, and the bear sits among the
        // butterflies, placed by depth.
        assertEquals(Arrays.asList("FarBackground", "Cloud5", "Cloud4", "Cloud3", "Cloud2", "Cloud1", "NearBackground",
                "Butterfly1", "Butterfly3", "Butterfly5", "Bear", "Butterfly2", "Butterfly4"), names);
        float[] near1 = part(engine, "NearBackground", "1").getModelMatrix();
        // Entries 12 to 14 are the translation: the first near-background part is centred at
        // (-1.8, -1.2) at depth -5, and the second mirrors it at x 1.8.
        assertArrayEquals(new float[] {-1.8f, -1.2f, -5f}, Arrays.copyOfRange(near1, 12, 15), 1e-5f);
        assertEquals(1.8f, part(engine, "NearBackground", "2").getModelMatrix()[12], 1e-5f);
        // the head sits 1.32 above the torso, bobbing up to headY (1.45 / 43.5) more
        float headY = bear(engine, "head").getModelMatrix()[13] - bear(engine, "torso").getModelMatrix()[13];
        // 1.45 / 43.5 is about 0.0333, so the bound 1.3534 leaves a small margin above 1.3533.
        assertTrue(headY >= 1.32f && headY <= 1.3534f);
    }

    @Test
    public void cloudsEnterFromTheWindsSideAndDriftWithIt() throws Exception {
        // Resets the timer's static fields by reflection before the engine is built, so the test
        // does not depend on gust state left behind earlier.
        setStaticField(GustTimer.class, "nextGustAt", 0);
        setStaticField(GustTimer.class, "lastGustStart", 0L);
        Engine engine = show(1080, 1920, false);
        runFrames(engine, 20);
        // The x of the cloud's centre just after it enters.
        float start = part(engine, "Cloud1", "cloud").getModelMatrix()[12];
        // the near background is 7.2 wide, so clouds enter at 4.6 on the side the wind comes from
        assertEquals(-4.6f * GustTimer.getDirection(), start, 0.05f);
        runFrames(engine, 3000);
        // Multiplying by the direction makes the check work either way: the movement must have the
        // wind's sign, whichever way it blows.
        assertTrue((part(engine, "Cloud1", "cloud").getModelMatrix()[12] - start) * GustTimer.getDirection() > 0);
        for (int i = 1; i <= 5; i++) {
            // Each cloud layer keeps its own numbered texture, cloud1 to cloud5.
            assertEquals("Background/Clouds/cloud" + i + ".pkm", textures(part(engine, "Cloud" + i, "cloud"))[0]);
        }
    }

    @Test
    public void butterfliesFlyWithTexturesByAmountAndHideWhenOff() throws Exception {
        Engine engine = show(1080, 1920, false);
        // The set counts distinct textures. Five butterflies must get five different images, each
        // numbered 1 to 10 and facing left on part 1.
        HashSet<String> distinct = new HashSet<>();
        for (int i = 1; i <= 5; i++) {
            String texture = textures(part(engine, "Butterfly" + i, "1"))[0];
            assertTrue(texture.matches("Background/Insects/butterfly([1-9]|10)_left.pkm"));
            distinct.add(texture);
        }
        assertEquals(5, distinct.size());
        float before = part(engine, "Butterfly1", "1").getModelMatrix()[12];
        runFrames(engine, 500);
        // Half a second of frames must move the butterfly sideways.
        assertNotEquals(before, part(engine, "Butterfly1", "1").getModelMatrix()[12]);

        // Raising the amount to 12 adds layers up to Butterfly12. The expected names show the
        // images numbered up to 10 and starting again at 1 for Butterfly11, with part 2 carrying
        // the right-facing image.
        prefs.edit().putInt("butterflies_amount", 12).commit();
        assertEquals("Background/Insects/butterfly10_right.pkm", textures(part(engine, "Butterfly10", "2"))[0]);
        assertEquals("Background/Insects/butterfly1_left.pkm", textures(part(engine, "Butterfly11", "1"))[0]);
        // Turning butterflies off hides all twelve layers through their visible flag. findLayer
        // still finds each one, so none is removed.
        prefs.edit().putBoolean("butterflies", false).commit();
        for (int i = 1; i <= 12; i++) {
            assertFalse(scene(engine).findLayer("Butterfly" + i).visible);
        }
    }

    @Test
    public void bearAnimatesAndWearsItsAccessories() throws Exception {
        Engine engine = show(1080, 1920, false);
        float head = bear(engine, "head").getModelMatrix()[13];
        boolean blinked = false;
        boolean swung = false;
        // Up to 300 steps of 16 ms, about 4.8 s, waiting for a blink. The ear's swing is gathered
        // on every step, since it may read zero at the moment the blink is seen.
        for (int i = 0; i < 300 && !blinked; i++) {
            runFrames(engine, 16);
            blinked = bear(engine, "closed_eyes").isVisible();
            swung |= swing(engine, "left_ear") != 0;
        }
        assertTrue(blinked && swung);
        assertNotEquals(head, bear(engine, "head").getModelMatrix()[13]);
        // With no pendant chosen, the pendant part stays hidden.
        assertFalse(bear(engine, "pendant").isVisible());

        prefs.edit().putString("pendant", "pendant_heart").putString("toy", "toy_star")
                .putString("cap", "cap_panda").putString("boots", "boots_red").commit();
        assertTrue(bear(engine, "pendant").isVisible());
        // Once these accessories are on, the right front leg part is hidden.
        assertFalse(bear(engine, "right_front_leg").isVisible());
        assertArrayEquals(new int[] {0, 1, 0}, getField(bear(engine, "toy"), "textureUnits"));
        assertEquals("Accessories/boots_red_left.pkm", textures(bear(engine, "left_hind_leg"))[0]);
        // Swing values are captured after the accessories go on. After 20 s of frames they must be
        // exactly unchanged, so the ear and the front leg stop swinging while these are worn.
        float ear = swing(engine, "left_ear");
        float leg = swing(engine, "left_front_leg");
        runFrames(engine, 20000);
        assertEquals(ear, swing(engine, "left_ear"), 0);
        assertEquals(leg, swing(engine, "left_front_leg"), 0);
    }

    @Test
    public void everyOfferedTextureLoadsAndAChangeClearsTheOldOnes() throws Exception {
        Engine engine = show(1080, 1920, false);
        // Commits every value offered in each accessory's key_values array in turn, so each
        // offered texture gets loaded once during the test.
        for (String key : new String[] {"pendant", "scarf", "toy", "cap", "boots"}) {
            int values = context.getResources().getIdentifier(key + "_values", "array", context.getPackageName());
            for (String value : context.getResources().getStringArray(values)) {
                prefs.edit().putString(key, value).commit();
            }
        }
        prefs.edit().putString("cap", "cap_straw").commit();
        // The straw cap carries two textures. Switching to none leaves the cap part with none, so
        // a change drops the previous textures instead of adding to them.
        assertEquals(2, textures(bear(engine, "cap")).length);
        prefs.edit().putString("cap", "none").commit();
        assertEquals(0, textures(bear(engine, "cap")).length);
        try {
            // Asking for a texture that does not exist must throw IllegalStateException; fail()
            // catches the case where nothing is thrown.
            scene(engine).findLayer("Bear").setPartTextures("cap", "Caps/missing.pkm");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void shadersLoadWithTheInputsTheCodeSets() throws Exception {
        // Linking the multitexture vertex shader with the night fragment shader must give a
        // program id above zero.
        assertTrue(ShaderLoader.loadProgram(context, R.raw.multitex_plane_vs, R.raw.main_elements_with_night_fs) > 0);
        for (int shader : new int[] {R.raw.near_background_with_night_fs, R.raw.main_elements_with_night_fs}) {
            // The "\A" delimiter matches only at the start of the input, so next() returns the
            // whole raw file, which must declare the uniform the code sets.
            assertTrue(new Scanner(context.getResources().openRawResource(shader)).useDelimiter("\\A").next()
                    .contains("uniform float nightFactor"));
        }
        // The coloured vertex shader must pass its colour attribute on as vColor.
        assertTrue(new Scanner(context.getResources().openRawResource(R.raw.multitex_plane_with_color_vs))
                .useDelimiter("\\A").next().contains("vColor = aColor"));
    }

    @Test
    public void settingsButtonIsPlacedInEachCornerAndHitWhereItIsDrawn() {
        float[] view = new float[16];
        float[] projection = new float[16];
        int[] viewport = {0, 0, 1080, 1920};
        // Builds its own camera: the eye at the origin looking down -z, and a frustum with the
        // surface's aspect (0.5625 = 1080 / 1920) and a near plane at 1.
        Matrix.setLookAtM(view, 0, 0, 0, -1, 0, 0, -5, 0, 1, 0);
        Matrix.frustumM(projection, 0, -0.5625f, 0.5625f, -1, 1, 1, 100);
        TouchableSprite button = new TouchableSprite(() -> context, 0.3f, 1, 1.35f, 1.9f);
        button.setMatrices(view, projection);
        for (String corner : new String[] {"topleft", "topright", "bottomleft", "bottomright"}) {
            button.placeAt(corner, 2, -1);
            button.render();
            float[] model = button.getModelMatrix();
            // Whatever the corner, the centre lands at (±1.35, ±1.9) moved by +0.06 in x and -0.03
            // in y.
            assertEquals((corner.endsWith("left") ? -1.35f : 1.35f) + 0.06f, model[12], 1e-5f);
            assertEquals((corner.startsWith("top") ? 1.9f : -1.9f) - 0.03f, model[13], 1e-5f);
            // Projects the model point (0, 0, 1) to pixels: divide by w, then map -1..1 onto
            // 0..1080 across and onto 0..1920 down, flipping y so that 0 is the top.
            float[] mvp = new float[16];
            float[] centre = new float[4];
            Matrix.multiplyMM(mvp, 0, view, 0, model, 0);
            Matrix.multiplyMM(mvp, 0, projection, 0, mvp.clone(), 0);
            Matrix.multiplyMV(centre, 0, mvp, 0, new float[] {0, 0, 1, 1}, 0);
            float x = (centre[0] / centre[3] + 1) / 2 * 1080;
            float y = (1 - centre[1] / centre[3]) / 2 * 1920;
            // A ray cast back through that pixel must hit the button, while one through the screen
            // centre (540, 960) must miss it in every corner.
            assertTrue(button.containsPoint(Picking.castRay(x, y, model, view, projection, viewport, 1, 100)));
            assertFalse(button.containsPoint(Picking.castRay(540, 960, model, view, projection, viewport, 1, 100)));
        }
    }
}
