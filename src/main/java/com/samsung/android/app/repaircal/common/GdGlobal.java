/*
 * Process-wide static state for a diagnostic run. It holds a stopwatch for elapsed time, two
 * result counters, and helpers that read the selected parts from stored preferences. Both counters
 * must be assigned before getAllResult is called, because it reads them without a null check.
 */
package com.samsung.android.app.repaircal.common;

import android.content.Context;

import com.samsung.android.app.repaircal.control.GdLapTimer;
import com.samsung.android.app.repaircal.control.GdPreferences;
import com.samsung.android.app.repaircal.control.ResultCounter;
import com.samsung.android.app.repaircal.utils.GdStopWatch;
import com.samsung.android.app.repaircal.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdGlobal {
    public static String mTimeOutDiagUnit = "";
    public static String mSelectedPartsList = ";";
    public static boolean mShowRebootPopup = false;
    public static GdStopWatch mStopWatch = null;
    public static ResultCounter mTotalResultCounter;
    public static ResultCounter mRepairResultCounter;
    public static GdLapTimer mRecreateTotalRunTime;

    /**
     * End time in UTC, with a 24-hour clock hour (H gives 0-23) and unpadded fields, e.g. "2.3.5
     * 14:7 PM".
     */
    public static String getTestEndTime() {
        return Utils.getUtcTime("yyyy.M.d H:m a");
    }

    /**
     * Stops the shared stopwatch on every call before formatting it, so reading the time also ends
     * the timing. With no stopwatch set, it returns "0.0".
     */
    public static String getRunningTime() {
        if (mStopWatch != null) {
            mStopWatch.stop();
            return mStopWatch.formatmmss();
        } else {
            return "0.0";
        }
    }

    public static boolean hasSelectedPart(Context context, String SelectedPart) {
        String seletedParts = GdPreferences.get(context, "selected_parts", null);
        if (seletedParts == null || SelectedPart == null) {
            return false;
        }
        // This is a substring match on the stored text, so "ISP" matches a stored "DISP,BATT".
        return seletedParts.contains(SelectedPart);
    }

    // Selected Parts List
    public static List<String> getSelectedParts(Context context) {
        String selectedParts = GdPreferences.get(context, "selected_parts", "");
        // With nothing stored, the default "" splits into a one-element list holding "", not an
        // empty list. The list from Arrays.asList is fixed-size, so add or remove on it throws.
        List<String> items = Arrays.asList(selectedParts.split(","));
        return items;
    }

    public static Map<String, Defines.ResultType> getAllResult(Context context) {
        Map<String, Defines.ResultType> result = new HashMap<>();

        for (String key : mTotalResultCounter.getDiagcodes()) {
            result.put(key, mTotalResultCounter.getResult(key));
        }
        // Repair results are put in second, so a diag code present in both counters ends up with
        // the repair result.
        for (String key : mRepairResultCounter.getDiagcodes()) {
            result.put(key, mRepairResultCounter.getResult(key));
        }
        return result;
    }
}
