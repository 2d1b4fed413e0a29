/*
 * Answers two kinds of launch of one activity. A shortcut request gets back a result holding an
 * intent to the subclass's component, its label and its icon. Any other launch opens the live
 * wallpaper chooser. Subclasses supply only those three values, and onCreate finishes the activity
 * either way without setting any content.
 */
package com.quatevo.leengl.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Gives the launcher a shortcut (on CREATE_SHORTCUT); opened from that shortcut, it opens the
 * system's live wallpaper chooser.
 */
public abstract class ShortcutBaseActivity extends Activity {
    protected abstract int getIconRes();

    protected abstract ComponentName getShortcutComponent();

    protected abstract String getLabel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            Intent shortcut = new Intent(Intent.ACTION_MAIN).setComponent(getShortcutComponent());
            setResult(RESULT_OK, new Intent()
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, getLabel())
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(this, getIconRes())));
        } else {
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
        // Finishing in both branches hands the result back to the launcher, or leaves only the
        // chooser on screen.
        finish();
    }
}
