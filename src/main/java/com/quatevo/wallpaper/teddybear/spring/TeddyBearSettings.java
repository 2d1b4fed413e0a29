/*
 * A settings screen built from R.xml.settings that initializes ads before the base activity is
 * created. It also opens a link from a button.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.MobileAds;
import com.quatevo.leengl.preferences.LeenPreferenceActivity;
import com.quatevo.leengl.util.LinkUtils;
import com.quatevo.wallpaper.teddybearlite.spring.R;

public class TeddyBearSettings extends LeenPreferenceActivity {

  @Override
  protected int getPreferencesRes() {
    return R.xml.settings;
  }

  /**
   * A public click handler taking a View, which is the shape an XML onClick needs. It does nothing
   * when the button has no tag, and the tag must be a String.
   */
  public void b_getFullVer_Click(View view) {
    Button button = (Button) view;

    if (button.getTag() != null) {
      String url = (String) button.getTag();
      LinkUtils.open(button.getContext(), url);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Ads are initialized before super.onCreate runs.
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    super.onCreate(savedInstanceState);
  }

}
