package com.quatevo.leengl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkUtils {
    private LinkUtils() {
    }

    /** Opens url in whatever app handles it (browser, store). */
    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
