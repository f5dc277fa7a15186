/*
 * Copies one uid's battery usage figures out of a SemBatteryStats.AppDetailUsage into a plain
 * object. Further records for the same uid can be added, and a short JSON form can be exported. A
 * display name is worked out per uid at construction by getDefaultPackageName, which maps fixed
 * system uids to names and otherwise picks one of the uid's packages. Both constructors resolve
 * that name again through the PackageManager, so building an instance costs package lookups, while
 * append leaves the name as it is.
 */
package com.samsung.android.app.repaircal.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.sdhms.SemBatteryStats;

import org.json.JSONObject;

import java.util.Locale;

public class AppDetailUsageReplica {
    private static String TAG = "AppDetailUsageReplica";
    /**
     * These counters are summed by append. Times and data amounts are longs and the alarm count is
     * an int.
     */
    private int _uid;
    private double _powerUsage;
    private double _screenPowerUsage;
    private long _foregroundTime;
    private long _backgroundTime;
    private long _cpuTime;
    private long _wakelockTime;
    private long _mobileDataUsage;
    private long _wifiDataUsage;
    private long _gpsTime;
    private long _audioTime;
    private long _mobileRadioActiveTime;
    private int _wakeAlarmCount;
    /**
     * Public and set only by the constructors, from getDefaultPackageName. It is the one field
     * that append never touches.
     */
    public String _packageName;

    /**
     * Resolves a readable name for a uid in three stages. Fixed system uids map straight to an
     * AID_ name and return at once. Otherwise the fallback is "UID=" plus the number, e.g.
     * "UID=10234", which is replaced if the uid has packages. Any exception is printed, and the
     * name reached so far is returned.
     */
    public static String getDefaultPackageName(Context context, int _uid) {
        String packageName = "";
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            // This is fetched before the uid table is checked. If it throws, the method returns ""
            // even for the fixed uids.
            String[] packages = pm.getPackagesForUid(_uid);
            // A well-known base.
            if (_uid == 0) {
                packageName = "AID_ROOT";
            } else if (_uid == 1000) {
                packageName = "AID_SYSTEM";
            } else if (_uid == 1001) {
                packageName = "AID_RADIO";
            } else if (_uid == 1002) {
                packageName = "AID_BLUETOOTH";
            } else if (_uid == 1003) {
                packageName = "AID_GRAPHICS";
            } else if (_uid == 1004) {
                packageName = "AID_INPUT";
            } else if (_uid == 1005) {
                packageName = "AID_AUDIO";
            } else if (_uid == 1006) {
                packageName = "AID_CAMERA";
            } else if (_uid == 1007) {
                packageName = "AID_LOG";
            } else if (_uid == 1008) {
                packageName = "AID_COMPASS";
            } else if (_uid == 1009) {
                packageName = "AID_MOUNT";
            } else if (_uid == 1010) {
                packageName = "AID_WIFI";
            } else if (_uid == 1011) {
                packageName = "AID_ADB";
            } else if (_uid == 1012) {
                packageName = "AID_INSTALL";
            } else if (_uid == 1013) {
                packageName = "AID_MEDIA";
            } else if (_uid == 1014) {
                packageName = "AID_DHCP";
            } else if (_uid == 1015) {
                packageName = "AID_SDCARD_RW";
            } else if (_uid == 1016) {
                packageName = "AID_VPN";
            } else if (_uid == 1017) {
                packageName = "AID_KEYSTORE";
            } else if (_uid == 1018) {
                packageName = "AID_USB";
            } else if (_uid == 1019) {
                packageName = "AID_DRM";
            } else if (_uid == 1020) {
                packageName = "AID_MDNSR";
            } else if (_uid == 1021) {
                packageName = "AID_GPS";
            } else if (_uid == 1022) {
                packageName = "AID_UNUSED1";
            } else if (_uid == 1023) {
                packageName = "AID_MEDIA_RW";
            } else if (_uid == 1024) {
                packageName = "AID_MTP";
            } else if (_uid == 1025) {
                packageName = "AID_UNUSED2";
            } else if (_uid == 1026) {
                packageName = "AID_DRMRPC";
            } else if (_uid == 1027) {
                packageName = "AID_NFC";
            } else if (_uid == 1028) {
                packageName = "AID_SDCARD_R";
            } else if (_uid == 1029) {
                packageName = "AID_CLAT";
            } else if (_uid == 1030) {
                packageName = "AID_LOOP_RADIO";
            } else if (_uid == 1031) {
                packageName = "AID_MEDIA_DRM";
            } else if (_uid == 1032) {
                packageName = "AID_PACKAGE_INFO";
            } else if (_uid == 1033) {
                packageName = "AID_SDCARD_PICS";
            } else if (_uid == 1034) {
                packageName = "AID_SDCARD_AV";
            } else if (_uid == 1035) {
                packageName = "AID_SDCARD_ALL";
            } else if (_uid == 1036) {
                packageName = "AID_LOGD";
            } else if (_uid == 1037) {
                packageName = "AID_SHARED_RELRO";
            } else if (_uid == 1038) {
                packageName = "AID_JACK";
            } else if (_uid == 5004) {
                packageName = "AID_SEC_CMH";
            } else {
                packageName = "";
            }

            // A fixed uid returns here without consulting its packages; for example, 1000 gives
            // "AID_SYSTEM".
            if (!"".equals(packageName)) {
                return packageName;
            } else {
                packageName = "UID=" + String.valueOf(_uid);
            }

            if (packages != null) {
                // If there are multiple defined in the package, in which case
                // only returns the name of a package.
                String[] packageLabels = new String[packages.length];
                // Labels are written into this copy, so packages keeps the raw names. Only a raw
                // package name is ever returned.
                System.arraycopy(packages, 0, packageLabels, 0, packages.length);

                for (int i = 0; i < packageLabels.length; i++) {
                    ApplicationInfo appInfo;
                    try {
                        // Flag 0 asks for the basic ApplicationInfo without extra metadata.
                        appInfo = pm.getApplicationInfo(packageLabels[i], 0);
                        if (appInfo == null) {
                            Log.i(TAG, "Retrieving null app info for package " + packageLabels[i]);
                            continue;
                        }
                        CharSequence label = appInfo.loadLabel(pm);
                        if (label != null) {
                            packageLabels[i] = label.toString();
                        }
                        // The first package whose app has an icon resource wins and ends the loop.
                        // Packages without an icon leave the earlier name in place.
                        if (appInfo.icon != 0) {
                            packageName = packages[i];
                            Log.i(TAG, "name 0 = " + packageName + " / " + label.toString());
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be found is logged, and the loop moves on to the
                        // next one.
                        Log.i(TAG, "Error while retrieving app info for package " + packages[i], e);
                    }
                }

                // With a single package, that package is the answer whatever the icon loop found;
                // for example, packages ["pkg.a"] always yields "pkg.a".
                if (packages.length == 1) {
                    packageName = packages[0];
                } else {
                    // With several packages sharing the uid, the first one whose shared-user label
                    // text resolves stops the search. It replaces the icon loop's choice only if
                    // its own app has an icon; otherwise the earlier choice stands.
                    for (String pkg : packages) {
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                            if (packageInfo == null) {
                                Log.i(TAG, "Retrieving null package info for package " + pkg);
                                continue;
                            }
                            Log.i(TAG, "packages = " + pkg);
                            if (packageInfo.sharedUserLabel != 0) {
                                // getText loads the shared-user label from the package's own
                                // resources. A null result lets the loop try the next package.
                                CharSequence nm = pm.getText(pkg, packageInfo.sharedUserLabel,
                                        packageInfo.applicationInfo);
                                if (nm != null) {
                                    String name = nm.toString();
                                    if (packageInfo.applicationInfo.icon != 0) {
                                        packageName = pkg;
                                    }
                                    Log.i(TAG, "name = " + name);
                                    break;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.i(TAG, "Error while retrieving package info for package " + pkg, e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches anything thrown during the lookup, including runtime exceptions from the
            // loops, so the method never throws and the log line below always runs.
            e.printStackTrace();
        }

        Log.i(TAG, "returned pkgname = " + packageName);
        return packageName;
    }

    /**
     * Copies every counter from the system record and resolves the display name. The uid taken
     * here decides which later records append will accept.
     */
    public AppDetailUsageReplica(SemBatteryStats.AppDetailUsage usage, Context context) {
        _uid = usage.getUid();
        _powerUsage = usage.getPowerUsage();
        _screenPowerUsage = usage.getScreenPowerUsage();
        _foregroundTime = usage.getForegroundTime();
        _backgroundTime = usage.getBackgroundTime();
        _cpuTime = usage.getCpuTime();
        _wakelockTime = usage.getWakelockTime();
        _mobileDataUsage = usage.getMobileDataUsage();
        _wifiDataUsage = usage.getWifiDataUsage();
        _wakeAlarmCount = usage.getWakeAlarmCount();
        _gpsTime = usage.getGpsTime();
        _audioTime = usage.getAudioTime();
        _mobileRadioActiveTime = usage.getMobileRadioActiveTime();
        _packageName = getDefaultPackageName(context, _uid);
    }

    /**
     * Copy constructor that takes the counters from another replica but resolves the package name
     * again instead of copying it.
     */
    public AppDetailUsageReplica(AppDetailUsageReplica usage, Context context) {
        _uid = usage.get_uid();
        _powerUsage = usage.get_powerUsage();
        _screenPowerUsage = usage.get_screenPowerUsage();
        _foregroundTime = usage.get_foregroundTime();
        _backgroundTime = usage.get_backgroundTime();
        _cpuTime = usage.get_cpuTime();
        _wakelockTime = usage.get_wakelockTime();
        _mobileDataUsage = usage.get_mobileDataUsage();
        _wifiDataUsage = usage.get_wifiDataUsage();
        _wakeAlarmCount = usage.get_wakeAlarmCount();
        _gpsTime = usage.get_gpsTime();
        _audioTime = usage.get_audioTime();
        _mobileRadioActiveTime = usage.get_mobileRadioActiveTime();
        _packageName = getDefaultPackageName(context, _uid);
    }

    /**
     * Adds each counter of a record that has the same uid; a record for any other uid is ignored
     * without notice. Returns this so calls can be chained. For example, a replica at 2.0 power
     * appended with a same-uid record at 1.5 holds 3.5.
     */
    public AppDetailUsageReplica append(SemBatteryStats.AppDetailUsage usage) {
        if (_uid == usage.getUid()) {
            _powerUsage += usage.getPowerUsage();
            _screenPowerUsage += usage.getScreenPowerUsage();
            _foregroundTime += usage.getForegroundTime();
            _backgroundTime += usage.getBackgroundTime();
            _cpuTime += usage.getCpuTime();
            _wakelockTime += usage.getWakelockTime();
            _mobileDataUsage += usage.getMobileDataUsage();
            _wifiDataUsage += usage.getWifiDataUsage();
            _wakeAlarmCount += usage.getWakeAlarmCount();
            _gpsTime += usage.getGpsTime();
            _audioTime += usage.getAudioTime();
            _mobileRadioActiveTime += usage.getMobileRadioActiveTime();
        }
        return this;
    }

    public int get_uid() {
        return _uid;
    }

    public double get_powerUsage() {
        return _powerUsage;
    }

    public double get_screenPowerUsage() {
        return _screenPowerUsage;
    }

    public long get_foregroundTime() {
        return _foregroundTime;
    }

    public long get_backgroundTime() {
        return _backgroundTime;
    }

    public long get_cpuTime() {
        return _cpuTime;
    }

    public long get_wakelockTime() {
        return _wakelockTime;
    }

    public long get_mobileDataUsage() {
        return _mobileDataUsage;
    }

    public long get_wifiDataUsage() {
        return _wifiDataUsage;
    }

    public int get_wakeAlarmCount() {
        return _wakeAlarmCount;
    }

    public long get_gpsTime() {
        return _gpsTime;
    }

    public long get_audioTime() {
        return _audioTime;
    }

    public long get_mobileRadioActiveTime() {
        return _mobileRadioActiveTime;
    }

    /**
     * Exports only uid, power, foreground and background time and package name; the other counters
     * are left out. Power is rounded to two places with a dot in every locale, e.g. 3.14159
     * becomes "3.14".
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", this._uid);
            jsonObj.put("power", String.format(Locale.US, "%.2f", this._powerUsage));
            jsonObj.put("foregroundTime", this._foregroundTime);
            jsonObj.put("backgroundTime", this._backgroundTime);
            jsonObj.put("packageName", this._packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Gives the same text as the JSON export, so it carries only the five exported fields.
     */
    @Override
    public String toString() {
        return this.toJSONObject().toString();
    }
}
