/*
 * Describes one part by name resource, icon resource and part type code, all fixed at
 * construction. The display name is stored separately and can be changed.
 */
package com.samsung.android.app.repaircal.common;

public class PartInfo {
    private final int mPartsNameRes;
    private final int mIconRes;
    /**
     * Null until setPartName is called, and independent of mPartsNameRes.
     */
    private String mPartsName;
    private final String mPartType;

    public PartInfo(int nameRes, int iconRes, String partType) {
        mPartsNameRes = nameRes;
        mIconRes = iconRes;
        mPartType = partType;
    }

    public void setPartName(String partsName) {
        mPartsName = partsName;
    }

    public String getPartName() {
        return mPartsName;
    }

    public int getPartsNameRes() {
        return mPartsNameRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getPartType() {
        return mPartType;
    }
}
