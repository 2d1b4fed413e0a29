/*
 * A live wallpaper service that creates a SpringRenderer for each createRenderer call and chooses
 * a scrolling mode from the user's settings.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.LeenWallpaperService;
import com.quatevo.leengl.wallpaper.ScrollingMode;

public class TeddyBearService extends LeenWallpaperService {
  @Override
  public LeenRenderer createRenderer() {
    return new SpringRenderer(this);
  }

  @Override
  public ScrollingMode getScrollingMode() {
    // The value "builtin" gives Launcher and "custom" gives Custom; "auto", a missing key or any
    // other value gives Auto.
    String scrollingMode = PreferenceManager.getDefaultSharedPreferences(this)
        .getString("scrolling_mode", "auto");
    if (scrollingMode.equals("builtin")) {
      return ScrollingMode.Launcher;
    } else if (scrollingMode.equals("custom")) {
      return ScrollingMode.Custom;
    } else {
      return ScrollingMode.Auto;
    }
  }
}
