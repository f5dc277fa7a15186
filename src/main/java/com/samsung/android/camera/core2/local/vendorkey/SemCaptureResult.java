/*
 * Declares the vendor capture-result keys, each a CaptureResult.Key built from a dotted tag name
 * and a value class, and offers a single get helper that reads them from a CaptureResult. Many
 * constants reuse the tag names of SemCaptureRequest's constants. For example, both
 * CONTROL_WB_LEVEL constants use samsung.android.control.wbLevel, so the request-side and
 * result-side value for one setting share a name. Others appear only here, such as the
 * depth-of-field arrays, the state values, the luminances and the JPEG data. As with the request
 * helper, get logs and returns null on a null result, a null key or any exception, so null alone
 * does not show why nothing came back.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.CaptureResult.Key;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;

/**
 * [Samsung-specific extension]
 * Keys for CaptureResult
 */
public final class SemCaptureResult extends SemCameraMetadata {
    /**
     * Log tag used by every error message that get writes.
     */
    private final static String TAG = "SemCaptureResult";

/**
 * The int[] keys are read as one whole array; this class puts no rule on their length or slot
 * meaning, so get may return an array of any size, or null.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<int[]> CONTROL_DOF_MULTI_DATA =
            new Key<int[]>("samsung.android.control.dofMultiData", int[].class);

@PublicKey
    @SamsungVendorKey
    public final static Key<int[]> CONTROL_DOF_MULTI_INFO =
            new Key<int[]>("samsung.android.control.dofMultiInfo", int[].class);

@PublicKey
    @SamsungVendorKey
    public final static Key<int[]> CONTROL_DOF_SINGLE_DATA =
            new Key<int[]>("samsung.android.control.dofSingleData", int[].class);

    /**
     * Result-only int[] key with no request-side counterpart among the shown constants.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<int[]> SENSOR_MULTILUMINANCES =
            new Key<int[]>("samsung.android.sensor.multiLuminances", int[].class);


/**
 * This has the same tag name as SemCaptureRequest.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL but is a
 * separate CaptureResult.Key, and get here accepts only CaptureResult.Key, so the compiler rejects
 * the request constant.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
new Key<Integer>("samsung.android.control.beautyFaceRetouchLevel", int.class);

/**
 * Result-only key: no SemCaptureRequest constant uses this tag name.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BEAUTY_SCENE_INDEX =
            new Key<>("samsung.android.control.beautySceneIndex", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
new Key<Integer>("samsung.android.control.bokehBlurStrength", int.class);

/**
 * Result-only key reporting a state value; nothing in the request keys sets it.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BOKEH_STATE =
            new Key<>("samsung.android.control.bokehState", int.class);

    /**
     * Result-only Integer key; like every Integer key here, get returns null when the result lacks
     * it.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BRIGHTNESS_VALUE =
            new Key<>("samsung.android.control.brightnessValue", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_BURST_SHOT_FPS =
new Key<Integer>("samsung.android.control.burstShotFps", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_CAPTURE_HINT =
new Key<Integer>("samsung.android.control.captureHint", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_COLOR_TEMPERATURE =
new Key<Integer>("samsung.android.control.colorTemperature", int.class);

/**
 * Boolean key: get may return null, so writing boolean b = get(result,
 * CONTROL_DUAL_CAMERA_DISABLE) throws NullPointerException on unboxing when the entry is absent.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
new Key<Boolean>("samsung.android.control.dualCameraDisable", boolean.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_EV_COMPENSATION_VALUE =
new Key<Integer>("samsung.android.control.evCompensationValue", int.class);

/**
 * Result-only key with no request-side constant.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_FACTORY_DRAM_TEST_STATE =
            new Key<>("samsung.android.control.factoryDramTestState", int.class);


/**
 * Result-only Boolean key, subject to the same null-unboxing rule as CONTROL_DUAL_CAMERA_DISABLE.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Boolean> CONTROL_LENS_DIRTY_DETECT =
            new Key<>("samsung.android.control.lensDirtyDetect", boolean.class);


@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIGHT_CONDITION =
new Key<Integer>("samsung.android.control.lightCondition", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new Key<>("samsung.android.control.lightConditionEnableMode", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIVE_HDR_LEVEL =
new Key<Integer>("samsung.android.control.liveHdrLevel", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIVE_HDR_MODE =
new Key<Integer>("samsung.android.control.liveHdrMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_LIVE_HDR_STATE =
            new Key<>("samsung.android.control.liveHdrState", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_METERING_MODE =
new Key<Integer>("samsung.android.control.meteringMode", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_MULTI_AF_MODE =
new Key<Integer>("samsung.android.control.multiAfMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_OBJECT_TRACKING_STATE =
            new Key<>("samsung.android.control.objectTrackingState", int.class);


    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_PAF_MODE =
            new Key<Integer>("samsung.android.control.pafMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new Key<Integer>("samsung.android.control.recordingMotionSpeedMode", int.class);

    /**
     * Long-typed, matching the request key of the same tag; storing the value in an int needs an
     * explicit narrowing cast.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new Key<Long>("samsung.android.control.requestBuildNumber", long.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SHOOTING_MODE =
new Key<Integer>("samsung.android.control.shootingMode", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Boolean> CONTROL_SHUTTER_NOTIFICATION =
            new Key<>("samsung.android.control.shutterNotification", boolean.class);


/**
 * The whole MeteringRectangle[] comes back as one array, or null if absent.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
new Key<MeteringRectangle[]>("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new Key<>("samsung.android.control.superSlowMotionMode", int.class);

/**
 * Result-only state key, read alongside the request-side super slow motion mode and trigger keys
 * that share this tag prefix.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SUPER_SLOW_MOTION_STATE =
            new Key<>("samsung.android.control.superSlowMotionState", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
new Key<Integer>("samsung.android.control.superSlowMotionTrigger", int.class);


    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_TOUCH_AE_STATE =
            new Key<>("samsung.android.control.touchAeState", int.class);


@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_TRANSIENT_ACTION =
            new Key<Integer>("samsung.android.control.transientAction", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_WB_LEVEL =
            new Key<>("samsung.android.control.wbLevel", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> CONTROL_ZOOM_IN_OUT_PHOTO =
new Key<Integer>("samsung.android.control.zoomInOutPhoto", int.class);

/**
 * The value comes back as a raw byte array that this class does not parse.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP4 =
            new Key<>("samsung.android.jpeg.imageDebugInfoApp4", byte[].class);

@PublicKey
    @SamsungVendorKey
    public final static Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP5 =
                                    new Key<>("samsung.android.jpeg.imageDebugInfoApp5", byte[].class);

/**
 * The only String-valued key in this class.
 */
@PublicKey
    @SamsungVendorKey
    public final static Key<String> JPEG_IMAGE_UNIQUE_ID =
            new Key<>("samsung.android.jpeg.imageUniqueId", String.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LED_CURRENT =
            new Key<Integer>("samsung.android.led.current", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LED_MAX_TIME =
            new Key<Integer>("samsung.android.led.maxTime", int.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Long> LED_PULSE_DELAY =
            new Key<Long>("samsung.android.led.pulseDelay", long.class);

    @PublicKey
    @SamsungVendorKey
    public final static Key<Long> LED_PULSE_WIDTH =
new Key<Long>("samsung.android.led.pulseWidth", long.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LENS_FOCUS_LENS_POS =
new Key<Integer>("samsung.android.lens.focusLensPos", int.class);

@PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new Key<>("samsung.android.lens.focusLensPosStall", int.class);

    /**
     * An int[] key whose tag sits one level deeper, under lens.info, than the other lens keys.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<int[]> LENS_INFO_CURRENT_INFO =
            new Key<int[]>("samsung.android.lens.info.currentInfo", int[].class);

    /**
     * Integer key under the same lens.info prefix; it has no request-side counterpart.
     */
    @PublicKey
    @SamsungVendorKey
    public final static Key<Integer> LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM =
            new Key<>("samsung.android.lens.info.focalLengthIn35mmFilm", int.class);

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
            new Key<Integer>("samsung.android.sensor.gain", int.class);

    /**
     * <p>Samsung specific get CaptureResult.Key value</p>
     *
     * @param result The result to query.
     * @param key The entry to get.
     * @return The entry value if supported, null otherwise
     */
    public static <T> T get(CaptureResult result, Key<T> key) {

        // A null result is logged and null returned instead of throwing.
        if (result == null) {
            Log.e(TAG, "IllegalArgumentException - captureResult must not be null");
            return null;
        }

        // A null key is logged and null returned, the same as a null result.
        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        }

        // Starts as null so that a failed read yields the same null as an absent entry.
        T value = null;
        try {
            // Every exception from the result's get is caught whatever its type, and the log
            // always names UnsupportedOperationException together with the key.
            value = result.get(key);
        } catch (Exception e) {
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }
        return value;
    }
}
