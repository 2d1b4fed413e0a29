/*
 * Assembles a bear from sprite parts placed relative to the torso or head, and animates them with
 * three lookup tables keyed by part name. Swing controllers rotate a part about a pivot, blink
 * paths translate it, and the pulse controller scales it. The constructor adds every part before
 * initControllers, because controller setup reads part sizes. applyVariant sets the day or night
 * state and the textures from a variant string. draw stamps the frame time into now before
 * super.draw and copies it into lastTime afterwards, so updatePart's controllers see both the
 * current and the previous frame time.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.quatevo.leengl.util.LeenUtils;
import com.quatevo.leengl.geom.Vector2;
import com.quatevo.leengl.wallpaper.Layer;
import com.quatevo.leengl.wallpaper.RenderHost;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.wallpaper.teddybear.spring.motion.LoopAnimator;
import com.quatevo.wallpaper.teddybear.spring.motion.PathWalker;
import com.quatevo.wallpaper.teddybear.spring.motion.ValueAnimator;
import com.quatevo.wallpaper.teddybear.spring.sprites.FixedSprite;

import java.util.Hashtable;

public class BearRenderer extends Layer {
  /**
   * Start of the current blink cycle in uptime milliseconds; shouldCloseEyes measures elapsed time
   * from here.
   */
  private long lastEventTime = 0;
  /**
   * Gap before the next blink starts; it is re-rolled to 2500–4000 ms at each blink.
   */
  private long eventInterval = 2500;
  /**
   * How long a blink keeps the eyes shut; it is re-rolled to 100–250 ms at each blink.
   */
  private int blinkLength = 150;
  /**
   * While set, shouldCloseEyes switches to a held close once the clock reaches wakeTime. Until
   * then it freezes the head-group blink paths at night and the torso pulse.
   */
  private boolean pending = false;
  /**
   * When true, shouldCloseEyes returns true whatever the blink timing says; only setEyesOpen(true)
   * clears it.
   */
  private boolean holdClosed = false;
  private boolean blinkActive = false;

  /**
   * Frame time from SystemClock.uptimeMillis, set at the start of draw and read by every
   * controller update.
   */
  private long now;

  /**
   * Previous frame's time, so controllers can measure elapsed time; it is 0 until the first draw
   * completes.
   */
  private long lastTime = 0;
  private Hashtable<String, LoopAnimator> swingControllers;
  private Hashtable<String, PathWalker> blinkControllers;
  private Hashtable<String, ValueAnimator> pulseControllers;

  /**
   * Last delay, angle and repeat count picked for the left hind leg, kept in fields so the right
   * hind leg's restart can copy them. If the right leg finishes first, it restarts with these
   * defaults: 0 delay, angle 0 and 1 repeat.
   */
  private int hindDelay = 0;
  private float hindSwing = 0;
  private int hindRepeats = 1;
  /**
   * Damping passed to every blink PathWalker.
   */
  private float damping = 0.000025f;

  /**
   * Selects the larger of each size and offset pair. Large values are about 1.5 times the small
   * ones, for example head 2.175 against 1.45.
   */
  private boolean large;

  /**
   * Head height divided by 43.5, used as the y origin of every blink path.
   */
  private float headY;

  /**
   * Quiet mode drives the toy only: at night it zeroes the toy's nightFactor, and it chooses which
   * toy texture slot is enabled.
   */
  private boolean quiet;
  public boolean getQuiet() {
    return quiet;
  }

  private boolean day;
  /**
   * True only when the variant's cap is cap_panda; every applyVariant call resets it first.
   */
  private boolean pandaCap;

  private long wakeTime;

  /**
   * Closing sets both flags, so shouldCloseEyes returns true until the eyes are reopened. Opening
   * also clears pending, so a scheduled wakeTime can no longer close them.
   */
  public void setEyesOpen(boolean open) {
    blinkActive = !open;
    holdClosed = !open;

    if (open)
      pending = false;
  }

  public BearRenderer(RenderHost root, int program, boolean large, boolean quiet) {
    super(program);
    this.large = large;
    this.quiet = quiet;

    // One scale s serves as both the x and the y size of each part. Depths rise in add order from
    // -4.998 (torso, ears) to -4.992 (cap).
    float s = this.large ? 4.2f : 2.8f;

    addPart(root, "torso", s, s);
    // A null parent places the torso at the origin; every later part is offset from the torso or
    // the head.
    placePart(getLastPart(), new Vector2(), null);
    setPartDepth(getLastPart(), -4.998f);

    s = this.large ? 1.07f : .715f;

    addPart(root, "left_ear", s, s);
    placePart(getLastPart(), this.large ? new Vector2(-1.05f, 2.25f)
        : new Vector2(-.7f, 1.51f), "torso");
    setPartDepth(getLastPart(), -4.998f);

    s = this.large ? 1.07f : .715f;

    addPart(root, "right_ear", s, s);
    placePart(getLastPart(), this.large ? new Vector2(0.98f, 2.25f)
        : new Vector2(0.65f, 1.51f), "torso");
    setPartDepth(getLastPart(), -4.998f);

    s = this.large ? 2.0f : 1.3334f;

    addPart(root, "pendant", s, s);
    placePart(getLastPart(), this.large ? new Vector2(.0f, .5f)
        : new Vector2(.0f, .35f), "torso");
    setPartDepth(getLastPart(), -4.997f);

    s = this.large ? 4.35f : 2.9f;

    addPart(root, "scarf", s, s);
    placePart(getLastPart(), this.large ? new Vector2(.0f, .5f)
        : new Vector2(.0f, .35f), "torso");
    setPartDepth(getLastPart(), -4.996f);

    s = this.large ? 2.175f : 1.45f;

    addPart(root, "head", s, s);
    placePart(getLastPart(), this.large ? new Vector2(.0f, 1.96f)
        : new Vector2(.0f, 1.32f), "torso");
    setPartDepth(getLastPart(), -4.995f);

    s = this.large ? 2.1f : 1.4f;

    addPart(root, "left_hind_leg", s, s);
    placePart(getLastPart(), this.large ? new Vector2(-1.52f, -.6f)
        : new Vector2(-.98f, -.4f), "torso");
    setPartDepth(getLastPart(), -4.995f);

    s = this.large ? 2.1f : 1.4f;

    addPart(root, "right_hind_leg", s, s);
    placePart(getLastPart(), this.large ? new Vector2(1.44f, -.6f)
        : new Vector2(.92f, -.4f), "torso");
    setPartDepth(getLastPart(), -4.995f);

    s = this.large ? 2.1f : 1.4f;

    addPart(root, "left_front_leg", s, s);
    placePart(getLastPart(), this.large ? new Vector2(-1.13f, 0.23f)
        : new Vector2(-.78f, .22f), "torso");
    setPartDepth(getLastPart(), -4.994f);

    s = this.large ? 2.1f : 1.4f;

    addPart(root, "right_front_leg", s, s);
    placePart(getLastPart(), this.large ? new Vector2(.8f, .27f)
        : new Vector2(.5f, .18f), "torso");
    setPartDepth(getLastPart(), -4.994f);

    s = this.large ? 4.2f : 2.8f;

    addPart(root, "toy", s, s);
    placePart(getLastPart(), new Vector2(0, .05f), "torso");
    setPartDepth(getLastPart(), -4.994f);

    s = this.large ? 1.05f : .7f;

    addPart(root, "closed_eyes", s, s);
    placePart(getLastPart(), this.large ? new Vector2(.007f, -.17f)
        : new Vector2(.007f, -.115f), "head");
    setPartDepth(getLastPart(), -4.993f);

    s = this.large ? 4.3f : 2.9f;

    addPart(root, "cap", s, s);
    placePart(getLastPart(), this.large ? new Vector2(.0f, .22f)
        : new Vector2(.0f, .15f), "head");
    setPartDepth(getLastPart(), -4.992f);

    // This has to follow adding the head, and initControllers has to follow adding all parts,
    // because both read part sizes.
    headY = findPart("head").getSize().second / 43.5f;

    initControllers();
  }

  /**
   * Example: lastEventTime 0, interval 2500, length 150. At 1000, delta is at least 150, so
   * blinkActive clears and the result is false. At 2600, the delta reaches the interval, so a new
   * cycle starts there with, say, a 200 ms length, and the result is true. At 2700 (delta 100) it
   * stays true, and at 2850 (delta 250) it turns false.
   */
  private boolean shouldCloseEyes(long time) {
    long delta = time - lastEventTime;

    // The wake check comes before the holdClosed test, so a scheduled close shows on the same
    // frame it fires.
    if (pending && time >= wakeTime) {
      holdClosed = true;
      pending = false;
      blinkActive = true;
    }

    if (holdClosed)
      return true;

    if (delta >= blinkLength)
      blinkActive = false;

    // Start a new blink after a random interval
    if (delta >= eventInterval) {
      lastEventTime = time;
      eventInterval = LeenUtils.random(2500, 4000);
      blinkLength = LeenUtils.random(100, 250);
      blinkActive = true;
    }

    return blinkActive;
  }

  /**
   * Ears swing at any time of day; every other swinging part moves only by day.
   */
  private boolean shouldUpdateAnimator(String id) {
    if (id.equals("left_ear") || id.equals("right_ear") || day)
      return true;
    return false;
  }

  private void updateSwing(String id) {
    LoopAnimator anim = swingControllers.get(id);
    if (anim == null) {
      return;
    }
    // Returning early also skips setRotation, so a part that is not updated keeps its last angle.
    if (!shouldUpdateAnimator(id)) {
      return;
    }
    // When update reports true, the reached value becomes the new end value, and the part is given
    // a delayed start and a new target.
    if (anim.update(now, lastTime)) {
      anim.setEndValue(anim.value);
      if (id.equals("left_ear")) {
        // An ear whose direction is -1 returns to 0 after 500–1500 ms; any other direction waits
        // 3–10 s and then swings to -10. The right ear mirrors this with direction 1 and +10.
        if (anim.tag == null)
          if (anim.getDirection() == -1) {
            anim.startTime = now + LeenUtils.random(500, 1500);
            anim.restartTo(0);
          } else {
            anim.startTime = now + LeenUtils.random(3000, 10000);
            anim.restartTo(-10);
          }
      }
      if (id.equals("right_ear")) {
        if (anim.tag == null)
          if (anim.getDirection() == 1) {
            anim.startTime = now + LeenUtils.random(500, 1500);
            anim.restartTo(0);
          } else {
            anim.startTime = now + LeenUtils.random(3000, 10000);
            anim.restartTo(10);
          }
      }
      // The right hind leg reuses the timing chosen for the left one
      if (id.equals("left_hind_leg")) {
        hindDelay = LeenUtils.random(8000, 18000);
        hindSwing = LeenUtils.random(4f, 6f);
        hindRepeats = LeenUtils.random(2, 5);
        anim.startTime = now + hindDelay;
        anim.restartTo(hindSwing);
        anim.setRepeatCount(hindRepeats);
      }
      if (id.equals("right_hind_leg")) {
        anim.startTime = now + hindDelay;
        anim.restartTo(-hindSwing);
        anim.setRepeatCount(hindRepeats);
      }
      // The sign flips each time: after a negative end the leg swings to 9–12, otherwise to -6 to
      // -3. The right front leg uses 10–18 and -8 to -5.
      if (id.equals("left_front_leg")) {
        anim.startTime = now + LeenUtils.random(7000, 15000);
        anim.restartTo(anim.getEndValue() < 0 ? LeenUtils.random(9f, 12f)
            : LeenUtils.random(-6f, -3f));
      }
      if (id.equals("right_front_leg")) {
        anim.startTime = now + LeenUtils.random(7000, 15000);
        anim.restartTo(anim.getEndValue() < 0 ? LeenUtils.random(10f, 18f)
            : LeenUtils.random(-8f, -5f));
      }
    }
    // The rotation turns about the pivot, which is set as a fraction of the part's size.
    findPart(id).setRotation(anim.pivot.x, anim.pivot.y, anim.value);
  }

  private void updateBlinkPart(String id) {
    PathWalker ctrlr = blinkControllers.get(id);
    if (ctrlr == null) {
      return;
    }
    // At night with pending set, the head, ears, closed eyes and cap stop following their paths
    // and keep their last translation.
    if (!day && pending
        && (id.equals("head") || id.equals("left_ear") || id.equals("right_ear")
            || id.equals("closed_eyes") || id.equals("cap"))) {
      return;
    }
    boolean finished = ctrlr.update(now, lastTime, day);
    // Finishing the closed_eyes path holds the eyes shut until setEyesOpen(true).
    if (id.equals("closed_eyes") && finished) {
      setEyesOpen(false);
    }
    findPart(id).setTranslation(ctrlr.position.x, ctrlr.position.y, 0);
  }

  /**
   * Only the torso has a pulse. It freezes by day or while pending, and scales x and y equally.
   */
  private void updatePulse(String id) {
    ValueAnimator ctrlr = pulseControllers.get(id);
    if (ctrlr == null)
      return;
    if (day || pending)
      return;
    ctrlr.update(now, lastTime);
    findPart(id).setScale(ctrlr.value, ctrlr.value, 1);
  }

  /**
   * The second constructor argument differs by part: 0.2 for the ears, 0.02 for the hind legs,
   * 0.03 for the front legs. Each pivot is the part size divided by a per-part factor, with the
   * sign choosing the side of the centre. The hind legs start repeatable with 5 repeats, and the
   * front legs start with a random first target.
   */
  private void initSwingControllers() {
    LoopAnimator anim;

    anim = new LoopAnimator(0, .2f);
    swingControllers.put("left_ear", anim);
    anim.restartTo(-10);
    anim.pivot =
        new Vector2(-findPart("left_ear").getSize().first / 4.57f,
            findPart("left_ear").getSize().second / 3.0f);

    anim = new LoopAnimator(0, .2f);
    swingControllers.put("right_ear", anim);
    anim.restartTo(10);
    anim.pivot =
        new Vector2(findPart("right_ear").getSize().first / 6.74f,
            findPart("right_ear").getSize().second / 3.88f);

    anim = new LoopAnimator(0, .02f);
    swingControllers.put("left_hind_leg", anim);
    anim.restartTo(5);
    anim.setRepeatable(true);
    anim.setRepeatCount(5);
    anim.pivot =
        new Vector2(-findPart("left_hind_leg").getSize().first / 5.23f,
            findPart("left_hind_leg").getSize().second / 2.61f);

    anim = new LoopAnimator(0, .02f);
    swingControllers.put("right_hind_leg", anim);
    anim.restartTo(-5);
    anim.setRepeatable(true);
    anim.setRepeatCount(5);
    anim.pivot =
        new Vector2(findPart("right_hind_leg").getSize().first / 10.67f,
            findPart("right_hind_leg").getSize().second / 2.44f);

    anim = new LoopAnimator(0, .03f);
    swingControllers.put("left_front_leg", anim);
    anim.restartTo(LeenUtils.random(9f, 12f));
    anim.pivot =
        new Vector2(findPart("left_front_leg").getSize().first / 6.095f,
            -findPart("left_front_leg").getSize().second / 7.314f);

    anim = new LoopAnimator(0, .03f);
    swingControllers.put("right_front_leg", anim);
    anim.restartTo(LeenUtils.random(10f, 18f));
    anim.pivot =
        new Vector2(-findPart("right_front_leg").getSize().first / 5.02f,
            -findPart("right_front_leg").getSize().second / 4.74f);
  }

  /**
   * All five head-group parts get identical walkers with origin (0, headY), repeat count -1 and
   * tag "normal", so they translate together.
   */
  private void initBlinkControllers() {
    PathWalker p;

    p =
        new PathWalker(new Vector2(0, 0), damping, false, true);
    blinkControllers.put("head", p);
    p.setOrigin(new Vector2(.0f, headY));
    p.setRepeatable(true);
    p.setRepeatCount(-1);
    p.tag = "normal";

    p =
        new PathWalker(new Vector2(0, 0), damping, false, true);
    blinkControllers.put("left_ear", p);
    p.setOrigin(new Vector2(.0f, headY));
    p.setRepeatable(true);
    p.setRepeatCount(-1);
    p.tag = "normal";

    p =
        new PathWalker(new Vector2(0, 0), damping, false, true);
    blinkControllers.put("right_ear", p);
    p.setOrigin(new Vector2(.0f, headY));
    p.setRepeatable(true);
    p.setRepeatCount(-1);
    p.tag = "normal";

    p =
        new PathWalker(new Vector2(0, 0), damping, false, true);
    blinkControllers.put("closed_eyes", p);
    p.setOrigin(new Vector2(.0f, headY));
    p.setRepeatable(true);
    p.setRepeatCount(-1);
    p.tag = "normal";

    p =
        new PathWalker(new Vector2(0, 0), damping, false, true);
    blinkControllers.put("cap", p);
    p.setOrigin(new Vector2(.0f, headY));
    p.setRepeatable(true);
    p.setRepeatCount(-1);
    p.tag = "normal";
  }

  private void initPulseControllers() {
    ValueAnimator pulse;

    // The target scale is 1.035 for the large bear and 1.0233 for the small one.
    pulse = new ValueAnimator(1.75e-05f);
    pulseControllers.put("torso", pulse);
    pulse.restartTo(large ? 1.035f : 1.0233f);
    pulse.setRepeatable(true);
    pulse.setRepeatCount(-1);
  }

  /**
   * The tables must exist before the init methods put controllers into them.
   */
  private void initControllers() {
    swingControllers = new Hashtable<>();
    blinkControllers = new Hashtable<>();
    pulseControllers = new Hashtable<>();

    initSwingControllers();
    initBlinkControllers();
    initPulseControllers();
  }

  @Override
  protected Sprite createPart(RenderHost root, float xs, float ys) {
    // Every part is a FixedSprite, which findPart's cast relies on.
    return new FixedSprite(root, xs, ys);
  }

  @Override
  protected void updateNightFactor(String id) {
    if (id.equals("toy")) {
      if (!day && quiet) {
        setUniform("nightFactor", 0);
        return;
      }
    }
    setUniform("nightFactor", day ? 0 : 1);
  }

  @Override
  public void applyVariant(String variant, boolean day) {
    this.day = day;

    // By day this opens the eyes and clears pending; at night it closes them and holds them shut.
    setEyesOpen(this.day);

    setPartTextures("torso", "Bear/torso.pkm", "Bear/torso_alpha.pkm");
    setPartTextures("left_ear", "Bear/ear_left.pkm", "Bear/ear_left_alpha.pkm");
    setPartTextures("right_ear", "Bear/ear_right.pkm", "Bear/ear_right_alpha.pkm");
    setPartTextures("head", "Bear/head.pkm", "Bear/head_alpha.pkm");
    setPartTextures("left_front_leg", "Bear/front_leg_left.pkm", "Bear/front_leg_left_alpha.pkm");
    setPartTextures("right_front_leg", "Bear/front_leg_right.pkm", "Bear/front_leg_right_alpha.pkm");
    setPartTextures("closed_eyes", "Bear/closed_eyes.pkm", "Bear/closed_eyes_alpha.pkm");

    // Variant format: pendant;scarf;toy;cap;hind legs
    String[] split = variant.split(";");
    String pendant = split[0];
    String scarf = split[1];
    String toy = split[2];
    String cap = split[3];
    String hind = split[4];

    if (pendant.equals("none")) {
      findPart("pendant").setVisible(false);
    } else {
      findPart("pendant").setVisible(true);

      String prefix = "Accessories/" + pendant;
      setPartTextures("pendant", prefix + ".pkm", prefix + "_alpha.pkm");
    }

    if (scarf.equals("none")) {
      findPart("scarf").setVisible(false);
    } else {
      findPart("scarf").setVisible(true);

      String prefix = "Accessories/" + scarf;
      setPartTextures("scarf", prefix + ".pkm", prefix + "_alpha.pkm");
    }

    if (toy.equals("none")) {
      findPart("toy").setVisible(false);
      swingControllers.get("left_front_leg").start();
      findPart("right_front_leg").setVisible(true);
    } else {
      findPart("toy").setVisible(true);
      swingControllers.get("left_front_leg").stop();
      findPart("right_front_leg").setVisible(false);

      String prefix = "Toys/" + toy;
      setPartTextures("toy", new String[] {prefix + ".pkm", prefix + "_alpha.pkm", prefix
          + (this.day ? "_glowing.pkm" : "_glowing_night.pkm")});
      findPart("toy").setTextureUnit(2, 0);
    }

    pandaCap = false;
    // Both ears are restarted here, so switching away from the panda cap starts them moving again.
    swingControllers.get("left_ear").start();
    swingControllers.get("right_ear").start();

    if (cap.equals("none")) {
      findPart("cap").setVisible(false);
    } else {
      findPart("cap").setVisible(true);

      String prefix = "Caps/" + cap;
      setPartTextures("cap", prefix + ".pkm", prefix + "_alpha.pkm");

      // The panda cap covers the ears, so they stop moving
      if (cap.equals("cap_panda")) {
        pandaCap = true;
        swingControllers.get("left_ear").stop();
        swingControllers.get("right_ear").stop();
      }
    }

    if (hind.equals("none")) {
      setPartTextures("left_hind_leg", "Bear/hind_leg_left.pkm", "Bear/hind_leg_left_alpha.pkm");
      setPartTextures("right_hind_leg", "Bear/hind_leg_right.pkm", "Bear/hind_leg_right_alpha.pkm");
    } else {
      String prefix = "Accessories/" + hind;
      setPartTextures("left_hind_leg", prefix + "_left.pkm", prefix + "_left_alpha.pkm");
      setPartTextures("right_hind_leg", prefix + "_right.pkm", prefix + "_right_alpha.pkm");
    }

    // The closed eyes are made visible here so the loop below sets their texture units; draw then
    // sets their real visibility each frame.
    findPart("closed_eyes").setVisible(true);

    final int count = getPartCount();
    for (int i = 0; i < count; i++) {
      String id = getPartName(i);
      // Only parts visible at this point get units 0 and 1; hidden parts keep their earlier units.
      if (findPart(id).isVisible()) {
        findPart(id).setTextureUnit(0, 0);
        findPart(id).setTextureUnit(1, 1);
      }
    }

    if (findPart("toy").isVisible()) {
      // Slot 0 is enabled outside quiet mode and slot 2 in quiet mode, never both at once.
      findPart("toy").setTextureEnabled(0, !quiet);
      findPart("toy").setTextureEnabled(2, quiet);
    }
  }

  @Override
  protected void updatePart(String id) {
    updateSwing(id);
    updateBlinkPart(id);
    updatePulse(id);
  }

  @Override
  public Sprite getPart(String id) {
    return findPart(id);
  }

  public FixedSprite findPart(String id) {
    // This calls super.getPart, because calling the overridden getPart here would recurse without
    // end.
    return (FixedSprite) super.getPart(id);
  }

  @Override
  public void draw() {
    // now must be set first, because shouldCloseEyes and every controller update during super.draw
    // read it.
    now = SystemClock.uptimeMillis();

    findPart("closed_eyes").setVisible(shouldCloseEyes(now));

    // The program is switched only when another one is active.
    if (getActiveProgram() != getProgram()) {
      GLES20.glUseProgram(getProgram());
    }

    final float eye = -.5f;
    setTranslation(0, eye);

    super.draw();

    // Storing the time after drawing gives the next frame's controllers this frame's time as their
    // previous time.
    lastTime = now;
  }

  @Override
  public String getModelName() {
    return "Bear";
  }

}
