/*
 * The wallpaper's launcher activity. It supplies the title, thumbnail, wallpaper service component
 * and layout to WallpaperMainActivity. It also loads a banner ad and forwards pause, resume and
 * destroy to the ad view.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.content.ComponentName;
import android.os.Bundle;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.f_2;
import com.quatevo.leengl.wallpaper.WallpaperMainActivity;
import com.quatevo.wallpaper.teddybearlite.spring.R;

public class MainActivity extends WallpaperMainActivity {
  private AdView adView;

  @Override
  protected String getAppTitle() {
    return getResources().getString(R.string.app_name);
  }

  @Override
  protected int getThumbRes() {
    return R.drawable.spring_teddy_thumb;
  }

  @Override
  protected ComponentName getServiceComponent() {
    return new ComponentName(this, TeddyBearService.class);
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.main_activity_ads;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    // findViewById returns null if the layout lacks R.id.adView, and every lifecycle method below
    // would then throw.
    adView = findViewById(R.id.adView);
    f_2 adRequest = new f_2();
    adRequest.c("G");
    adView.loadAd(adRequest.a());
  }

  @Override
  protected void onDestroy() {
    // The ad view is destroyed before the activity and paused before it; it is resumed after the
    // activity.
    adView.destroy();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    adView.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    adView.resume();
  }
}
