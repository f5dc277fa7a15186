/*
 * Reports the selected repair parts and all diagnosis results to a service agent in one broadcast,
 * and logs the agent's replies. sendResult builds the message with genResultMessage from the parts
 * and diagnosis-code strings, adds a local timestamp, registers the receiver for the response and
 * sends the request. The receiver logs what it gets and unregisters itself when the response
 * arrives.
 */
package com.samsung.android.app.repaircal.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.common.GdGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GdSvcAgentManager {

    private static final String TAG = "GdSvcAgentManager";
    private static final String VERSION = "VER1";
    private final BroadcastReceiver SvcAgentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            try {
                switch (intent.getAction())
                {

                    case "com.samsung.android.service.svcagent.INTENT_ACTION_SGC_RESPONSE":
                        // The receiver is registered for each sendResult call, so it unregisters
                        // itself on this response.
                        mContext.unregisterReceiver(this);
                        String str = intent.getExtras().getString("result", "NG");
                        Log.i(TAG, "BroadcastReceiver ACTION_SGC_RESPONSE Result = " + str);
                        break;

                    // Parses and logs type, changeList and repairList without storing them.
                    // Missing keys or bad JSON end in the catch and are only printed.
                    case "com.samsung.android.service.svcagent.INTENT_ACTION_LATEST_LIST_RESPONSE":
                        String TYPE;
                        String changeList;
                        String repairList;
                        String str1 = intent.getExtras().getString("result", "Fail");
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_LATEST_LIST_RESPONSE Result = " + str1);
                        JSONObject dson = new JSONObject(str1);
                        JSONObject drson = dson.getJSONObject("deviceVO");
                        if (drson == null) {
                            Log.e(TAG, "ACTION_SVCAGENT_LATEST_LIST_RESPONSE drson is null");
                            return;
                        }
                        TYPE = drson.getString("type");
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_LATEST_LIST_RESPONSE TYPE = " + TYPE);

                        JSONObject srson = drson.getJSONObject("componentList");
                        if (srson == null) {
                            Log.e(TAG, "ACTION_SVCAGENT_LATEST_LIST_RESPONSE srson is null");
                            return;
                        }
                        changeList = srson.getString("changeList");
                        repairList = srson.getString("repairList");
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_LATEST_LIST_RESPONSE changeList = " + changeList);
                        Log.i(TAG, "BroadcastReceiver ACTION_SVCAGENT_LATEST_LIST_RESPONSE repairList = " + repairList);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();}
        }
    };

    public void sendResult(Context mContext)
    {
        String Result = genResultMessage(mContext);

        long tempTs;
        String tempTime;
        Date todate;
        tempTs = System.currentTimeMillis();
        todate = new Date(tempTs);
        SimpleDateFormat formatter;
        // Local time, to the second. For example 3 March 2024 at 14:05:09 becomes 20240303140509.
        formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        tempTime = formatter.format(todate);
        String time = tempTime;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.service.svcagent.INTENT_ACTION_SGC_RESPONSE");
        mContext.registerReceiver(SvcAgentReceiver, intentFilter);
        mContext.sendBroadcast(new Intent("com.samsung.android.service.svcagent.INTENT_ACTION_SGC_REQUEST").putExtra("repairList", Result).putExtra("time", time));
        Log.i(TAG, "sendResult ACTION_SGC_REQUEST Result = " + Result);
    }

    private String genResultMessage(Context mContext)
    {
        String Result;

        String resultParts = genResultParts(mContext);
        String resultDiagCodes = genResultDiagCodes(mContext);
        // Example: parts DISP_BATT and codes AB1_CD2 give VER1,DISP_BATT,AB1_CD2. Empty lists
        // still keep both commas, as in VER1,,.
        Result = VERSION + "," + resultParts + "," + resultDiagCodes;
        Log.i(TAG, "genResultMessage Result = " + Result);

        return Result;
    }

    private String genResultParts(Context mContext)
    {
        List<String> parts = GdGlobal.getSelectedParts(mContext);
        List<String> partList = new ArrayList<>();
        // Keeps only the seven known part codes, in the order they were selected. Example: [DISP,
        // XYZ, BATT] gives DISP_BATT.
        for(String part : parts)
        {
            Log.i(TAG, "genResultParts part:" + part);
            if(part.contentEquals("DISP"))
                partList.add("DISP");
            else if(part.contentEquals("BATT"))
                partList.add("BATT");
            else if(part.contentEquals("BCAM"))
                partList.add("BCAM");
            else if(part.contentEquals("FCAM"))
                partList.add("FCAM");
            else if(part.contentEquals("SPBA"))
                partList.add("SPBA");
            else if(part.contentEquals("BGLS"))
                partList.add("BGLS");
            else if(part.contentEquals("SPKR"))
                partList.add("SPKR");
        }

        String AllParts = String.join("_", partList);
        return AllParts;
    }

    private String genResultDiagCodes(Context mContext)
    {
        Map<String, Defines.ResultType> allresult = GdGlobal.getAllResult(mContext);
        List<String> diagCodeList = new ArrayList<>();

        // Each diagnosis code is followed directly by a one-digit result. The order follows the
        // map's iteration order.
        for (Map.Entry<String, Defines.ResultType> entry : allresult.entrySet())
        {
            String diagCode = entry.getKey();
            Defines.ResultType result = entry.getValue();
            diagCodeList.add(diagCode + GetResultTypeString(result));
            Log.i(TAG, "diagCode:" + diagCode + " result:" + result);
        }

        String AllDiagCodes = String.join("_", diagCodeList);
        return AllDiagCodes;
    }

    /**
     * Maps NOT_FINISHED through NS to the digits 0 to 6. Any other value, including null, becomes
     * 7 because only identity comparisons are made.
     */
    private String GetResultTypeString(Defines.ResultType result)
    {
        String strResult = "";
        if(result == Defines.ResultType.NOT_FINISHED)
        {
            strResult = "0";
        }
        else if(result == Defines.ResultType.PASS)
        {
            strResult = "1";
        }
        else if(result == Defines.ResultType.FAIL)
        {
            strResult = "2";
        }
        else if(result == Defines.ResultType.NA)
        {
            strResult = "3";
        }
        else if(result == Defines.ResultType.CHECK)
        {
            strResult = "4";
        }
        else if(result == Defines.ResultType.USKIP)
        {
            strResult = "5";
        }
        else if(result == Defines.ResultType.NS)
        {
            strResult = "6";
        }
        else
        {
            strResult = "7";
        }
        return strResult;
    }

}
