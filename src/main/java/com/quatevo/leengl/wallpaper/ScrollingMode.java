package com.quatevo.leengl.wallpaper;

/**
 * Launcher: the home screen's offsets scroll the wallpaper. Custom: the user's own swipes do.
 * Auto: the offsets when the launcher reports them, else the swipes.
 */
public enum ScrollingMode {
    Launcher, Custom, Auto
}
