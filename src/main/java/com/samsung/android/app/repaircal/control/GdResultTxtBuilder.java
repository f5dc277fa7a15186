/*
 * Wraps one diagnosis text as a JSON-shaped record with ITEM_CD, ITEM_TIME and DIG_TXT fields. The
 * process type is read from preferences once, at construction, and toString uses it to prefix the
 * diagnosis text unless repair mode is set.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.util.Log;

public class GdResultTxtBuilder {
    private static String TAG = "GdResultTxtBuilder";
    private String mItemCategory;
    private String mItemTime;
    private String mTotalResult;
    private String mDigTxt;
    private Context mContext;
    private boolean mIsRepair;
    private String mProcType;

    public GdResultTxtBuilder(Context context, String totalResult , String itemCategory, String itemTime, GdResultTxt txt) {

        // Calls getTxt at construction, so a GdResultTxt with too few values throws here; a null
        // txt yields an empty diagnosis text.
        this(context, totalResult , itemCategory, itemTime, (txt != null) ? txt.getTxt() : "");
    }

    private GdResultTxtBuilder(Context context, String totalResult, String itemCategory, String itemTime, String txt) {
        mContext = context;
        mItemCategory = itemCategory;
        mItemTime = itemTime;
        mDigTxt = txt;
        mTotalResult = totalResult;
        mIsRepair = false;           //default is false.
        mProcType = "IQC";            //default IQC.

        if(context != null) {

            try {
                mProcType = GdPreferences.get(context, "PROC_TYPE",
                        "IQC");
            }catch(Exception e){
                // Any preference read failure falls back to IQC, so mProcType is never left null.
                mProcType = "IQC";
            }
        }
    }

    public void setRepairMode(boolean isRepair) {
        mIsRepair = isRepair;
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();
        String digNoti = "";

        //prefix the diagnosis text with the process type unless in repair mode
        if (!mIsRepair) {
            Log.i(TAG, "procType=" + mProcType);
            // A process type other than IQC, OQC or TA gets no prefix. Example: OQC, item AB, time
            // 12 and text Item(AB);R(P); give {"ITEM_CD":"AB", "ITEM_TIME":"12",
            // "DIG_TXT":"O|Item(AB);R(P);"}.
            if(mProcType.contentEquals("IQC")){
                digNoti="I|";
            }else if(mProcType.contentEquals("OQC")){
                digNoti="O|";
            }else if(mProcType.contentEquals("TA")){
                digNoti="T|";
            }
        }

       // Fields are concatenated as they are, without JSON escaping.
       result.append("{")
                .append("\"ITEM_CD\":\"" + mItemCategory + "\"")
                .append(", \"ITEM_TIME\":\"" + mItemTime + "\"")
                .append(", \"DIG_TXT\":\"" + digNoti + mDigTxt + "\"")
                .append("}");

        return result.toString();
    }
}
