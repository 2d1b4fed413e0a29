// Stand-in for the ad SDK's class of this name, under the name and members its callers use:
// c(String) takes a string, a() gives what AdView.loadAd takes. Nothing is sent anywhere.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    private final List<String> values = new ArrayList<>();

    public f_2 c(String value) {
        values.add(value);
        return this;
    }

    public f_2 a() {
        return this;
    }
}
