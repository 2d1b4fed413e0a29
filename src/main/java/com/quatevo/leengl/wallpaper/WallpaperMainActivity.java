/*
 * Fills a layout chosen by the subclass with a title and a thumbnail. Its set-wallpaper button
 * asks the system to preview and set the subclass's wallpaper service. The layout must hold a
 * TextView with id title, an ImageView with id thumb and a view with id set_wallpaper, or the
 * lookups below fail.
 */
package com.quatevo.leengl.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevo.leengl.R;

/**
 * The launcher screen: the app's title and thumbnail, and a button that opens the system's
 * preview of the live wallpaper.
 */
public abstract class WallpaperMainActivity extends Activity {
    protected abstract String getAppTitle();

    protected abstract int getThumbRes();

    protected abstract ComponentName getServiceComponent();

    protected abstract int getLayoutRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        ((TextView) findViewById(R.id.title)).setText(getAppTitle());
        ((ImageView) findViewById(R.id.thumb)).setImageResource(getThumbRes());
        // The service component is read when the button is clicked, not when the screen is built.
        findViewById(R.id.set_wallpaper).setOnClickListener(view -> startActivity(
                new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                        .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, getServiceComponent())));
    }
}
