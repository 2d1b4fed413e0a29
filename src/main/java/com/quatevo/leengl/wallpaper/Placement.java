package com.quatevo.leengl.wallpaper;

/** Where a part goes beside its anchor part. */
public enum Placement {
    LeftOf, RightOf
}
