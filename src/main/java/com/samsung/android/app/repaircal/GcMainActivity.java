/*
 * Entry activity that, on every resume, refreshes the shared tablet and fold display settings and
 * logs the account client version. It then gates use of the app: an unlisted model or an expired
 * build shows a toast and ends the process, and otherwise the user consent screen is started.
 */
package com.samsung.android.app.repaircal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.app.repaircal.control.GcSamsungAccManager;
import com.samsung.android.app.repaircal.utils.UiUtils;

import java.util.Calendar;
import java.util.Date;

public class GcMainActivity extends GcActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Overwrites the shared static tag before the superclass runs, so later logs from
        // GcActivity code use this class name.
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        Configuration configuration = getResources().getConfiguration();
        UiUtils.setIsTabletModel(configuration);
        UiUtils.setFoldDeviceDisplay(configuration, true);

        GcSamsungAccManager gcSamsungAccManager = new GcSamsungAccManager();
        gcSamsungAccManager.printSamsungAccountClientVersion(this);

        if (!isUsaSupportModel()) {
            Toast.makeText(GcMainActivity.this, "This model is NOT supported.", Toast.LENGTH_LONG).show();
            finishAffinity();
            System.runFinalization();
            // Exiting ends the process, so the checks and the consent launch after this point
            // never run.
            System.exit(0);
        }

        if (isAppAvailableTimeExpired()) {
            Toast.makeText(GcMainActivity.this, "Try again after getting new version.", Toast.LENGTH_LONG).show();
            finishAffinity();
            System.runFinalization();
            System.exit(0);
        }

        showUserConsent();
    }

    // The app expires three months after the fixed timestamp below.
    private boolean isAppAvailableTimeExpired() {
        long timeInMillis = 1676937633465L;
        Date date_expiry = new Date(timeInMillis );

        Calendar cal = Calendar.getInstance();
        // The current time minus three months is compared against the fixed time, so the build
        // counts as expired once that moment falls after it. When subtracting months, the day of
        // the month is kept where possible and clamped to a shorter month otherwise.
        cal.add(Calendar.MONTH, -3);

        if (date_expiry.before(cal.getTime())) {
            return true;
        }

        return false;
    }

    private boolean isUsaSupportModel() {
        // Plain substring checks on the model name; any single match is enough, and G98 alone
        // accepts every model containing that prefix.
        if (android.os.Build.MODEL.contains("G98") ||
                (android.os.Build.MODEL.contains("G991")) ||
                (android.os.Build.MODEL.contains("G996")) ||
                (android.os.Build.MODEL.contains("G998")) ||
                (android.os.Build.MODEL.contains("S901")) ||
                (android.os.Build.MODEL.contains("S906")) ||
                (android.os.Build.MODEL.contains("S908")) ||
                (android.os.Build.MODEL.contains("T97"))) {
            return true;
        }

       return false;
    }

    void showUserConsent() {
        // Started without finishing this activity, so this activity stays below the consent
        // screen.
        Intent consentIntent = new Intent(this, GcUserConsentActivity.class);
        startActivity(consentIntent);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
