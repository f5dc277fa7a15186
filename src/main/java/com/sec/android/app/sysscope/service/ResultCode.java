package com.sec.android.app.sysscope.service;

/**
 * A scan result code carried by SysScopeResultInfo: its int value is what goes into the result
 * string and the parcel, and each code can carry a description read back from the parcel.
 */
public enum ResultCode {
    OK(0);

    private final int mValue;
    private String mDescription;

    ResultCode(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * Null for a value that no code has.
     */
    public static ResultCode fromInt(int value) {
        for (ResultCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        return null;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
