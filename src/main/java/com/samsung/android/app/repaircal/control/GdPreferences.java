/*
 * Static helpers that read, write and clear string values in the app-private shared preferences
 * file named by DEFAULT_CATEGORY_NAME, fetching that file from the given context on each call.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.app.repaircal.utils.GdSecureLog;

public final class GdPreferences {

    private static String TAG = "GdPreferences";
    private static String DEFAULT_CATEGORY_NAME = "default";

    /** Return a string value of this shared preference */
    public static String get(Context aContext, String key, String defaultValue) {
        // A null context, or a null preferences object, yields defaultValue.
        String retValue = defaultValue;
        if (aContext == null) {
            Log.e(TAG, "GdPreferences get context is null");
            return retValue;
        }

        SharedPreferences sharedPref = aContext.getSharedPreferences(DEFAULT_CATEGORY_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            retValue = sharedPref.getString(key, defaultValue);
        }
        return retValue;
    }

    /** Store a string value in this shared preference */
    public static void set(Context aContext, String key, String value) {
        if (aContext == null) {
            Log.e(TAG, "GdPreferences set context is null");
            return;
        }
        SharedPreferences sharedPref = aContext.getSharedPreferences(DEFAULT_CATEGORY_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                // The key and value are logged through GdSecureLog rather than Log.
                GdSecureLog.log(TAG, "GdPreferences set key=" + key + " value=" + value );
                editor.putString(key, value);
                // commit writes synchronously and returns only after storing, so later reads see
                // the value.
                editor.commit();
            }
        }
    }

    /**
     * Removes every key in the default file, not only the keys written through set.
     */
    public static void clearDefault(Context aContext){
        if (aContext == null) {
            Log.e(TAG, "GdPreferences clearDefault context is null");
            return;
        }
        SharedPreferences sharedPref = aContext.getSharedPreferences(DEFAULT_CATEGORY_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.clear();
                editor.commit();
            }
        }
    }
}
