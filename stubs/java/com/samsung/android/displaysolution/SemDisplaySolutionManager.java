/*
 * Stand-in for the vendor's display solution service: maps a brightness in nits to the panel's
 * backlight level for the fingerprint light source, linearly up to the panel's peak.
 */
package com.samsung.android.displaysolution;

public class SemDisplaySolutionManager {
    private static final float PANEL_MAX_NITS = 600f;
    private static final float BACKLIGHT_MAX = 365f;

    public float getFingerPrintBacklightValue(int nits) {
        return Math.min(nits, PANEL_MAX_NITS) * BACKLIGHT_MAX / PANEL_MAX_NITS;
    }
}
