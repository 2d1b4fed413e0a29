// Stand-in for the ad SDK's banner sizes: only the one constant its callers use.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
