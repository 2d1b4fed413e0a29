/*
 * A settings-screen preference that can show a banner ad inside its own row. The ad unit id comes
 * from a styled XML attribute read in the constructor. When the row's view is built, an ad view is
 * appended and loaded only if that id is present.
 */
package com.quatevo.wallpaper.teddybear.spring;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f_2;
import com.quatevo.leengl.Styleable;

public class AdPreference extends Preference {
  private String adUnitId = null;

  public AdPreference(Context context) {
    this(context, null);
  }

  public AdPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Index 0 is the single attribute this preference reads; getString gives null when the XML
    // omits it, and then onCreateView adds no ad.
    TypedArray array = context.obtainStyledAttributes(attrs, Styleable.AdPreference);
    try {
      adUnitId = array.getString(0);
    } finally {
      // Recycling in finally returns the TypedArray even if reading the attribute throws.
      array.recycle();
    }
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    // Zeroing the parent's padding lets the full-width ad reach the row edges.
    parent.setPadding(0, 0, 0, 0);
    View root = super.onCreateView(parent);
    if (adUnitId != null) {
      // A fresh ad view is made each time the row view is created. The cast below requires the
      // base preference layout's root to be a LinearLayout.
      AdView adView = new AdView(getContext());
      adView.setLayoutParams(
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      adView.setAdSize(AdSize.g);
      adView.setAdUnitId(adUnitId);
      ((LinearLayout) root).addView(adView);
      f_2 adRequest = new f_2();
      adRequest.c("G");
      adView.loadAd(adRequest.a());
    }
    return root;
  }

}
