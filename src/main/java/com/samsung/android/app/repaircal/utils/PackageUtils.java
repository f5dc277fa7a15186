/*
 * Answers package queries through the PackageManager of the given Context: whether the store app
 * can be launched, and a package's version code or name. It falls back to false, 0 or an empty
 * string when the answer is unavailable.
 */
package com.samsung.android.app.repaircal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageUtils {
    private static final String TAG = "PackageCheckUtils";

    public static final String GALAXY_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";

    /**
     * Returns true only if the package has a launch intent, so an installed package without a
     * launcher activity also counts as false. A null context gives false.
     */
    public static boolean isGalaxyAppsInstalled(Context context) {
        if (context != null) {
            return context.getPackageManager().getLaunchIntentForPackage(GALAXY_APPS_PACKAGE_NAME) != null;
        }
        return false;
    }

    /**
     * Returns 0 when the package is not found. A caller cannot tell that case from a real version
     * code of 0.
     */
    public static long getVersionCode(Context context, String packageName) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode: NameNotFoundException");
        }

        Log.d(TAG, "getVersionCode : " + packageName + " " + versionCode);
        return versionCode;
    }

    public static String getVersionName(Context context, String packageName) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // String.valueOf turns a null versionName into the text "null", while a missing
            // package leaves the empty string.
            versionName = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName: NameNotFoundException " + packageName + " " + e.getMessage());
        }

        Log.d(TAG, "getVersionName : " + packageName + " " + versionName);
        return versionName;
    }
}
