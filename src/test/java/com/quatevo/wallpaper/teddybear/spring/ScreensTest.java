/*
 * Drives the app's activities and preferences under Robolectric and reads the intents they start
 * through the application's shadow. It covers the launcher screen and its ad's lifecycle, the
 * settings screen's keys and stored defaults, the full-version link, the shortcut activity, the
 * wallpaper's metadata, the ad preference and the integer list preference. next() takes the oldest
 * started intent not yet read, or null when none is left.
 */
package com.quatevo.wallpaper.teddybear.spring;

import static android.app.Activity.RESULT_OK;
import static android.app.WallpaperManager.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.quatevo.wallpaper.teddybearlite.spring.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * The Android XML namespace, needed to read android: attributes from the wallpaper metadata.
   */
  private static final String NS = "http://schemas.android.com/apk/res/android";
  private final Application app = RuntimeEnvironment.getApplication();

  private TeddyBearSettings settings() {
    return Robolectric.buildActivity(TeddyBearSettings.class).setup().get();
  }

  private Intent next() {
    return shadowOf(app).getNextStartedActivity();
  }

  private SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(app);
  }

  private View row(TeddyBearSettings s, String key) {
    // Builds the preference's row view with the settings list as its parent, so its widgets can be
    // found and clicked without scrolling a real list.
    return s.findPreference(key).getView(null, s.getListView());
  }

  /**
   * A depth-first search of the view tree for an AdView.
   */
  private static boolean hasAd(View v) {
    if (v instanceof AdView) return true;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        if (hasAd(((ViewGroup) v).getChildAt(i))) return true;
    return false;
  }

  @Test
  public void launcherShowsWallpaperAndSetsIt() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity a = c.get();
    assertEquals(app.getString(R.string.app_name),
        ((TextView) a.findViewById(R.id.title)).getText().toString());
    ImageView thumb = a.findViewById(R.id.thumb);
    assertEquals(R.drawable.spring_teddy_thumb, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    AdView ad = a.findViewById(R.id.adView);
    a.findViewById(R.id.set_wallpaper).performClick();
    Intent i = next();
    assertEquals(ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
    assertEquals(new ComponentName(app, TeddyBearService.class),
        i.getParcelableExtra(EXTRA_LIVE_WALLPAPER_COMPONENT));
    // The AdView's private flags follow the activity: pause sets paused, resume clears it, and
    // destroy sets destroyed.
    c.pause();
    assertTrue(getField(ad, "paused"));
    c.resume();
    assertFalse(getField(ad, "paused"));
    c.pause().stop().destroy();
    assertTrue(getField(ad, "destroyed"));
  }

  @Test
  public void settingsShowEveryKeyWithCodeDefaults() {
    TeddyBearSettings s = settings();
    // Values are compared with what getAll returns, so the stored type must match too: ints for
    // virt_screens, fps, both adjustments and butterflies_amount, booleans for the switches, and a
    // string for background.
    Object[][] table = {{"scrolling_mode", "auto"}, {"virt_screens", 5}, {"limit_fps", false},
        {"fps", 30}, {"show_direct_button", true}, {"button_position", "topright"},
        {"h_adjustment", 0}, {"v_adjustment", 0}, {"background", "0"}, {"butterflies", true},
        {"butterflies_amount", 5}, {"pendant", "none"}, {"scarf", "none"}, {"toy", "none"},
        {"cap", "none"}, {"boots", "none"}};
    for (Object[] r : table) {
      String key = (String) r[0];
      // The key is the assertion message, so a failure names the key.
      assertNotNull(key, s.findPreference(key));
      assertEquals(key, r[1], prefs().getAll().get(key));
    }
  }

  @Test
  public void fullVersionButtonOpensStoreLink() {
    TeddyBearSettings s = settings();
    // The store link lives in the button's tag, and the click must open exactly that URI with
    // ACTION_VIEW.
    Button b = row(s, "full_version").findViewById(R.id.full_version);
    b.performClick();
    Intent i = next();
    assertEquals(ACTION_VIEW, i.getAction());
    assertEquals(Uri.parse((String) b.getTag()), i.getData());
  }

  @Test
  public void shortcutIsCreatedAndOpensChooser() {
    // Launched with ACTION_CREATE_SHORTCUT, the activity returns the shortcut and finishes without
    // starting anything; the shortcut's own intent points back at ShortcutActivity.
    ShortcutActivity a = Robolectric.buildActivity(ShortcutActivity.class,
        new Intent(ACTION_CREATE_SHORTCUT)).setup().get();
    ShadowActivity sa = shadowOf(a);
    assertEquals(RESULT_OK, sa.getResultCode());
    Intent r = sa.getResultIntent();
    assertEquals(app.getString(R.string.app_name), r.getStringExtra(EXTRA_SHORTCUT_NAME));
    ShortcutIconResource icon = r.getParcelableExtra(EXTRA_SHORTCUT_ICON_RESOURCE);
    assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
    Intent target = r.getParcelableExtra(EXTRA_SHORTCUT_INTENT);
    assertEquals(new ComponentName(app, ShortcutActivity.class), target.getComponent());
    assertTrue(a.isFinishing());
    assertNull(next());

    // Relaunching with that intent, whose action is ACTION_MAIN, takes the other branch and opens
    // the live wallpaper chooser.
    a = Robolectric.buildActivity(ShortcutActivity.class, target).setup().get();
    assertEquals(ACTION_LIVE_WALLPAPER_CHOOSER, next().getAction());
    assertTrue(a.isFinishing());
  }

  @Test
  public void wallpaperDeclaresSettingsAndThumbnail() throws Exception {
    PackageManager pm = app.getPackageManager();
    XmlResourceParser x = pm.getServiceInfo(new ComponentName(app, TeddyBearService.class),
        PackageManager.GET_META_DATA).loadXmlMetaData(pm, "android.service.wallpaper");
    // Skips to the first start tag, the document's root element.
    while (x.next() != XmlPullParser.START_TAG) {}
    assertEquals("wallpaper", x.getName());
    assertEquals(TeddyBearSettings.class.getName(), x.getAttributeValue(NS, "settingsActivity"));
    assertEquals(R.drawable.spring_teddy_thumb, x.getAttributeResourceValue(NS, "thumbnail", 0));
  }

  @Test
  public void fullVersionButtonWithoutTagDoesNothing() {
    TeddyBearSettings s = settings();
    // A bare button has no tag, so the handler must start nothing.
    s.b_getFullVer_Click(new Button(s));
    assertNull(next());
  }

  @Test
  public void adPreferenceShowsAdOnlyWithAdUnitId() {
    TeddyBearSettings s = settings();
    assertTrue(hasAd(row(s, "ad")));
    // An AdPreference made in code rather than from the settings XML shows no ad, while the one
    // under key ad does.
    assertFalse(hasAd(new AdPreference(s).getView(null, s.getListView())));
  }

  @Test
  public void intListPreferenceStoresInt() {
    ((ListPreference) settings().findPreference("fps")).setValue("20");
    assertEquals(20, prefs().getInt("fps", 0));
    assertEquals("20", ((ListPreference) settings().findPreference("fps")).getValue());
  }
}
