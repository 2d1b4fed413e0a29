/*
 * Checks the motion classes by calling their update methods with chosen pairs of current and
 * previous times and reading the values or points left behind. WaveMotion and ParticleSystem keep
 * static state, so their tests configure it first, and the bounds test advances the main looper to
 * move the clock between updates.
 */
package com.quatevo.wallpaper.teddybear.spring.motion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import com.quatevo.leengl.geom.Point;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionRulesTest {
    @Test
    public void loopAnimatorMovesAtSpeedUnlessHeldAndStopsOnTarget() {
        // Speed 0.01 per time unit from 0; with startTime 100, an update at 50 is too early and
        // leaves 0, while 110 after 100 moves it by 10 × 0.01 = 0.1.
        LoopAnimator a = new LoopAnimator(0, 0.01f);
        a.restartTo(1);
        a.startTime = 100;
        assertFalse(a.update(50, 0));
        assertEquals(0, a.value, 0);
        a.update(110, 100);
        assertEquals(0.1f, a.value, 1e-6f);
        // While stopped the value holds; after start, 150 units would carry it 1.5, past the
        // target, so it stops at 1 and update reports true.
        a.stop();
        a.update(150, 110);
        assertEquals(0.1f, a.value, 1e-6f);
        a.start();
        assertTrue(a.update(300, 150));
        assertEquals(1, a.value, 0);
    }

    @Test
    public void repeatableTurnsBackToEndValueAndFinishesAfterRepeatCountLoops() {
        // At speed 1 each 5-unit step reaches 2 at once, then turns back to the end value; two
        // loops end with T on the fourth step, and a count of -1 never finishes in 40 steps.
        assertEquals("2F 0F 2F 0T", run(loop(2, 0), 4));
        assertEquals("2F 4F 2F 4T", run(loop(2, 4), 4));
        assertFalse((run(loop(-1, 0), 40) + run(loop(-1, 4), 40)).contains("T"));
    }

    @Test
    public void valueAnimatorWaitsForRestartToThenPulsesBackToOne() {
        ValueAnimator v = new ValueAnimator(0.25f);
        v.setRepeatable(true);
        // Before restartTo the value rests at 1; after restartTo(1.5) the first update keeps 1.5
        // and the next returns it to 1 with true.
        assertFalse(v.update(4, 0));
        assertEquals(1, v.value, 0);
        v.restartTo(1.5f);
        assertFalse(v.update(2, 0));
        assertEquals(1.5f, v.value, 0);
        assertTrue(v.update(5, 2));
        assertEquals(1, v.value, 0);
    }

    @Test
    public void pathWalkerWalksToOriginAndBackThenFinishes() {
        PathWalker w = new PathWalker(new Point(), 1, true, true);
        w.setOrigin(new Point(3, 4));
        w.setRepeatable(true);
        // Origin (3, 4) is 5 away at speed 1: one unit out is (0.6, 0.8), eight more stop at the
        // origin, one back is (2.4, 3.2), and eight more end at (0, 0) with true.
        assertFalse(w.update(1, 0, true));
        at(w.position, 0.6f, 0.8f);
        assertFalse(w.update(9, 1, false));
        assertEquals(new Point(3, 4), w.position);
        assertFalse(w.update(10, 9, true));
        at(w.position, 2.4f, 3.2f);
        assertTrue(w.update(18, 10, true));
        assertEquals(new Point(), w.position);
    }

    @Test
    public void waveMotionWrapsPointsRoundToTheOtherSide() {
        GustTimer.update();
        WaveMotion.configure(4, -2, 1); // range -2 to 2
        WaveMotion.update();
        WaveMotion.addPoint(1, 2.5f, 0);
        WaveMotion.addPoint(2, -3, 0);
        WaveMotion.addPoint(3, 7, 0);
        WaveMotion.update(); // no time passes, so only the wrap moves points
        // Span 4: 2.5 - 4 = -1.5, -3 + 4 = 1, and 7 needs two wraps, 7 - 8 = -1.
        assertEquals(-1.5f, WaveMotion.getPoint(1).x, 1e-5f);
        assertEquals(1, WaveMotion.getPoint(2).x, 1e-5f);
        assertEquals(-1, WaveMotion.getPoint(3).x, 1e-5f);
    }

    @Test
    public void particleFollowsItsCurveAndReachesTargetAtItsEnd() {
        ParticleSystem.spacing = 0.5f; // 200 ms curves
        Particle p = new Particle();
        p.start = new Point();
        p.control = new Point(1, 2);
        p.target = new Point(3, 1);
        p.reset(1000);
        assertFalse(p.update(1100));
        // Halfway, t = 0.5, the quadratic curve gives 0.25·start + 0.5·control + 0.25·target =
        // (1.25, 1.25).
        assertEquals(new Point(1.25f, 1.25f), p.current);
        assertFalse(p.update(1199));
        assertTrue(p.update(1200));
        assertEquals(p.target, p.current);
    }

    @Test
    public void particlesEndCurvesInsideBoundsAndStartTheNextThere() {
        RectF b = new RectF(-3.3f, 1.8f, 3.3f, -1.6f);
        ParticleSystem.init(b, 4, 0.5f);
        for (int round = 0; round < 5; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            ParticleSystem.updateAll();
            for (int i = 0; i < 4; i++) {
                Point end = new Point(ParticleSystem.getParticle(i));
                assertTrue(end.x >= b.left && end.x <= b.right && end.y >= b.bottom && end.y <= b.top);
                // A second update with no time passed leaves the particle where its curve ended,
                // so the next curve starts there.
                ParticleSystem.updateAll();
                assertEquals(end, ParticleSystem.getParticle(i));
            }
        }
    }

    private static LoopAnimator loop(int count, float end) {
        LoopAnimator a = new LoopAnimator(end, 1);
        a.restartTo(2);
        a.setRepeatable(true);
        a.setRepeatCount(count);
        return a;
    }

    private static void at(Point p, float x, float y) {
        assertArrayEquals(new float[] {x, y}, new float[] {p.x, p.y}, 1e-5f);
    }

    // Each 5 ms step overshoots, so every update arrives: "value, T when update returned true".
    private static String run(LoopAnimator a, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            boolean done = a.update(5L * i, 5L * (i - 1));
            s.append(i > 1 ? " " : "").append((int) a.value).append(done ? "T" : "F");
        }
        return s.toString();
    }
}
