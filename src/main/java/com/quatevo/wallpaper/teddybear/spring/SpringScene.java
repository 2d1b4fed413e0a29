/*
 * Owns the layered spring scene. create builds the far background, near background, five clouds
 * and the bear in that order, each given the stored view and projection matrices; settings later
 * add a chosen number of butterflies. applySettings rebuilds the butterflies when their count
 * changes or on force, sorts layers by z, then reapplies background and bear textures when their
 * preferences, the preview state or force call for it, and reassigns butterfly textures on every
 * call. Shader programs are compiled lazily, cached with -1 meaning not loaded, and shared by
 * layers. drawFrame advances the shared motion state once, then draws visible layers in list
 * order.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.quatevo.leengl.gl.ShaderLoader;
import com.quatevo.leengl.util.ArrayUtils;
import com.quatevo.leengl.util.LeenUtils;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.LayerList;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.wallpaper.teddybear.spring.motion.GustTimer;
import com.quatevo.wallpaper.teddybear.spring.motion.ParticleSystem;
import com.quatevo.wallpaper.teddybear.spring.motion.WaveMotion;
import com.quatevo.wallpaper.teddybear.spring.groups.ButterflyGroup;
import com.quatevo.wallpaper.teddybear.spring.groups.CloudGroup;
import com.quatevo.wallpaper.teddybearlite.spring.R;

public class SpringScene extends SceneBase {

    /**
     * isReady tests this list for null; it is created in the constructor and destroy only clears
     * it.
     */
    private LayerList layers;

    /**
     * Program handles, with -1 meaning not compiled; each loader fills its field on first use and
     * returns the cached handle after that.
     */
    private int planeShader;
    private int multitexPlaneShader;
    private int nearBackgroundShader;
    private int mainElementsShader;
    private int extraShader;

    private RenderHost host;

    private boolean butterfliesEnabled;
    /**
     * Stays -1 until the first settings pass, which makes that pass build the butterfly layers.
     */
    private int butterflyCount;

    /**
     * Boxed so that null means no settings have been applied yet, which makes the first background
     * and bear updates always run.
     */
    private Boolean appliedPreview;
    /**
     * Kept so that layers added after create, such as butterflies, get the same matrix arrays.
     */
    float[] viewMatrix;
    float[] projectionMatrix;
    private String backgroundName;
    private String bearKey;
    private boolean landscape;

    /**
     * The bear's quiet flag captured by destroy and passed to the next bear built by create, so it
     * survives a rebuild.
     */
    private boolean bearStateSaved;

    public SpringScene() {
        layers = new LayerList();
        planeShader = -1;
        multitexPlaneShader = -1;
        nearBackgroundShader = -1;
        mainElementsShader = -1;
        extraShader = -1;
        butterfliesEnabled = true;
        butterflyCount = -1;
        bearStateSaved = false;
    }

    @Override
    public boolean drawFrame() {
        if (!isReady()) {
            return false;
        }
        // Animations advance only when there are layers to draw; the result is false when the
        // scene is not ready or has no layers.
        if (layers.hasLayers()) {
            updateAnimations();
            for (Layer layer : layers) {
                if (layer != null && layer.visible) {
                    layer.draw();
                }
            }
            return true;
        }
        return false;
    }

    private void addButterflies(boolean landscape) {
        for (int i = 0; i < butterflyCount; ++i) {
            Layer butterfly;
            // Even indices get -5.0 and 6 + i/2, odd ones -4.9 and 13 + i/2; for example i = 3
            // gives -4.9 and 14.
            if (i % 2 == 0) {
                butterfly = new ButterflyGroup(getHost(), loadMultitexShader(getHost().getContext()), landscape, i, -5.0f, i / 2 + 6);
            } else {
                butterfly = new ButterflyGroup(getHost(), loadMultitexShader(getHost().getContext()), landscape, i, -4.9f, i / 2 + 13);
            }
            butterfly.setMatrices(viewMatrix, projectionMatrix);
            layers.add(butterfly);
        }

        // Particle bounds are wider in landscape, x from -6.5 to 6.5 instead of -3.3 to 3.3, and
        // the top is the larger y.
        RectF bounds = landscape ? new RectF(-6.5f, 1.8f, 6.5f, -1.5f) : new RectF(-3.3f, 1.8f, 3.3f, -1.6f);
        ParticleSystem.init(bounds, butterflyCount, 0.008f);
    }

    private void updateButterflies(SharedPreferences settings, boolean landscape, boolean force) {
        butterfliesEnabled = settings.getBoolean("butterflies", true);
        final int oldButterflyCount = butterflyCount;
        butterflyCount = settings.getInt("butterflies_amount", 5);
        if (oldButterflyCount == -1 || butterflyCount != oldButterflyCount || force) {
            Layer butterfly = layers.findByPrefix("Butterfly");
            // Repeats the prefix lookup and removal until no Butterfly layer remains, so the
            // rebuild below starts from none.
            while (butterfly != null) {
                butterfly = layers.findByPrefix("Butterfly");
                layers.remove(butterfly);
            }
            addButterflies(landscape);
        }
    }

    private void updateButterflyTextures(boolean preview, boolean force) {
        if (butterflyCount >= 9) {
            // textures are handed out in turn, starting again after the tenth
            int counter = 1;
            for (int i = 0; i < butterflyCount; ++i) {
                Layer butterfly = layers.findByName("Butterfly" + (i + 1));
                if (butterfly != null) {
                    butterfly.clearTextures();
                    butterfly.applyVariant("" + counter, preview && butterfliesEnabled);
                }
                // For example, with 12 butterflies, numbers 11 and 12 get images 1 and 2 again.
                if (++counter > 10) {
                    counter = 1;
                }
            }
        } else {
            // every butterfly gets a different random texture
            int[] images = new int[butterflyCount];
            for (int i = 0; i < butterflyCount; ++i) {
                int imageID;
                // Draws again until the id is not already used by an earlier butterfly, so every
                // butterfly in this branch gets a distinct id.
                do {
                    imageID = LeenUtils.random(1, 10);
                } while (ArrayUtils.contains(images, imageID));
                images[i] = imageID;

                Layer butterfly = layers.findByName("Butterfly" + (i + 1));
                if (butterfly != null) {
                    butterfly.clearTextures();
                    // Unlike the cyclic branch, preview is also turned off when background "2" is
                    // selected; backgroundName is already set because applyLayerSettings updates
                    // the background first.
                    butterfly.applyVariant("" + imageID, preview && butterfliesEnabled && !backgroundName.equals("2"));
                }
            }
        }
    }

    private void updateClouds(boolean preview) {
        for (int i = 0; i < 5; ++i) {
            Layer cloud = layers.findByName("Cloud" + (i + 1));
            if (cloud != null) {
                cloud.clearTextures();
                cloud.applyVariant(backgroundName, preview);
            }
        }
    }

    private void updateBear(SharedPreferences settings, boolean preview, boolean force) {
        String key;
        // Each accessory defaults to none, and the five choices are joined with semicolons into
        // one key, for example none;none;none;none;none.
        String pendant = settings.getString("pendant", "none");
        String scarf = settings.getString("scarf", "none");
        String toy = settings.getString("toy", "none");
        String cap = settings.getString("cap", "none");
        String boots;
        try {
            boots = settings.getString("boots", "none");
        } catch (ClassCastException e) {
            boots = "none";
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("boots", "none");
            editor.commit();
        }
        key = pendant + ";" + scarf + ";" + toy + ";" + cap + ";" + boots;
        // Bear textures are reapplied when the key changes, on the first pass, when the preview
        // state changes, or when forced.
        if (bearKey == null || !bearKey.equals(key) || appliedPreview == null || appliedPreview != preview || force) {
            bearKey = key;
            Layer bear = layers.findByName("Bear");
            if (bear != null) {
                bear.clearTextures();
                bear.applyVariant(bearKey, preview);
            }
        }
    }

    private void updateBackground(SharedPreferences settings, boolean preview, boolean force) {
        String background = settings.getString("background", "0");
        // Same trigger rule as the bear: a new name, the first pass, a preview change or force
        // refreshes both backgrounds, the clouds and the wave motion.
        if (backgroundName == null || !backgroundName.equals(background) || appliedPreview == null || appliedPreview != preview || force) {
            backgroundName = background;
            Layer farBg = layers.findByName("FarBackground");
            if (farBg != null) {
                farBg.clearTextures();
                farBg.applyVariant(backgroundName, preview);
            }
            Layer nearBg = layers.findByName("NearBackground");
            if (nearBg != null) {
                nearBg.clearTextures();
                nearBg.applyVariant(backgroundName, preview);
            }
            // Clouds take the background name as their variant, so they are refreshed together
            // with it.
            updateClouds(preview);
            WaveMotion.reset();
        }
    }

    @Override
    protected void applySettings(SharedPreferences sharedPreferences, boolean force) {
        if (host == null) {
            return;
        }
        // shouldReload returns true for any input, so true is passed as the preview argument and
        // is also stored as appliedPreview.
        boolean changed = shouldReload(sharedPreferences);

        updateButterflies(sharedPreferences, landscape, force);
        // Sorting after the butterflies are added puts the new layers into z order among the rest,
        // since drawFrame draws in list order.
        layers.sortByZ();
        applyLayerSettings(sharedPreferences, changed, force);
        appliedPreview = changed;
    }

    @Override
    protected void updateAnimations() {
        GustTimer.update();
        WaveMotion.update();
        ParticleSystem.updateAll();
    }

    private void addCloud(boolean landscape) {
        for (int i = 0; i < 5; ++i) {
            Layer cloud = new CloudGroup(getHost(), loadNearBackgroundShader(getHost().getContext()), i + 1, landscape);
            cloud.setMatrices(viewMatrix, projectionMatrix);
            layers.add(cloud);
        }
    }

    private void addBear(boolean landscape, boolean quiet) {
        Layer bear = new BearRenderer(getHost(), loadMainElementsShader(getHost().getContext()), landscape, quiet);
        bear.setMatrices(viewMatrix, projectionMatrix);
        layers.add(bear);
    }

    private void addNearBackground(boolean landscape) {
        NearBackground nearBackground = new NearBackground(getHost(), loadNearBackgroundShader(getHost().getContext()), -5.0f, landscape);
        nearBackground.setMatrices(viewMatrix, projectionMatrix);
        layers.add(nearBackground);
        // Wave motion is configured from the first size component of the near background: size +
        // 2, then -size/2 - 1, then 1.8 in landscape or 2.0 in portrait.
        WaveMotion.configure(nearBackground.getSize().first + 2.0f, -nearBackground.getSize().first / 2.0f - 1.0f, landscape ? 1.8f : 2.0f);
    }

    private void addFarBackground(boolean landscape) {
        FarBackground fb;
        fb = new FarBackground(getHost(), loadPlaneShader(getHost().getContext()), -100.0f, landscape);
        fb.setMatrices(viewMatrix, projectionMatrix);
        layers.add(fb);
    }

    @Override
    protected void create(RenderHost host, boolean landscape) {
        if (!isReady()) {
            return;
        }
        // Stored so that later butterfly rebuilds in applySettings use the same orientation.
        this.landscape = landscape;

        GustTimer.update();

        // host has to be set before the add methods below, which reach it through getHost().
        this.host = host;
        addFarBackground(landscape);
        addNearBackground(landscape);
        addCloud(landscape);
        // The bear is added last and gets the quiet flag saved by the last destroy.
        addBear(landscape, bearStateSaved);
    }

    @Override
    protected void destroy(boolean fullReset) {
        if (!isReady()) {
            return;
        }
        // destroy expects a Bear layer to exist, since the cast result is used directly to read
        // its quiet flag.
        bearStateSaved = ((BearRenderer) findLayer("Bear")).getQuiet();
        for (Layer layer : layers) {
            if (layer != null) {
                layer.dispose();
            }
        }
        layers.clear();

        // A partial reset keeps the compiled programs so the orientation rebuild can reuse them;
        // after a full reset the -1 values make the loaders compile again.
        if (fullReset) {
            GLES20.glDeleteProgram(planeShader);
            GLES20.glDeleteProgram(multitexPlaneShader);
            GLES20.glDeleteProgram(nearBackgroundShader);
            GLES20.glDeleteProgram(mainElementsShader);
            GLES20.glDeleteProgram(extraShader);
            planeShader = -1;
            multitexPlaneShader = -1;
            nearBackgroundShader = -1;
            mainElementsShader = -1;
            extraShader = -1;
        }
    }

    @Override
    protected void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
        if (!isReady()) {
            return;
        }
        // References are stored, not copied, so layers added later share the caller's arrays.
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;

        for (Layer layer : layers) {
            if (layer != null) {
                layer.setMatrices(viewMatrix, projectionMatrix);
            }
        }
    }

    @Override
    protected Layer findLayer(String name) {
        if (!isReady()) {
            return null;
        }
        return layers.findByName(name);
    }

    @Override
    protected int loadPlaneShader(Context context) {
        if (planeShader == -1) {
            planeShader = ShaderLoader.loadProgram(context,
                    R.raw.simple_plane_vs,
                    R.raw.simple_plane_fs
            );
        }
        return planeShader;
    }

    @Override
    protected int loadMultitexShader(Context context) {
        if (multitexPlaneShader == -1) {
            multitexPlaneShader = ShaderLoader.loadProgram(context,
                    R.raw.multitex_plane_vs,
                    R.raw.multitex_plane_fs
            );
        }
        return multitexPlaneShader;
    }

    /**
     * Shared by the near background and every cloud, pairing the multitexture vertex shader with
     * the night-aware fragment shader.
     */
    protected int loadNearBackgroundShader(Context context) {
        if (nearBackgroundShader == -1) {
            nearBackgroundShader = ShaderLoader.loadProgram(context,
                    R.raw.multitex_plane_vs,
                    R.raw.near_background_with_night_fs
            );
        }
        return nearBackgroundShader;
    }

    /**
     * Used for the bear layer, with its own night-aware fragment shader.
     */
    protected int loadMainElementsShader(Context context) {
        if (mainElementsShader == -1) {
            mainElementsShader = ShaderLoader.loadProgram(context,
                    R.raw.multitex_plane_vs,
                    R.raw.main_elements_with_night_fs
            );
        }
        return mainElementsShader;
    }

    @Override
    protected boolean isReady() {
        return layers != null;
    }

    private boolean shouldReload(SharedPreferences sharedPreferences) {
        return true;
    }

    private RenderHost getHost() {
        return host;
    }

    @Override
    protected void applyLayerSettings(SharedPreferences sharedPreferences, boolean preview, boolean force) {
        updateBackground(sharedPreferences, preview, force);
        updateButterflyTextures(preview, force);
        updateBear(sharedPreferences, preview, force);
    }
}
