package com.samsung.android.app.repaircal.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

/**
 * Asks the FOTA agent whether an update is available. The answer is stored under FOTA_UPDATE as
 * "U" when the check failed, "F" when there is no update, and "T" when one is available.
 */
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
    public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    {
      try
      {
        String str = paramAnonymousIntent.getAction();
        if (str.equals("com.samsung.fotaagent.intent.FOTA_UPDATABLE_RESULT"))
        {
          // -2 marks a missing extra. It and any other unknown code leave the stored value
          // unchanged.
          int j = paramAnonymousIntent.getIntExtra("result", -2);
          if (j == -1)
          {
            GdPreferences.set(paramAnonymousContext, "FOTA_UPDATE", "U");
            String str1 = FOTAVersionChecker.TAG;
            Log.e(str1, "FOTAVersionChecker FAILED");
          }
          else if (j == 0)
          {
            GdPreferences.set(paramAnonymousContext, "FOTA_UPDATE", "F");
            String str3 = FOTAVersionChecker.TAG;
            Log.e(str3, "FOTAVersionChecker NO_UPDATABLE");
          }
          else if (j == 1)
          {
            GdPreferences.set(paramAnonymousContext, "FOTA_UPDATE", "T");
            String str4 = FOTAVersionChecker.TAG;
            Log.e(str4, "FOTAVersionChecker UPDATABLE");
          }
        }
        // The listener is called for any action received. It gets the stored value, which defaults
        // to "F" when nothing has been stored yet.
        if (FOTAVersionChecker.this.mDeviceInfoListener != null)
        {
          FOTAVersionChecker localFOTAVersionChecker2 = FOTAVersionChecker.this;
          IDeviceInfoListener localIDeviceInfoListener2 = localFOTAVersionChecker2.mDeviceInfoListener;
          String str2 = GdPreferences.get(paramAnonymousContext, "FOTA_UPDATE", "F");
          localIDeviceInfoListener2.OnFotaInfoCompleted(str2, 0);
        }
        paramAnonymousContext.unregisterReceiver(this);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  };
  private IDeviceInfoListener mDeviceInfoListener;
  private boolean mReturnValue;
  
  /**
   * Returns true only when the request was sent, which needs API level 24 or later. On older
   * levels nothing is registered and false is returned. The receiver is registered before the
   * broadcast is sent, so the reply can be caught.
   */
  protected boolean CheckFOTAVersion(Context paramContext, IDeviceInfoListener paramIDeviceInfoListener)
  {
    try
    {
      this.mDeviceInfoListener = paramIDeviceInfoListener;
      paramContext.getPackageManager().queryBroadcastReceivers(new Intent("com.samsung.fotaagent.intent.CHECK_FOTA_UPDATABLE"), 0);
      if (Build.VERSION.SDK_INT >= 24)
      {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.samsung.fotaagent.intent.FOTA_UPDATABLE_RESULT");
        paramContext.registerReceiver(this.fotaUpdatableResultReceiver, localIntentFilter);
        Intent localIntent = new Intent("com.samsung.fotaagent.intent.CHECK_FOTA_UPDATABLE");
        localIntent.setPackage("com.wssyncmldm");
        localIntent.putExtra("packageName", "com.samsung.android.app.repaircal");
        localIntent.setFlags(32);
        paramContext.sendBroadcast(localIntent);
        return true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }
}
