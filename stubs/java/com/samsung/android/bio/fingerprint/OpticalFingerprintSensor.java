/*
 * Stand-in for the optical fingerprint sensor under the display and its vendor HAL, behind
 * FingerprintManager's vendor members (stubs/VendorFramework.java). Its state is public so that a
 * test can set it: the sensor type, where it sits on the display, and what it measures through the
 * calibration jig (signal and noise of the flesh target, flatness of the chart), and whether its
 * store takes the calibration data.
 */
package com.samsung.android.bio.fingerprint;

import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Binder;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class OpticalFingerprintSensor {
    public static final int REQUEST_EGIS_CALIBRATION = 23;
    public static final int REQUEST_GOODIX_CALIBRATION = 31;
    public static final int REQUEST_GET_BRIGHTNESS = 32;
    public static final int REQUEST_OPTICAL_CALIBRATION = 1016;
    public static final int REQUEST_TA_VERSION = 0x2710;
    public static final int REQUEST_TA_UPDATE = 0x2711;
    /** EGIS chart step and Goodix 3D chart step: the ones that return the measurement report. */
    private static final int EGIS_CHART = 1007;
    private static final int GOODIX_CHART = 14;
    private static final int GOODIX_SAVE_DATA = 17;

    /** 1 touch, 2 optical under the display. */
    public static int sensorType = 2;
    /** The sensor's place on the display, in pixels. */
    public static Rect sensorArea = new Rect(620, 1900, 780, 2060);
    /** Measured through the jig. A signal of 0 means the jig is not over the sensor. */
    public static float signal = 152f;
    public static float noise = 18f;
    /** Brightness of the light source, high and low, in nits. */
    public static String brightnessList = "600,100";
    public static String trustAppVersion = "GW9_TA_1.0";
    /** False when the sensor's store refuses the calibration data. */
    public static boolean saves = true;

    /** The light source (1016) and the mask over the sensor. */
    public static int lightSource;
    public static IBinder maskToken;

    /**
     * Returns 0 or more on success and -1 on failure. A report is written into out as text ending
     * in a 0 byte, and its length with that byte is returned.
     */
    public static int request(int cmd, byte[] in, byte[] out, int param,
                              FingerprintManager.SemRequestCallback callback) {
        switch (cmd) {
            case REQUEST_EGIS_CALIBRATION:
                return param == EGIS_CHART ? report(out) : 0;
            case REQUEST_GOODIX_CALIBRATION:
                if (param == GOODIX_SAVE_DATA && !saves) {
                    return -1;
                }
                return param == GOODIX_CHART ? report(out) : 0;
            case REQUEST_GET_BRIGHTNESS:
                return write(out, brightnessList, false);
            case REQUEST_OPTICAL_CALIBRATION:
                lightSource = param;
                return 0;
            case REQUEST_TA_VERSION:
                return write(out, trustAppVersion, false);
            case REQUEST_TA_UPDATE:
                if (callback != null) {
                    callback.onRequested(in == null ? -1 : 100);
                }
                return in == null ? -1 : 0;
            default:
                return -1;
        }
    }

    /**
     * "Result," then name, min, max, value for each item.
     */
    private static int report(byte[] out) {
        float snr = noise <= 0 ? 0f : signal / noise;
        String text = String.format(Locale.US, "Result,Signal,30,9999,%.1f,Noise,0,55,%.1f,SNR,0.55,9999,%.1f",
                signal, noise, snr);
        return write(out, text, true);
    }

    private static int write(byte[] out, String text, boolean terminated) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        int length = bytes.length + (terminated ? 1 : 0);
        if (out == null || out.length < length) {
            return -1;
        }
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        if (terminated) {
            out[bytes.length] = 0;
        }
        return length;
    }

    public static IBinder addMaskView() {
        maskToken = new Binder();
        return maskToken;
    }

    public static void removeMaskView(IBinder token) {
        if (token == maskToken) {
            maskToken = null;
        }
    }

    public static Rect getSensorArea() {
        return new Rect(sensorArea);
    }

    public static String getSensorInfo() {
        return "type=" + sensorType + ",area=" + sensorArea.toShortString();
    }
}
