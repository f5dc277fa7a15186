/*
 * Records the latest result type for each diagnostic code under a tag name used only in log lines.
 * Callers can ask for the total number of codes, the number of codes with a given result, or the
 * result of one code. A code with no recorded result reads as NOT_FINISHED.
 */
package com.samsung.android.app.repaircal.control;

import android.util.Log;

import com.samsung.android.app.repaircal.common.Defines;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ResultCounter {
    private Map<String, Defines.ResultType> mResult;
    /**
     * Stays empty when the constructor gets a null tag, so log lines never print "null" for it.
     */
    private String mTagName = "";

    private static String TAG = ResultCounter.class.getSimpleName();

    public ResultCounter(String tagName) {
        if (tagName != null) {
            mTagName = tagName;
        }
        // ConcurrentHashMap lets results be set and read from different threads. It also rejects
        // null keys and values, which is why the setters and getters screen out nulls.
        mResult = new ConcurrentHashMap<>();
    }

    /**
     * A later call for the same code overwrites the earlier result. If code A is set to one result
     * and then to another, getAllResultCount stays at 1 and only the second result is counted.
     */
    public void setResult(String diagCode, Defines.ResultType result) {
        // A null code or result would make the ConcurrentHashMap put throw. Such calls are logged
        // and dropped instead.
        if ((diagCode != null) && (result != null)) {
            mResult.put(diagCode, result);
            Log.i(TAG, "total count diagResult tagName=" + mTagName + " id = " + diagCode + ", result = " + result);
        } else {
            Log.e(TAG, "ResultCount parameter is null. Ignored");
        }
    }

    public int getAllResultCount() {
        return mResult.size();
    }

    /**
     * Counts codes whose current result equals the argument. A null argument returns 0, because
     * nulls are never stored.
     */
    public int getCount(Defines.ResultType result) {
        int count = 0;
        for (Defines.ResultType val : mResult.values()) {
            if (val == result) {
                ++count;
            }
        }
        return count;
    }

    public Defines.ResultType getResult(String diagCode) {
        if (diagCode == null) {
            return Defines.ResultType.NOT_FINISHED;   // for preventing null exception. value is not null
        }
        Defines.ResultType result = mResult.get(diagCode);
        if (result == null) {
            return Defines.ResultType.NOT_FINISHED;
        }
        return result;
    }

    /**
     * Returns false for null before calling get, because ConcurrentHashMap.get(null) throws.
     */
    public boolean hasResult(String diagCode) {
        if (diagCode == null)
            return false;
        return (mResult.get(diagCode) != null);
    }

    public void printAllResultDebug() {
        // Each entry is followed by a comma, including the last. The entries come in the map's
        // iteration order, which is unspecified.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Defines.ResultType> entry : mResult.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + ",");
        }
        Log.i(TAG, "PRINT_ALL_RESULT:" + sb.toString());
    }

    public Set<String> getDiagcodes() {
        if (mResult == null) {
            return null;
        }
        // Returns the map's live key view, so later setResult calls show up in a set that was
        // already handed out.
        return mResult.keySet();
    }
}
