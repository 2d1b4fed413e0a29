package com.quatevo.leengl;

/**
 * Attribute sets that the framework's views and preferences read from XML.
 */
public final class Styleable {
    /** Index 0: the ad unit id. */
    public static final int[] AdPreference = R.styleable.AdPreference;

    private Styleable() {
    }
}
