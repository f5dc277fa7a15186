/*
 * Builds one diagnosis text of the form Item(XX);key(value);... by appending entries to a single
 * StringBuilder while counting how many values were added. The constructor sets the optional item
 * and first value, further values are chained through the addValue overloads, and getTxt returns
 * the text only once the count reaches at least one. For example new GdResultTxt("AB", "R",
 * "P").getTxt() gives "Item(AB);R(P);".
 */
package com.samsung.android.app.repaircal.control;

import com.samsung.android.app.repaircal.common.Defines;
import com.samsung.android.app.repaircal.utils.GdResultTxtException;

public class GdResultTxt {

    /**
     * Counts appended values; getTxt needs it to be at least 1, and an item starting with D starts
     * it at -1.
     */
    private int mValueCount = 0;
    private StringBuilder mTxt;

    /**
     * setItem must run before addValue so the Item entry comes first and a D item's -1 is not
     * overwritten after counting.
     */
    public GdResultTxt (String item, String key, String val) {
        mTxt = new StringBuilder();
        setItem(item);
        addValue(key, val);
    }
    private void setItem(String item) {

        if(item == null) {
            return;
        }
        // Only the length is checked here: any two-character item passes, and anything else throws
        // at construction time.
        if(item.length() != 2){
            throw new GdResultTxtException("GdResultTxt Item value is invalid. UPPER CASE 2 letter only allowed." +
                    " value = " + item);
        }
        //Items starting with D need one more value before getTxt() succeeds
        if(item.startsWith("D")) {
            // Example: new GdResultTxt("DA", "R", "P") leaves the count at 0, so getTxt throws
            // until one more addValue succeeds.
            mValueCount = -1;
        }

        mTxt.append("Item(" + item + ");");
    }

    /**
     * The object overloads skip a null value without counting it, while the primitive overloads
     * below skip only a null key.
     */
    public GdResultTxt addValue(String key, StringBuilder val) {

        if(key != null && val != null) {
            mTxt.append(key + "(" + val + ");");
            mValueCount++;
        }
        return this;
    }

    public GdResultTxt addValue(String key, Defines.ResultType result) {

        if(key != null && result != null) {
            mTxt.append(key + "(" + result + ");");
            mValueCount++;
        }
        return this;
    }
    public GdResultTxt addValue(String key, String val) {

        if(key != null && val != null) {
            mTxt.append(key + "(" + val + ");");
            mValueCount++;
        }
        return this;
    }

    public GdResultTxt addValue(String key, boolean val) {

        if(key == null) {
            return this;
        }
        mTxt.append(key + "(" + val + ");");
        mValueCount++;

        return this;
    }

    public GdResultTxt addValue(String key, int val) {

        if(key == null) {
            return this;
        }
        mTxt.append(key + "(" + val + ");");
        mValueCount++;

        return this;
    }

    public GdResultTxt addValue(String key, float val) {

        if(key == null) {
            return this;
        }
        mTxt.append(key + "(" + val + ");");
        mValueCount++;

        return this;
    }

    public GdResultTxt addValue(String key, double val) {

        if(key == null) {
            return this;
        }
        mTxt.append(key + "(" + val + ");");
        mValueCount++;

        return this;
    }

    public GdResultTxt addValue(String key, long val) {

        if(key == null) {
            return this;
        }
        mTxt.append(key + "(" + val + ");");
        mValueCount++;

        return this;
    }

    /**
     * Throws instead of returning partial text, so callers building from this object must handle
     * GdResultTxtException.
     */
    public String getTxt() {
        if(mValueCount >= 1)
            return mTxt.toString();
        else
            throw new GdResultTxtException("GdResultTxt have to add one and more value. value = "
                    + mTxt.toString());
    }
}
