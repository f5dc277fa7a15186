/*
 * Holds display form-factor flags in static fields, which the setters fill from a Configuration
 * and the getters read back. setIsTabletModel and setFoldDeviceDisplay must run before the getters
 * reflect the device. Until then every flag is false. It also offers two View helpers, for dimming
 * a view and for rounded corners through platform-specific View methods.
 */
package com.samsung.android.app.repaircal.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.samsung.android.app.repaircal.R;

public class UiUtils {
    private static final String TAG = "UiUtils";

    public static final int DP_SW_TABLET_UI = 600;

    public static class RoundedCornerType {
        public static final int NONE   = 0;
        public static final int TOP    = 3;
        public static final int BOTTOM = 12;
        /**
         * 3 | 12 = 15, so ALL combines both values.
         */
        public static final int ALL    = TOP | BOTTOM;

        private RoundedCornerType() {}
    }

    /**
     * This and the fold flags below are process-wide and not synchronized, so they hold whatever
     * the last setter call wrote.
     */
    private static boolean sIsTabletModel = false;

    // for Fold models
    private static boolean sIsFoldDeviceMainDisplay = false;
    private static boolean sIsFoldDeviceSubDisplay = false;
    /**
     * The previous-call values, which let setFoldDeviceDisplay detect a change between two
     * consecutive calls.
     */
    private static boolean sIsPrevFoldDeviceMainDisplay = false;
    private static boolean sIsPrevFoldDeviceSubDisplay = false;
    private static boolean sIsFoldStateChanged = false;

    public static void setViewAlpha(View view, boolean enable) {
        if (view != null) {
            // Disabled views are drawn at 40% opacity rather than being hidden.
            view.setAlpha(enable ? 1.0f : 0.4f);
        }
    }

    public static void setRoundedCorner(Context context, View view, int roundedCornerType) {
        if (context != null && view != null) {
            try {
                // These View methods exist only on some builds. Where they are missing, the
                // NoSuchMethodError is caught and logged, and the view keeps its default corners.
                view.semSetRoundedCorners(roundedCornerType);
                if (roundedCornerType != RoundedCornerType.NONE) {
                    view.semSetRoundedCornerColor(roundedCornerType, ContextCompat.getColor(context, R.color.light_theme_background_color));
                }
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "setRoundedCorner() ] NoSuchMethodError e : " + e.getMessage());
            }
        }
    }

    public static boolean isTabletModel() {
        // A large screen counts as a tablet only when it is neither fold display type. For
        // example, sw 700dp on a main fold display gives false.
        return sIsTabletModel && !sIsFoldDeviceMainDisplay && !sIsFoldDeviceSubDisplay;
    }

    public static boolean isFoldDeviceMainDisplay() {
        return sIsFoldDeviceMainDisplay;
    }

    public static boolean isFoldDeviceSubDisplay() {
        return sIsFoldDeviceSubDisplay;
    }

    public static boolean isFoldStateChanged() {
        return sIsFoldStateChanged;
    }

    public static void setIsTabletModel(Configuration configuration) {
        // A smallest width of exactly 600dp already counts as a tablet.
        sIsTabletModel = configuration.smallestScreenWidthDp >= UiUtils.DP_SW_TABLET_UI;
    }

    public static void setFoldDeviceDisplay(Configuration configuration) {
        setFoldDeviceDisplay(configuration, false);
    }

    public static void setFoldDeviceDisplay(Configuration configuration, boolean impressionLog) {
        // device type 0: main display, 5: sub display
        sIsFoldDeviceMainDisplay = (configuration.semDisplayDeviceType == 0);
        sIsFoldDeviceSubDisplay = (configuration.semDisplayDeviceType == 5);

        if (impressionLog) {
            // When impressionLog is true the change flag is forced to false, but the previous
            // values below are still updated. The next ordinary call therefore compares against
            // this configuration.
            sIsFoldStateChanged = false;
        } else {
            // On the very first call the previous flags are false, so a main or sub display
            // immediately reports a change. For example, main then main gives false, and main then
            // sub gives true.
            sIsFoldStateChanged = (sIsPrevFoldDeviceMainDisplay != sIsFoldDeviceMainDisplay)
                    || (sIsPrevFoldDeviceSubDisplay != sIsFoldDeviceSubDisplay);
        }

        sIsPrevFoldDeviceMainDisplay = sIsFoldDeviceMainDisplay;
        sIsPrevFoldDeviceSubDisplay = sIsFoldDeviceSubDisplay;
    }
}
