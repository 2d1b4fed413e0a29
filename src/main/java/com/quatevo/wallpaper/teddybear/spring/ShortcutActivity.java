/*
 * Supplies the launcher icon, app-name label and component for a shortcut built by
 * ShortcutBaseActivity.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.content.ComponentName;

import com.quatevo.leengl.wallpaper.ShortcutBaseActivity;
import com.quatevo.wallpaper.teddybearlite.spring.R;

public class ShortcutActivity extends ShortcutBaseActivity {

  @Override
  protected int getIconRes() {
    return R.drawable.ic_launcher;
  }

  @Override
  protected ComponentName getShortcutComponent() {
    // The shortcut component points back at this same activity.
    return new ComponentName(this, ShortcutActivity.class);
  }

  @Override
  protected String getLabel() {
    return getString(R.string.app_name);
  }

}
