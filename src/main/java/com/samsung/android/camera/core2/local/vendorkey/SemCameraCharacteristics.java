/*
 * Declares typed keys for vendor camera characteristics, plus a static helper that reads one of
 * them from a CameraCharacteristics object without letting failures escape. Each Key pairs a
 * metadata name string with its value type. get() passes that key to CameraCharacteristics.get()
 * and turns null arguments or a thrown exception into a logged error and a null result. Callers
 * pick a constant here, call get() with the characteristics of their camera, and must treat null
 * as not available. The class extends SemCameraMetadata, so the int constants declared there can
 * also be reached through this class name.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraCharacteristics.Key;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.utils.TypeReference;
import android.util.Log;
import android.util.Range;
import android.util.Size;

/**
 * Final, with only static members and no instance fields, so it is used through its class name and
 * keeps no state between calls.
 */
public final class SemCameraCharacteristics extends SemCameraMetadata {

    private static final String TAG = "SemCameraCharacteristics";

    /**
     * Each key is matched against the device metadata by its string name, not by the Java field
     * name. A name the device does not publish makes get() return null, so the string must stay
     * exactly as spelled.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_AE_AVAILABLE_MODES =
            new Key<>("samsung.android.control.aeAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_AF_AVAILABLE_MODES =
            new Key<>("samsung.android.control.afAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_AVAILABLE_BURST_SHOT_FPS =
            new Key<>("samsung.android.control.availableBurstShotFps", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_AVAILABLE_EFFECTS =
            new Key<>("samsung.android.control.availableEffects", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_AVAILABLE_FEATURES =
            new Key<>("samsung.android.control.availableFeatures", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_AWB_AVAILABLE_MODES =
            new Key<>("samsung.android.control.awbAvailableModes", int[].class);

    /**
     * A Class literal cannot carry type arguments, so generic value types such as Range<Integer>
     * are given through an anonymous TypeReference subclass. The empty braces create that
     * subclass, whose generic superclass keeps Range<Integer> at runtime.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> CONTROL_COLOR_TEMPERATURE_RANGE =
            new Key<>("samsung.android.control.colorTemperatureRange", new TypeReference<Range<Integer>>() {
            });

    /**
     * Range<Integer>[].class is not valid Java, so the array-of-ranges type is also captured with
     * TypeReference.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>[]> CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES =
            new Key<>("samsung.android.control.effectAeAvailableTargetFpsRanges", new TypeReference<Range<Integer>[]>() {
            });

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_LIVE_HDR_AVAILABLE_MODES =
            new Key<>("samsung.android.control.liveHdrAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> CONTROL_LIVE_HDR_LEVEL_RANGE =
            new Key<>("samsung.android.control.liveHdrLevelRange", new TypeReference<Range<Integer>>() {
            });

    /**
     * The lookup uses the string, which ends in meteringAvailableMode (singular), while the field
     * name is plural.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_METERING_AVAILABLE_MODES =
            new Key<>("samsung.android.control.meteringAvailableMode", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> CONTROL_MULTI_AF_AVAILABLE_MODES =
            new Key<>("samsung.android.control.multiAfAvailableModes", int[].class);

    /**
     * Built from boolean.class, but get() still returns null rather than false when the value is
     * missing or the read fails. Unboxing the result straight into a boolean would then throw
     * NullPointerException.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Boolean> CONTROL_PAF_AVAILABLE =
            new Key<>("samsung.android.control.pafAvailableMode", boolean.class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> CONTROL_WB_LEVEL_RANGE =
            new Key<>("samsung.android.control.wbLevelRange", new TypeReference<Range<Integer>>() {
            });

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS =
            new Key<>("samsung.android.depth.availableDepthStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES =
            new Key<>("samsung.android.jpeg.availableThumbnailSizes", Size[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> LED_CURRENT_RANGE =
            new Key<>("samsung.android.led.currentRange", new TypeReference<Range<Integer>>() {
            });

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> LED_MAX_TIME_RANGE =
            new Key<>("samsung.android.led.maxTimeRange", new TypeReference<Range<Integer>>() {
            });

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Long>> LED_PULSE_DELAY_RANGE =
            new Key<>("samsung.android.led.pulseDelayRange", new TypeReference<Range<Long>>() {
            });

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Long>> LED_PULSE_WIDTH_RANGE =
            new Key<>("samsung.android.led.pulseWidthRange", new TypeReference<Range<Long>>() {
            });

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES =
            new Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationMode", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<float[]> LENS_INFO_HORIZONTAL_VIEW_ANGLES =
            new Key<>("samsung.android.lens.info.horizontalViewAngles", float[].class);

    /**
     * Built from float.class, so the value comes back boxed as a Float and may be null.
     */
    @PublicKey
    @SamsungVendorKey
    public static final Key<Float> LENS_INFO_VERTICAL_VIEW_ANGLE =
            new Key<>("samsung.android.lens.info.verticalViewAngle", float.class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS =
            new Key<>("samsung.android.scaler.availableHighSpeedVideoConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_AVAILABLE_IRIS_STREAM_CONFIGURATIONS =
            new Key<>("samsung.android.scaler.availableIrisStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS =
            new Key<>("samsung.android.scaler.availablePictureStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS =
            new Key<>("samsung.android.scaler.availablePreviewStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS =
            new Key<>("samsung.android.scaler.availableThumbnailStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_AVAILABLE_VIDEO_CONFIGURATIONS =
            new Key<>("samsung.android.scaler.availableVideoConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<int[]> SCALER_FLIP_AVAILABLE_MODES =
            new Key<>("samsung.android.scaler.flipAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final Key<Range<Integer>> SENSOR_GAIN_RANGE =
            new Key<>("samsung.android.sensor.gainRange", new TypeReference<Range<Integer>>() {
            });

    /**
     * T comes from the key, so get(chars, LENS_INFO_VERTICAL_VIEW_ANGLE) yields a Float with no
     * cast. Returns null for a null chars, a null key, or any Exception from the lookup.
     * CameraCharacteristics.get itself also gives null for a key the device lacks, so null means
     * unknown rather than one specific error.
     */
    public static <T> T get(CameraCharacteristics cameraCharacteristics, Key<T> key) {
        // Starts as null and is overwritten only by a successful lookup, so both early returns and
        // the catch path return null.
        T defaultValue = null;
        String keyName;

        // Null arguments are logged and answered with null instead of thrown, so callers need no
        // try block around this method.
        if (cameraCharacteristics == null) {
            Log.e(TAG, "IllegalArgumentException - cameraCharacteristics must not be null");
            return defaultValue;
        }

        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return defaultValue;
        }

        // Catching Exception means any runtime failure in the read, whatever its type, ends as a
        // logged null; Errors are not caught.
        try {
            defaultValue = cameraCharacteristics.get(key);
        } catch (Exception e) {
            keyName = key.toString();
            Log.e(TAG, "UnsupportedOperationException - " + keyName + " is not supported");
        }
        return defaultValue;
    }

}
