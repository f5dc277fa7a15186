/*
 * Stand-in for the vendor's floating feature table. A feature is read from the system property
 * "ro.floating_feature.<NAME>"; an unset feature is false.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String name) {
        return SystemProperties.getBoolean("ro.floating_feature." + name, false);
    }
}
