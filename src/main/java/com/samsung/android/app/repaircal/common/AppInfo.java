/*
 * Plain holder of one app's details, with every field public and unset until assigned: identity,
 * icon, version, storage sizes, permissions, usage figures, and an error record's type, date and
 * time.
 */
package com.samsung.android.app.repaircal.common;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String errorType;
    public String date;
    public String time;
    public String packageName;
    public String appName;
    public Drawable appIcon;
    public String version;
    public String dataSize;
    public String cacheSize;
    public boolean thirdParty;
    public String[] permissions;
    public String cpu_usage;
    public String memory_usage;
    public String net_usage;
}
