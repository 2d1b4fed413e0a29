package com.quatevo.wallpaper.teddybear.spring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.wallpaper.teddybearlite.spring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, as Android would: the launcher screen, then the
 * live wallpaper on a surface, drawing frames, and a tap on its settings button. It does the
 * host's part only. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Stands in for the system's attach, which cannot run under Robolectric: the engine gets a
     * wrapper that tells it whether it is a preview, and is created on its surface.
     */
    public static WallpaperService.Engine attach(WallpaperService service, boolean preview) throws Exception {
        WallpaperService.Engine engine = service.onCreateEngine();
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /** Attaches TeddyBearService's engine to a width x height surface and makes it visible. */
    public static WallpaperService.Engine show(int width, int height, boolean preview) throws Exception {
        WallpaperService.Engine engine = attach(Robolectric.buildService(TeddyBearService.class).create().get(), preview);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 1, width, height);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Runs the main looper for millis of Robolectric's clock; gives the frames the engine drew. */
    public static int runFrames(WallpaperService.Engine engine, long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        int frames = 0;
        Message next;
        while ((next = (Message) ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages")) != null && next.getWhen() <= end) {
            frames += next.getCallback() == engine ? 1 : 0;
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        return frames;
    }

    public static void tap(WallpaperService.Engine engine, float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity shows: title \"" + ((TextView) main.findViewById(R.id.title)).getText()
                + "\", thumbnail, button \"" + ((TextView) main.findViewById(R.id.set_wallpaper)).getText()
                + "\", banner " + main.findViewById(R.id.adView).getClass().getSimpleName() + " (the ad stand-in)");

        WallpaperService.Engine engine = show(1080, 1920, false);
        System.out.println("TeddyBearService: surface 1080x1920, visible; "
                + runFrames(engine, 3000) + " frames drawn in 3 s of Robolectric's clock");
        StringBuilder layers = new StringBuilder();
        for (Layer layer : (Iterable<Layer>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "renderer"), "scene"), "layers")) {
            layers.append(' ').append(layer.getModelName());
        }
        System.out.println("Layers, far to near:" + layers);

        // the settings button's centre: its target (1.35, 1.9) at 2.9 in front of the eye
        float x = (1.35f / 2.9f / (1080f / 1920f) + 1) / 2 * 1080;
        float y = (1 - 1.9f / 2.9f) / 2 * 1920;
        tap(engine, x, y);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("Tap at (" + (int) x + ", " + (int) y + ") on the settings button started: "
                + (started == null ? "nothing" : started.getComponent().getClassName()));
    }
}
