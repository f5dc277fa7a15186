/*
 * Reports on the Samsung account through AccountManager and PackageManager, keeping no state
 * between calls beyond the log tag. isSamsungAccountLogin looks for any account of the
 * com.osp.app.signin type. printSamsungAccountClientVersion logs the installed client version
 * found by getSamsungAccountVersion.
 */
package com.samsung.android.app.repaircal.control;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class GcSamsungAccManager {
    
    private static String TAG = "GcSamsungAccManager";
    /**
     * @return true: when Samsung account is signed already
     *         false: when it doesn't sign yet
     */
    public boolean isSamsungAccountLogin(Context context){
        if(context == null){
            Log.i(TAG, "context is null...");
            return false;
        }
        
        Account[] account = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
        
        // Any count above zero means signed in, and only the first account's name is logged.
        if(account.length > 0){
            Log.i(TAG, "SAName=" + account[0].name);
            return true;
        } else {
            Log.i(TAG, "SAName is null");
        }
        return false;
    }
    
    /**
     * This is to log actual version of SA
     */
    public boolean printSamsungAccountClientVersion(Context context){
        Log.i(TAG, "SA version = " + getSamsungAccountVersion(context));
        // Returns true whether or not a version was found; a missing package shows up only as
        // version 0 in the log.
        return true;
    }
    
    private long getSamsungAccountVersion(Context context) {
        long installedVersion = 0;
        
        if(context == null){
            Log.i(TAG, "context is null.");
            return 0;
        }
        
        try {
            // The package read depends on the API level. At 26 and 28 it reads
            // com.samsung.android.mobileservice and takes the int versionCode. At 29 and above it
            // reads com.osp.app.signin and takes the long version code. Any other level, such as
            // 27, skips the lookup and returns 0.
            if(Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 28) {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo("com.samsung.android.mobileservice", 0);
                if (packageInfo != null) {
                    installedVersion = packageInfo.versionCode;
                }
            } else if (Build.VERSION.SDK_INT >= 29) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.osp.app.signin", 0);
                if (packageInfo != null) {
                    installedVersion = packageInfo.getLongVersionCode();
                }
            }
        
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is not passed on to callers as an error; it is logged and reported
            // as 0.
            Log.w(TAG, "SamsungAccount package not exist");
            return 0;
        }
        return installedVersion;
    }

}
