/*
 * Saves whether Wi-Fi and Bluetooth were on and turns both on for testing. Later it puts both
 * back, switches off factory audio test routing and deletes a dump directory. backupState must run
 * before restoreState on the same instance; otherwise both flags are still false and restoreState
 * turns the radios off.
 */
package com.samsung.android.app.repaircal.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.samsung.android.app.repaircal.common.Common;

public class DeviceStateManager {
    private static final String TAG = "DeviceStateManager";

    private Context mContext;

    private boolean mWasWifiEnabled = false;
    private boolean mWasBluetoothEnabled = false;

    public DeviceStateManager(Context context) {
        mContext = context;
    }

    /**
     * Bluetooth is handled before Wi-Fi. A thrown Exception or Error is printed and stops the
     * remaining step, so a Bluetooth failure leaves Wi-Fi unrecorded and its flag false.
     */
    public void backupState() {
        Log.i(TAG, "backupState");
        try {
            backupBTState();
            backupWifiState();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * These steps run in order inside one try, so a throw in any step skips the ones after it. For
     * example, a failing Wi-Fi restore leaves Bluetooth, audio and the dump directory untouched.
     */
    public void restoreState() {
        Log.i(TAG, "restoreState");
        try {
            restoreWifiState();
            restoreBTState();
            restoreSoundPath();
            deleteTempDir();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void backupBTState() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            mWasBluetoothEnabled = btAdapter.isEnabled();
            if (!mWasBluetoothEnabled) {
                btAdapter.enable();
            }
        }
    }

    private void backupWifiState() {
        if (mContext != null) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                mWasWifiEnabled = wifiManager.isWifiEnabled();
                if (!mWasWifiEnabled) {
                    wifiManager.setWifiEnabled(true);
                }
            }
        }
    }

    private void restoreBTState() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return;
        }

        // The two checks cover both directions: a radio that was on and is now off is turned back
        // on, and one that was off and is now on is turned off. A matching state needs no call.
        if (mWasBluetoothEnabled && !btAdapter.isEnabled()) {
            btAdapter.enable();
        }

        if (!mWasBluetoothEnabled && btAdapter.isEnabled()) {
            btAdapter.disable();
        }
    }

    private void restoreWifiState() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        if (mWasWifiEnabled && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        if (!mWasWifiEnabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    private void restoreSoundPath() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            // The loopback parameter is turned off first, and then GdAudioPath clears the route
            // and mic-check settings.
            audioManager.setParameters("factory_test_loopback=off;");
            Log.i(TAG, "factory_test_loopback." + "off");

            GdAudioPath audioPath = new GdAudioPath(audioManager);
            audioPath.setFactoryTestRouteOff();
            audioPath.setFactoryTestMicCheckOff();
        }
    }

    private void deleteTempDir() {
        // Has its own catch, so a failed delete is printed and never reaches restoreState.
        try {
            Common.DeleteDir("/sdcard/GDDump");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
