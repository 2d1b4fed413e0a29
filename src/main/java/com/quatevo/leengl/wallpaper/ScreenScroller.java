package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.util.MathUtil;

/**
 * The scroll position across the virtual screens, as a fraction from 0 (first) to 1 (last).
 */
public class ScreenScroller {
    private int screenCount = 1;
    private float scrollFraction = 0.5f;

    public void setScreenCount(int screenCount) {
        this.screenCount = screenCount;
    }

    public float getScrollFraction() {
        return scrollFraction;
    }

    void setScrollFraction(float fraction) {
        scrollFraction = MathUtil.clamp(fraction, 0.0f, 1.0f);
    }

    /** A swipe of dx pixels on a surface width wide: one width moves one screen the other way. */
    void scrollBy(float dx, int width) {
        if (screenCount > 1 && width > 0) {
            setScrollFraction(scrollFraction - dx / (width * (screenCount - 1)));
        }
    }
}
