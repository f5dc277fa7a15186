/*
 * Stand-in for the vendor's battery statistics: one app's usage, as the battery service reports
 * it.
 */
package com.samsung.android.sdhms;

public class SemBatteryStats {

    public static class AppDetailUsage {
        private int uid;
        private double powerUsage;
        private double screenPowerUsage;
        private long foregroundTime;
        private long backgroundTime;
        private long cpuTime;
        private long wakelockTime;
        private long mobileDataUsage;
        private long wifiDataUsage;
        private int wakeAlarmCount;
        private long gpsTime;
        private long audioTime;
        private long mobileRadioActiveTime;

        public int getUid() { return uid; }
        public double getPowerUsage() { return powerUsage; }
        public double getScreenPowerUsage() { return screenPowerUsage; }
        public long getForegroundTime() { return foregroundTime; }
        public long getBackgroundTime() { return backgroundTime; }
        public long getCpuTime() { return cpuTime; }
        public long getWakelockTime() { return wakelockTime; }
        public long getMobileDataUsage() { return mobileDataUsage; }
        public long getWifiDataUsage() { return wifiDataUsage; }
        public int getWakeAlarmCount() { return wakeAlarmCount; }
        public long getGpsTime() { return gpsTime; }
        public long getAudioTime() { return audioTime; }
        public long getMobileRadioActiveTime() { return mobileRadioActiveTime; }
    }
}
