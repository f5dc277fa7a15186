/*
 * Declares the vendor capture-request keys, each a CaptureRequest.Key built from a dotted tag name
 * and a value class, and offers get and set helpers that read and write them on a
 * CaptureRequest.Builder. Neither helper throws to its caller. A null builder or key is logged and
 * ignored, and any exception from the builder is logged and swallowed, so get returns null and set
 * simply returns. A null from get therefore does not tell an unset entry apart from a bad argument
 * or a rejected key; only the log shows which happened.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureRequest.Key;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;

/**
 * [Samsung-specific extension]
 * Keys for CaptureRequest
 */
public final class SemCaptureRequest extends SemCameraMetadata {
    /**
     * Log tag used by every error message that get and set write.
     */
    private final static String TAG = "SemCaptureRequest";

    // vendor tags
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new Key<>("samsung.android.control.beautyFaceRetouchLevel", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new Key<>("samsung.android.control.bokehBlurStrength", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BURST_SHOT_FPS =
            new Key<>("samsung.android.control.burstShotFps", int.class);

    /**
     * Integer-valued keys are declared with the primitive int.class as the value class, while the
     * generic type is the boxed Integer, so callers pass and receive Integer objects.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_CAPTURE_HINT =
            new Key<>("samsung.android.control.captureHint", int.class);


    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new Key<>("samsung.android.control.colorTemperature", int.class);

    /**
     * Boolean-valued key: the value class is boolean.class but callers work with Boolean, and get
     * returns null rather than false when nothing is set.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
            new Key<>("samsung.android.control.dualCameraDisable", boolean.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new Key<>("samsung.android.control.lightConditionEnableMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIVE_HDR_LEVEL =
            new Key<>("samsung.android.control.liveHdrLevel", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIVE_HDR_MODE =
            new Key<>("samsung.android.control.liveHdrMode", int.class);
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_METERING_MODE =
            new Key<>("samsung.android.control.meteringMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_MULTI_AF_MODE =
            new Key<>("samsung.android.control.multiAfMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_PAF_MODE =
            new Key<>("samsung.android.control.pafMode", int.class);
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new Key<Integer>("samsung.android.control.recordingMotionSpeedMode", int.class);

    /**
     * Long-valued key, so the compiler requires a long argument to set, such as 5L; a plain int
     * literal like 5 would not match Key<Long>.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new Key<Long>("samsung.android.control.requestBuildNumber", long.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SHOOTING_MODE =
            new Key<>("samsung.android.control.shootingMode", int.class);


    /**
     * Array-valued key: the whole MeteringRectangle[] is set and read as one value, never element
     * by element.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            new Key<MeteringRectangle[]>("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new Key<>("samsung.android.control.superSlowMotionMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new Key<>("samsung.android.control.superSlowMotionTrigger", int.class);


    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_TRANSIENT_ACTION =
            new Key<>("samsung.android.control.transientAction", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_WB_LEVEL =
            new Key<>("samsung.android.control.wbLevel", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_ZOOM_IN_OUT_PHOTO =
            new Key<>("samsung.android.control.zoomInOutPhoto", int.class);

    /**
     * LED_CURRENT and LED_MAX_TIME take Integer while the pulse keys below take Long; the generic
     * T of set makes the compiler enforce the matching box type.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LED_CURRENT =
            new Key<>("samsung.android.led.current", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LED_MAX_TIME =
            new Key<>("samsung.android.led.maxTime", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Long> LED_PULSE_DELAY =
            new Key<>("samsung.android.led.pulseDelay", long.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Long> LED_PULSE_WIDTH =
            new Key<>("samsung.android.led.pulseWidth", long.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LENS_FOCUS_LENS_POS =
            new Key<>("samsung.android.lens.focusLensPos", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new Key<>("samsung.android.lens.focusLensPosStall", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new Key<>("samsung.android.lens.opticalStabilizationOperationMode", int.class);


    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> SCALER_FLIP_MODE =
            new Key<>("samsung.android.scaler.flipMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> SENSOR_GAIN =
            new Key<>("samsung.android.sensor.gain", int.class);

    /**
     * <p>Samsung specific get CaptureRequest.Key value</p>
     *
     * @param request The request to query.
     * @param key The entry to get.
     * @return The entry value if supported, null otherwise
     */
    public static <T> T get(CaptureRequest.Builder request, Key<T> key) {

        // A null builder is reported only in the log and null is returned instead of throwing, so
        // the message wording names an exception that is never raised.
        if (request == null) {
            Log.e(TAG, "IllegalArgumentException - builder must not be null");
            return null;
        }

        // A null key is handled the same way as a null builder: logged, with null returned.
        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        }

        // Starts as null so that a failed read falls through to the same null return as an unset
        // entry.
        T value = null;
        // Every exception from the builder's get is caught, whatever its type; the log text always
        // says UnsupportedOperationException and includes the key's string form.
        try {
            value = request.get(key);
        } catch (Exception e) {
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }
        return value;
    }

    /**
     * <p>Samsung specific set CaptureRequest.Key value</p>
     *
     * @param request The request to modify.
     * @param key  The key to set.
     *
     * @see CaptureRequest
     */
    public static <T> void set(CaptureRequest.Builder request, Key<T> key, T value) {

        // A null builder makes set a logged no-op, and the caller gets no return value or
        // exception to detect it.
        if (request == null) {
            Log.e(TAG, "IllegalArgumentException - builder must not be null");
            return;
        }

        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return;
        }

        // The value is forwarded without checks, null included; any exception from the builder is
        // logged and dropped, so set returns normally whether or not the write took effect.
        try {
            request.set(key, value);
        } catch (Exception e) {
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }

        return;
    }
}
