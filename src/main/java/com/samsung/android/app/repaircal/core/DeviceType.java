/*
 * Lists the supported device kinds. Each kind carries a string value identical to its constant
 * name.
 */
package com.samsung.android.app.repaircal.core;

public enum DeviceType {
    SMARTPHONE("SMARTPHONE"),
    BUDS("BUDS"),
    ;

    private String mStringValue;

    DeviceType(String stringValue) {
        mStringValue = stringValue;
    }

    public String getStringValue() {
        return mStringValue;
    }
}
