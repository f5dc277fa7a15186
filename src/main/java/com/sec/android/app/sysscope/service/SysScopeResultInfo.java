/*
 * Holds a timestamped list of result codes and reduces them to a single OK or NOK status. The list
 * can be written to and rebuilt from a comma-separated string of code values, printed as one line
 * per code, and passed between processes through a Parcel. writeToParcel and readFromParcel share
 * one field order, so changing one needs the same change in the other.
 */
package com.sec.android.app.sysscope.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysScopeResultInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = -4933786939071730150L;
    /**
     * These summary statuses are what getResult returns; they are separate from the ResultCode
     * values.
     */
    public static final int OK = 1;
    public static final int NOK = 2;
    public static final int SCANNING = 3;
    /**
     * Set to the creation time by default, and replaced by setDate or when the object is read from
     * a Parcel.
     */
    Date mTime;

    private ArrayList<ResultCode> mResultCodes = new ArrayList<ResultCode>();

    public SysScopeResultInfo() {
        this.mTime = new Date();
    }

    public SysScopeResultInfo(Parcel in) {
        this.mTime = new Date();
        readFromParcel(in);
    }

    public void addResultCode(ResultCode resultCode) {
        this.mResultCodes.add(resultCode);
    }

    public boolean hasResultCode(ResultCode resultCode) {
        if (this.mResultCodes == null) return false;

        for (ResultCode code : this.mResultCodes) {
            if (code.equals(resultCode)) return true;
        }
        return false;
    }

    /**
     * An empty list counts as OK, and any single code other than ResultCode.OK makes the whole
     * result NOK, so a list of OK and one other code gives NOK.
     */
    public int getResult() {
        if (this.mResultCodes == null) return OK;

        for (ResultCode code : this.mResultCodes) {
            if (!code.equals(ResultCode.OK)) return NOK;
        }
        return OK;
    }

    public List<ResultCode> getResultCodes() {
        return this.mResultCodes;
    }

    public void setDate(long time) {
        this.mTime = new Date(time);
    }

    public Date getDate() {
        return this.mTime;
    }

    /**
     * An empty list yields the value of ResultCode.OK alone, so the string is never empty and
     * parses back to one OK code.
     */
    public String getResultCodeString() {
        StringBuilder sb = new StringBuilder();
        if (this.mResultCodes == null) return null;
        if (this.mResultCodes.size() == 0) {
            sb.append(ResultCode.OK.value());
        }
        for (ResultCode code : this.mResultCodes) {
            if (sb.length() > 0) sb.append(",");
            sb.append(code.value());
        }
        return sb.toString();
    }

    /**
     * Replaces the current list. Each token must be an integer that ResultCode.fromInt accepts,
     * and a non-numeric or empty token makes Integer.valueOf throw NumberFormatException.
     */
    public void parseResultCodeString(String stringCodes) {
        this.mResultCodes = new ArrayList<>();
        String[] codes = stringCodes.split("[,]");
        for (int i = 0; i < codes.length; i++)
            addResultCode(ResultCode.fromInt(Integer.valueOf(codes[i])));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (mTime == null) return "";
        sb.append(mTime.toString());
        sb.append("\n");
        for (ResultCode code : this.mResultCodes) {
            sb.append(code.name());
            String desc = code.getDescription();
            if (desc != null && !desc.equals("")) {
                sb.append(": ");
                sb.append(desc);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The layout is the time, then the code count, then each code's value followed by its
        // description, which is the order readFromParcel expects.
        parcel.writeLong(mTime.getTime());
        parcel.writeInt(mResultCodes.size());
        for (ResultCode code : this.mResultCodes) {
            parcel.writeInt(code.value());
            parcel.writeString(code.getDescription());
        }
    }

    public static final Parcelable.Creator<SysScopeResultInfo> CREATOR = new Parcelable.Creator<SysScopeResultInfo>() {
        public SysScopeResultInfo createFromParcel(Parcel in) {
            return new SysScopeResultInfo(in);
        }

        public SysScopeResultInfo[] newArray(int size) {
            return new SysScopeResultInfo[size];
        }
    };

    public void readFromParcel(Parcel in) {
        this.setDate(in.readLong());
        int size = in.readInt();
        // Starts a fresh list instead of appending, so reading replaces any codes the object
        // already held.
        this.mResultCodes = new ArrayList<ResultCode>();
        for (int i = 0; i < size; i++) {
            ResultCode code = ResultCode.fromInt(in.readInt());
            code.setDescription(in.readString());
            this.mResultCodes.add(code);
        }
    }

}
