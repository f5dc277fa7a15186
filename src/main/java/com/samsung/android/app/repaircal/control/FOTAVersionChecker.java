/*
 * Asks a firmware-update agent, by broadcast, whether an update is available, and stores the
 * answer under FOTA_UPDATE in GdPreferences as "U" for failure, "F" for none or "T" for available.
 * CheckFOTAVersion keeps the listener, registers a receiver and sends the request. The receiver
 * records the result, passes the stored value to the listener, and unregisters itself.
 */
package com.samsung.android.app.repaircal.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class FOTAVersionChecker
{
  private static final String CHECK_FOTA_UPDATABLE = "com.samsung.fotaagent.intent.CHECK_FOTA_UPDATABLE";
  private static final int FAILED = -1;
  private static final String FOTA_UPDATABLE_RESULT = "com.samsung.fotaagent.intent.FOTA_UPDATABLE_RESULT";
  private static final int NO_UPDATABLE = 0;
  private static final int UPDATABLE = 1;
  private static String TAG = "FOTAVersionChecker";
  private final BroadcastReceiver fotaUpdatableResultReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      try
      {
        if (intent.getAction().equals(FOTA_UPDATABLE_RESULT))
        {
          // A missing extra yields -2, which matches no code, so the earlier stored value stays
          // and is what the listener receives, "F" if none was ever stored.
          int result = intent.getIntExtra("result", -2);
          if (result == FAILED)
          {
            GdPreferences.set(context, "FOTA_UPDATE", "U");
            Log.e(TAG, "FOTAVersionChecker FAILED");
          }
          else if (result == NO_UPDATABLE)
          {
            GdPreferences.set(context, "FOTA_UPDATE", "F");
            Log.e(TAG, "FOTAVersionChecker NO_UPDATABLE");
          }
          else if (result == UPDATABLE)
          {
            GdPreferences.set(context, "FOTA_UPDATE", "T");
            Log.e(TAG, "FOTAVersionChecker UPDATABLE");
          }
        }
        if (mDeviceInfoListener != null)
        {
          mDeviceInfoListener.OnFotaInfoCompleted(GdPreferences.get(context, "FOTA_UPDATE", "F"), 0);
        }
        // Unregistering after the first broadcast means each CheckFOTAVersion call is answered at
        // most once.
        context.unregisterReceiver(this);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  };
  private IDeviceInfoListener mDeviceInfoListener;
  private boolean mReturnValue;
  
  protected boolean CheckFOTAVersion(Context context, IDeviceInfoListener listener)
  {
    try
    {
      this.mDeviceInfoListener = listener;
      context.getPackageManager().queryBroadcastReceivers(new Intent(CHECK_FOTA_UPDATABLE), 0);
      // Only on API 24 or later is the request sent and true returned; below that, or if anything
      // throws, it returns false without registering.
      if (Build.VERSION.SDK_INT >= 24)
      {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FOTA_UPDATABLE_RESULT);
        context.registerReceiver(this.fotaUpdatableResultReceiver, filter);
        Intent request = new Intent(CHECK_FOTA_UPDATABLE);
        request.setPackage("com.wssyncmldm");
        request.putExtra("packageName", "com.samsung.android.app.repaircal");
        // Lets the target package receive the broadcast even while it is in the stopped state.
        request.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(request);
        return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
}
