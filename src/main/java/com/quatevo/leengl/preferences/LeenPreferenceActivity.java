package com.quatevo.leengl.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A settings screen that shows the preferences of one XML resource.
 */
public abstract class LeenPreferenceActivity extends PreferenceActivity {
    protected abstract int getPreferencesRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferencesRes());
    }
}
