/*
 * Immutable pair of a group name and a view type. The one-argument constructor sets the name to an
 * empty string.
 */
package com.samsung.android.app.repaircal.common;

public class GroupInfo {

    private final int mViewType;
    private final String mName;

    public GroupInfo(String groupName, int viewType) {
        mName = groupName;
        mViewType = viewType;
    }

    public GroupInfo(int viewType) {
        mName = "";
        mViewType = viewType;
    }

    public String getName() {
        return mName;
    }

    public int getViewType() {
        return mViewType;
    }
}
