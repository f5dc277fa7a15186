/*
 * Holds one battery usage period: start and end times, time on battery with and without the screen
 * on, usage percentages and power figures. The period can be rendered as a JSON object or as that
 * object's string form. The long fields are written as JSON numbers. The double fields are written
 * as strings with two decimals.
 */
package com.samsung.android.app.repaircal.control;

import org.json.JSONObject;

import java.util.Locale;

public class PeriodBatteryUsageData {
    public long startTime;
    public long endTime;
    public long timeOnBattery;
    public long timeOnBatteryScreenOff;
    public double totalBatteryUsagePercent;
    public double totalBatteryUsagePercentScreenOff;
    public double totalPower;
    public double screenPower;

    private static String TAG = PeriodBatteryUsageData.class.getSimpleName();

    /**
     * Stores the arguments unchanged. The fields stay public and mutable afterwards.
     */
    public PeriodBatteryUsageData(long start, long end, long onBattery, long onBatteryScreenOff,
                                  double totalBatteryPercent, double totalBatteryPercentScreenOff,
                                  double totalPower, double screenPower) {
        startTime = start;
        endTime = end;
        timeOnBattery = onBattery;
        timeOnBatteryScreenOff = onBatteryScreenOff;
        totalBatteryUsagePercent = totalBatteryPercent;
        totalBatteryUsagePercentScreenOff = totalBatteryPercentScreenOff;
        this.totalPower = totalPower;
        this.screenPower = screenPower;
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
            jo.put("timeOnBattery", timeOnBattery);
            jo.put("timeOnBatteryScreenOff", timeOnBatteryScreenOff);
            // Locale.US keeps the decimal separator a dot whatever the device locale is, so
            // 3.14159 always becomes "3.14". The value is stored as a string, not as a JSON
            // number.
            jo.put("totalBatteryUsagePercent", String.format(Locale.US, "%.2f", totalBatteryUsagePercent));
            jo.put("totalBatteryUsagePercentScreenOff", String.format(Locale.US, "%.2f", totalBatteryUsagePercentScreenOff));
            jo.put("totalPower", String.format(Locale.US, "%.2f", totalPower));
            jo.put("screenPower", String.format(Locale.US, "%.2f", screenPower));

        } catch (Exception e) {
            // If a put fails, the exception is only printed, and the object is returned with the
            // keys added before the failure.
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    public String toString() {
        // Builds a new JSON object on each call, so the text always reflects the current field
        // values.
        return toJSONObject().toString();
    }
}
