/*
 * Asks a service agent, through broadcasts, for device and component change information, and
 * stores the answer in preferences. CheckSvcAgentChecker registers the receiver and sends the
 * first request. The receiver either chains a second request or finishes by unregistering itself
 * and reporting to the listener. The listener is always given values read back from preferences,
 * with a status that is either FAILED or NO_UPDATABLE. The boolean result only says the requests
 * were sent; the outcome arrives later, asynchronously.
 */
package com.samsung.android.app.repaircal.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public class GdSvcAgentChecker {
    private static String TAG = "GdSvcAgentChecker";
    private IDeviceInfoListener mDeviceInfoListener;
    private boolean mReturnValue;

    /**
     * Status codes passed as the third argument of OnSvcAgentInfoCompleted.
     */
    private final static int FAILED = -1;
    private final static int NO_UPDATABLE = 0;
    private final static int UPDATABLE = 1;


    private final BroadcastReceiver SvcAgentCheckerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            try {
                // A null action makes the string switch throw a NullPointerException, which lands
                // in the catch below and is reported as FAILED.
                switch (intent.getAction())
                {
                    case "com.samsung.android.service.svcagent.INTENT_ACTION_SGD_RESPONSE":
                    {
                        // A missing result extra defaults to Fail, which does not contain ok, so
                        // it takes the failure branch.
                        String str = intent.getExtras().getString("result", "Fail");
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_SGD_RESPONSE Result = " + str);
                        // The match is case-sensitive, so a result of OK fails. On success the
                        // receiver stays registered to catch the list response that follows.
                        if(str.contains("ok")) {
                            Log.i(TAG, "SvcAgentCheckerReceiver sendBroadcast ACTION_SVCAGENT_LATEST_LIST_RESPONSE");
                            mContext.sendBroadcast(new Intent("com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_REQUEST").addFlags(0x01000000));
                        } else {
                            // F is written before reporting, so the listener sees SGD_TYPE F and
                            // whatever change list is already stored.
                            GdPreferences.set(mContext, "SGD_TYPE", "F");
                            releaseReceiver(mContext);
                            if(mDeviceInfoListener != null) {
                                mDeviceInfoListener.OnSvcAgentInfoCompleted(GdPreferences.get(mContext, "SGD_TYPE", "NONE"), GdPreferences.get(mContext, "SGD_CHANGELIST", "NONE"), FAILED);
                            }
                        }
                    }
                    break;
                    case "com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_RESPONSE":
                    {
                        String SGD_TYPE;
                        String SGD_CHANGELIST;
                        // The Fail default is not valid JSON, so a missing extra throws here and
                        // is reported as FAILED. The response must hold deviceVO.type and
                        // deviceVO.componentList.changeList.
                        String str = intent.getExtras().getString("result", "Fail");
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_LATEST_LIST_RESPONSE Result = " + str);
                        JSONObject dson = new JSONObject(str);
                        JSONObject drson = dson.getJSONObject("deviceVO");
                        if (drson == null) {
                            Log.e(TAG, "ACTION_SVCAGENT_LATEST_LIST_RESPONSE drson is null");
                            return;
                        }
                        SGD_TYPE = drson.getString("type");
                        // SGD_TYPE is saved before componentList is read, so if a later step
                        // throws, the failure report already carries the new type.
                        GdPreferences.set(mContext, "SGD_TYPE", SGD_TYPE);

                        JSONObject srson = drson.getJSONObject("componentList");
                        if (srson == null) {
                            Log.e(TAG, "ACTION_SVCAGENT_LATEST_LIST_RESPONSE srson is null");
                            return;
                        }
                        SGD_CHANGELIST = srson.getString("changeList");
                        GdPreferences.set(mContext, "SGD_CHANGELIST", SGD_CHANGELIST);
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_LATEST_LIST_RESPONSE changeList = " + SGD_CHANGELIST);

                        // Unregister before notifying so that a listener starting a new check can
                        // register the receiver again.
                        releaseReceiver(mContext);
                        if(mDeviceInfoListener != null) {
                            mDeviceInfoListener.OnSvcAgentInfoCompleted(GdPreferences.get(mContext, "SGD_TYPE", "NONE"), GdPreferences.get(mContext, "SGD_CHANGELIST", "NONE"), NO_UPDATABLE);
                        }

                        break;
                    }

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure path unregisters, so the receiver does not outlive one check.
                releaseReceiver(mContext);
                if(mDeviceInfoListener != null) {
                    mDeviceInfoListener.OnSvcAgentInfoCompleted(GdPreferences.get(mContext, "SGD_TYPE", "NONE"), GdPreferences.get(mContext, "SGD_CHANGELIST", "NONE"), FAILED);
                }
            }
        }
    };

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. Swallowing
     * it lets this be called defensively before registering and after any response.
     */
    private void releaseReceiver(Context context) {
        try {
            context.unregisterReceiver(SvcAgentCheckerReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "SvcAgentCheckerReceiver not registered");
        }
    }

    /**
     * The listener is kept in a field and replaced by each call, so only the latest caller is
     * notified.
     */
    protected boolean CheckSvcAgentChecker(Context mContext, IDeviceInfoListener listener) {

        try {
            mDeviceInfoListener = listener;
            // Below API 24 nothing is registered or sent, and false is returned.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                String procType = GdPreferences.get(mContext, "PROC_TYPE",
                        "IQC");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.samsung.android.service.svcagent.INTENT_ACTION_SGD_RESPONSE");
                intentFilter.addAction("com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_RESPONSE");
                // Any earlier registration is cleared first, so repeated calls never leave
                // duplicate registrations.
                releaseReceiver(mContext);
                mContext.registerReceiver(SvcAgentCheckerReceiver, intentFilter);

                // A process type containing OQC goes through the SGD request first, which then
                // chains the list request. Any other type asks for the list directly.
                if(procType.contains("OQC")){
                    Log.i(TAG, "CheckSvcAgentChecker sendBroadcast ACTION_SVCAGENT_SGD_REQUEST");
                    mContext.sendBroadcast(new Intent("com.samsung.android.service.svcagent.INTENT_ACTION_SGD_REQUEST").addFlags(0x01000000));
                }else{
                    Log.i(TAG, "CheckSvcAgentChecker sendBroadcast ACTION_SVCAGENT_LATEST_LIST_REQUEST");
                    mContext.sendBroadcast(new Intent("com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_REQUEST").addFlags(0x01000000));
                }

                mReturnValue = true;
            }
            else
            {
                mReturnValue = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mReturnValue = false;
        }

        return mReturnValue;
    }
}
