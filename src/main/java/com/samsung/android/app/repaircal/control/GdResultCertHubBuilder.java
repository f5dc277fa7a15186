package com.samsung.android.app.repaircal.control;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GdResultCertHubBuilder {
    private JSONObject mParamKey = new JSONObject();
    private static HashMap<String, GdResultTxtBuilder> mResult = new HashMap<>();
    private final static String TAG = "GdResultCertHubBuilder";
    private final static int MAX_VALUE_LENGTH = 10000;

    public static void clear() {
        mResult = new HashMap<>();
    }

    public boolean putParamKey(String key, String value) {
        try {
            if(mParamKey == null) {
                Log.i(TAG,"mParamKey is null. created.");
                mParamKey = new JSONObject();
            }

            if(key == null || value == null) {
                Log.e(TAG,"key or value is null. key " + key + " value " + value);
                return false;
            }

            if(value.length()>MAX_VALUE_LENGTH) {
                Log.w(TAG,"ParamKey length is over max key=" + key);
                value = value.substring(0, MAX_VALUE_LENGTH);
            }

            value = value.replace("\b","")
                    .replace("\"","")
                    .replace("\f","")
                    .replace("\n","")
                    .replace("\r","")
                    .replace("\t","")
                    .replace("\u00000","");

            Log.i(TAG,"putParamKey key=" + key + " value=" + value);
            mParamKey.put(key, value);

        } catch (Exception e) {
            Log.e(TAG,"Failed to add param key " + key + " value " + value);
            return false;
        }
        return true;
    }

    private String buildParamKey() {
        String mParam="";
        if(mParamKey!=null) {
            mParam = mParamKey.toString();
            mParam = mParam.replace("\\/", "/")
                    .replace("\\\"", "\"")
                    .replace("\\]","]")
                    .replace("\\\\","\\");
        }else{
            Log.e(TAG,"mParamKey is null");
            mParam ="{}";
        }

        return mParam;
    }

    public boolean setResult(String diagCode, GdResultTxtBuilder result) {

        if(mResult == null) {
            Log.i(TAG,"mResult is null. created.");
            mResult = new HashMap<>();
        }

        if(diagCode == null || result == null ) {
            Log.e(TAG,"Parameter is null diagCode " + diagCode + " result " + result);
            return false;
        }

        mResult.put(diagCode, result);
        return true;
    }

    public String buildParamData() {
        int index = 0;

        StringBuilder param = new StringBuilder();
        param.append("[");

        Set<Map.Entry<String, GdResultTxtBuilder>> entrySet = mResult.entrySet();
        for(Map.Entry<String, GdResultTxtBuilder> entry : entrySet) {
            String diagCode = entry.getKey();

            if(entry.getValue() == null) {
                Log.e(TAG, "Result is null. diagCode :" + diagCode);
                continue;
            }

            String resultTxt = entry.getValue().toString();
            if(resultTxt.length()>MAX_VALUE_LENGTH) {
                Log.e(TAG,"ParamData length is over max key=" + diagCode + ". Ignored!");
                continue;
            }
            try {
                if(index>0) {
                    param.append(", ");
                }
                param.append(resultTxt);
                Log.i(TAG,resultTxt);
                index++;

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"failed to make GdResult String");
            }
        }
        param.append("]");

        return param.toString();
    }


    public String build() {
        try {
            JSONArray jsonArray = new JSONArray(buildParamData());
            mParamKey.put("paramData", jsonArray);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "fail to add GdResult in ParamKey");
        }

        return buildParamKey();
    }
}
