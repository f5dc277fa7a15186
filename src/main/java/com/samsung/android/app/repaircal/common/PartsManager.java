/*
 * Static registry of the known parts, filled once in the static block through addPart. addPart
 * keeps a list of PartInfo and three lookup maps in step with each other. Lookups by type fall
 * back to an unknown-name string and a generic icon when the type is not registered.
 */
package com.samsung.android.app.repaircal.common;

import android.util.ArrayMap;
import android.util.SparseArray;

import com.samsung.android.app.repaircal.R;

import java.util.ArrayList;

public class PartsManager {
    private static final SparseArray<String> mPartNameForPartTypeMap = new SparseArray<>();
    private static final ArrayMap<String, Integer> mPartTypeForIcon = new ArrayMap<>();
    private static final ArrayMap<String, Integer> mPartTypeForPartNameMap = new ArrayMap<>();
    private static final ArrayList<PartInfo> mPartsInfoList = new ArrayList<>();

    /**
     * Returns null for a name resource that was never registered.
     */
    public static String getPartType(int nameRes) {
        return mPartNameForPartTypeMap.get(nameRes);
    }

    public static int getPartNameResByPartType(String partType) {
        Integer nameRes = mPartTypeForPartNameMap.get(partType);
        return (nameRes != null) ? nameRes.intValue() : R.string.unknown_name;
    }

    public static int getPartIconResByType(String partType) {
        Integer iconRes = mPartTypeForIcon.get(partType);
        return (iconRes != null) ? iconRes.intValue() : R.drawable.etc_icon;
    }

    /**
     * Returns the shared list itself, so any change a caller makes alters the registry for
     * everyone.
     */
    public static ArrayList<PartInfo> getPartsInfoList() {
        return mPartsInfoList;
    }

    /**
     * Registering the same type twice overwrites its map entries but adds a second entry to the
     * list.
     */
    private static void addPart(int nameRes, int iconRes, String partType) {
        PartInfo info = new PartInfo(nameRes, iconRes, partType);

        mPartsInfoList.add(info);
        mPartNameForPartTypeMap.put(nameRes, partType);
        mPartTypeForIcon.put(partType, iconRes);
        mPartTypeForPartNameMap.put(partType, nameRes);
    }

    static {
        addPart(R.string.parts_display, R.drawable.display, "DISP");
        addPart(R.string.parts_battery, R.drawable.battery, "BATT");
        addPart(R.string.parts_back_glass, R.drawable.back_glass, "BGLS");
        addPart(R.string.parts_charging_port, R.drawable.charging_port, "CHAR");
    }
}
