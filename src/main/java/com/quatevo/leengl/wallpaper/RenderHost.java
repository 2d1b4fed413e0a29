package com.quatevo.leengl.wallpaper;

import android.content.Context;

/**
 * What sprites and layers are built on: the wallpaper service that gives them its context.
 */
public interface RenderHost {
    Context getContext();
}
