/*
 * Holds the integer values used with the vendor camera keys: mode, state, trigger and capability
 * codes grouped by name prefix. The class is abstract and has no methods or instance fields, so it
 * only serves as a shared store of constants that SemCameraCharacteristics inherits. Values are
 * compared as plain ints, for example against elements of the int[] arrays returned for keys such
 * as CONTROL_AVAILABLE_FEATURES or SCALER_FLIP_AVAILABLE_MODES. They are static final ints with
 * literal values, so they are inlined into calling code, and changing one here requires
 * recompiling every class that uses it.
 */
package com.samsung.android.camera.core2.local.vendorkey;

/**
 * Abstract, so it cannot be instantiated itself; its constants are read through this name or
 * through a subclass.
 */
public abstract class SemCameraMetadata {

    /**
     * SUCCESS is 0 and every listed error is nonzero, so comparing with 0 separates success from
     * all of them. The error values are spaced by tens: 11 and 12 share the 10s, 21 sits in the
     * 20s and 31 in the 30s.
     */
    public static final int CONTROL_BOKEH_STATE_SUCCESS = 0;
    public static final int CONTROL_BOKEH_STATE_ERROR_INVALID_DEPTH = 1;
    public static final int CONTROL_BOKEH_STATE_ERROR_DISTANCE_TOO_FAR = 11;
    public static final int CONTROL_BOKEH_STATE_ERROR_DISTANCE_TOO_CLOSE = 12;
    public static final int CONTROL_BOKEH_STATE_ERROR_LENS_PARTIALLY_COVERED = 21;
    public static final int CONTROL_BOKEH_STATE_ERROR_LOW_LIGHT_CONDITION = 31;

    /**
     * Shooting modes run contiguously from 1 to 23 with no entry for 0, so a value of 0 matches
     * none of them.
     */
    public static final int CONTROL_SHOOTING_MODE_AUTO = 1;
    public static final int CONTROL_SHOOTING_MODE_BEAUTY = 2;
    public static final int CONTROL_SHOOTING_MODE_VIDEO = 3;
    public static final int CONTROL_SHOOTING_MODE_PANORAMA = 4;
    public static final int CONTROL_SHOOTING_MODE_PRO = 5;
    public static final int CONTROL_SHOOTING_MODE_SELECTIVE_FOCUS = 6;
    public static final int CONTROL_SHOOTING_MODE_HDR = 7;
    public static final int CONTROL_SHOOTING_MODE_NIGHT = 8;
    public static final int CONTROL_SHOOTING_MODE_FOOD = 9;
    public static final int CONTROL_SHOOTING_MODE_DUAL_PIP = 10;
    public static final int CONTROL_SHOOTING_MODE_ANTIFOG = 11;
    public static final int CONTROL_SHOOTING_MODE_WIDE_SELFIE = 12;
    public static final int CONTROL_SHOOTING_MODE_SLOW_MOTION = 13;
    public static final int CONTROL_SHOOTING_MODE_INTERACTIVE = 14;
    public static final int CONTROL_SHOOTING_MODE_SPORTS = 15;
    public static final int CONTROL_SHOOTING_MODE_HYPER_MOTION = 16;
    public static final int CONTROL_SHOOTING_MODE_ANIMATED_GIF = 17;
    public static final int CONTROL_SHOOTING_MODE_COLOR_IRIS = 18;
    public static final int CONTROL_SHOOTING_MODE_AQUA_SCENE = 19;
    public static final int CONTROL_SHOOTING_MODE_SUPER_SLOW_MOTION = 20;
    public static final int CONTROL_SHOOTING_MODE_LIVE_FOCUS = 21;
    public static final int CONTROL_SHOOTING_MODE_FACE_LOCK = 22;
    public static final int CONTROL_SHOOTING_MODE_MULTI_BIOMETRIC = 23;

    /**
     * Capture hints jump from 2 to 100: NONE, BURST and ANIMATED_GIF are 0 to 2, while the two
     * FACTORY hints are 100 and 101.
     */
    public static final int CONTROL_CAPTURE_HINT_NONE = 0;
    public static final int CONTROL_CAPTURE_HINT_BURST = 1;
    public static final int CONTROL_CAPTURE_HINT_ANIMATED_GIF = 2;
    public static final int CONTROL_CAPTURE_HINT_FACTORY_MAIN = 100;
    public static final int CONTROL_CAPTURE_HINT_FACTORY_SECONDARY = 101;

    /**
     * Feature codes 0 to 7 are contiguous, and FACTORY_DRAM_TEST alone sits at 100, so an array
     * indexed by these values would need 101 slots. Testing membership in the int[] read for
     * CONTROL_AVAILABLE_FEATURES avoids that.
     */
    public static final int CONTROL_AVAILABLE_FEATURE_LLS_CAPTURE = 0;
    public static final int CONTROL_AVAILABLE_FEATURE_SHUTTER_NOTIFICATION = 1;
    public static final int CONTROL_AVAILABLE_FEATURE_SUPER_SLOW_MOTION = 2;
    public static final int CONTROL_AVAILABLE_FEATURE_DUAL_ZOOM = 3;
    public static final int CONTROL_AVAILABLE_FEATURE_BOKEH = 4;
    public static final int CONTROL_AVAILABLE_FEATURE_ZOOM_IN_OUT_PHOTO = 5;
    public static final int CONTROL_AVAILABLE_FEATURE_VIDEO_BEAUTY_FACE = 6;
    public static final int CONTROL_AVAILABLE_FEATURE_BEAUTY_FACE = 7;
    public static final int CONTROL_AVAILABLE_FEATURE_FACTORY_DRAM_TEST = 100;

    public static final int CONTROL_SUPER_SLOW_MOTION_TRIGGER_IDLE = 0;
    public static final int CONTROL_SUPER_SLOW_MOTION_TRIGGER_START = 1;

    public static final int CONTROL_SUPER_SLOW_MOTION_STATE_UNDEFINED = 0;
    public static final int CONTROL_SUPER_SLOW_MOTION_STATE_READY = 1;
    public static final int CONTROL_SUPER_SLOW_MOTION_STATE_OPERATING = 2;

    public static final int CONTROL_SUPER_SLOW_MOTION_MODE_MANUAL = 0;
    public static final int CONTROL_SUPER_SLOW_MOTION_MODE_AUTO_DETECT = 1;

    public static final int CONTROL_ZOOM_IN_OUT_PHOTO_OFF = 0;
    public static final int CONTROL_ZOOM_IN_OUT_PHOTO_ON = 1;

    /**
     * Light conditions are grouped by the high hex digit. value >> 4 is 0 for HIGH, 1 for LOW,
     * SIS_LOW and LLS_LOW (0x10 to 0x12), and 2 for FLASH, LLS_FLASH and OIS (0x20 to 0x22). For
     * example, 0x21 >> 4 = 2.
     */
    public static final int CONTROL_LIGHT_CONDITION_HIGH = 0x00;
    public static final int CONTROL_LIGHT_CONDITION_LOW = 0x10;
    public static final int CONTROL_LIGHT_CONDITION_SIS_LOW = 0x11;
    public static final int CONTROL_LIGHT_CONDITION_LLS_LOW = 0x12;
    public static final int CONTROL_LIGHT_CONDITION_FLASH = 0x20;
    public static final int CONTROL_LIGHT_CONDITION_LLS_FLASH = 0x21;
    public static final int CONTROL_LIGHT_CONDITION_OIS = 0x22;

    public static final int CONTROL_TOUCH_AE_STATE_SEARCHING = 0;
    public static final int CONTROL_TOUCH_AE_STATE_DONE = 1;
    public static final int CONTROL_TOUCH_AE_STATE_BV_CHANGED = 2;

    public static final int CONTROL_LIGHT_CONDITION_ENABLE_MODE_SIMPLE = 0;
    public static final int CONTROL_LIGHT_CONDITION_ENABLE_MODE_FULL = 1;

    public static final int CONTROL_TRANSIENT_ACTION_OFF = 0;
    public static final int CONTROL_TRANSIENT_ACTION_ZOOMING = 1;
    public static final int CONTROL_TRANSIENT_ACTION_MANUAL_FOCUSING = 2;

    public static final int CONTROL_PAF_MODE_OFF = 0;
    public static final int CONTROL_PAF_MODE_ON = 1;

    /**
     * The AWB, AE, AF and effect mode constants in this group all use values from 101 upward (AE
     * and AF each run 101 to 103), so none of them falls in 0 to 100.
     */
    public static final int CONTROL_AWB_MODE_KELVIN = 101;

    public static final int CONTROL_LIVE_HDR_MODE_OFF = 0;
    public static final int CONTROL_LIVE_HDR_MODE_ON = 1;
    public static final int CONTROL_LIVE_HDR_MODE_AUTO = 2;

    public static final int CONTROL_LIVE_HDR_STATE_OFF = 0;
    public static final int CONTROL_LIVE_HDR_STATE_ON = 1;

    public static final int CONTROL_AE_MODE_ON_AUTO_SCREEN_FLASH = 101;
    public static final int CONTROL_AE_MODE_ON_ALWAYS_SCREEN_FLASH = 102;
    public static final int CONTROL_AE_MODE_OFF_ALWAYS_FLASH = 103;

    public static final int CONTROL_AF_MODE_OBJECT_TRACKING_PICTURE = 101;
    public static final int CONTROL_AF_MODE_OBJECT_TRACKING_VIDEO = 102;
    /**
     * The doubled CONTROL_AF_MODE_ prefix is part of the constant name and must be written as it
     * stands.
     */
    public static final int CONTROL_AF_MODE_CONTROL_AF_MODE_FIXED_FACE = 103;

    public static final int CONTROL_EFFECT_MODE_BEAUTY = 101;

    public static final int CONTROL_MULTI_AF_MODE_OFF = 0x0;
    public static final int CONTROL_MULTI_AF_MODE_ON = 0x1;

    /**
     * The three WEIGHTED_ values (4 to 6) follow CENTER, SPOT and MATRIX (0 to 2) in the same
     * order, so each WEIGHTED_ value equals its plain counterpart plus 4. For example, SPOT is 1
     * and WEIGHTED_SPOT is 5.
     */
    public static final int CONTROL_METERING_MODE_CENTER = 0;
    public static final int CONTROL_METERING_MODE_SPOT = 1;
    public static final int CONTROL_METERING_MODE_MATRIX = 2;
    public static final int CONTROL_METERING_MODE_MANUAL = 3;
    public static final int CONTROL_METERING_MODE_WEIGHTED_CENTER = 4;
    public static final int CONTROL_METERING_MODE_WEIGHTED_SPOT = 5;
    public static final int  CONTROL_METERING_MODE_WEIGHTED_MATRIX = 6;

    /**
     * These are ordinal codes, not multipliers: MODE_8X has the value 2, not 8. For values 1 to 4
     * the factor in the name is 2 to the power (value + 1), e.g. 3 gives 2^4 = 16 for MODE_16X,
     * while AUTO at 0 has no factor.
     */
    public static final int CONTROL_RECORDING_MOTION_SPEED_MODE_AUTO = 0;
    public static final int CONTROL_RECORDING_MOTION_SPEED_MODE_4X = 1;
    public static final int CONTROL_RECORDING_MOTION_SPEED_MODE_8X = 2;
    public static final int CONTROL_RECORDING_MOTION_SPEED_MODE_16X = 3;
    public static final int CONTROL_RECORDING_MOTION_SPEED_MODE_32X = 4;

    /**
     * Tracking states run from UNDEFINED at 0 to LOST at 4, with TEMPLOST at 3 as a separate value
     * from LOST.
     */
    public static final int CONTROL_OBJECT_TRACKING_STATE_UNDEFINED = 0;
    public static final int CONTROL_OBJECT_TRACKING_STATE_IDLE = 1;
    public static final int CONTROL_OBJECT_TRACKING_STATE_OK = 2;
    public static final int CONTROL_OBJECT_TRACKING_STATE_TEMPLOST = 3;
    public static final int CONTROL_OBJECT_TRACKING_STATE_LOST = 4;

    /**
     * NONE (0) and CHECKING (1) come before the two outcomes, so a value of 2 or more means one of
     * the DONE results is present.
     */
    public static final int CONTROL_FACTORY_DRAM_TEST_STATE_NONE = 0;
    public static final int CONTROL_FACTORY_DRAM_TEST_STATE_CHECKING = 1;
    public static final int CONTROL_FACTORY_DRAM_TEST_STATE_DONE_FAIL = 2;
    public static final int CONTROL_FACTORY_DRAM_TEST_STATE_DONE_SUCCESS = 3;

    /**
     * Operation modes are 0 to 3, and each value is distinct, so a mode is matched by equality
     * rather than by bit tests.
     */
    public static final int LENS_OPTICAL_STABILIZATION_OPERATION_MODE_PICTURE = 0;
    public static final int LENS_OPTICAL_STABILIZATION_OPERATION_MODE_VIDEO = 1;
    public static final int LENS_OPTICAL_STABILIZATION_OPERATION_MODE_SINX = 2;
    public static final int LENS_OPTICAL_STABILIZATION_OPERATION_MODE_SINY = 3;

    /**
     * HORIZONTAL is 1 and VERTICAL is 2; no constant combines the two, and 3 is not defined here.
     */
    public static final int SCALER_FLIP_MODE_NONE = 0;
    public static final int SCALER_FLIP_MODE_HORIZONTAL = 1;
    public static final int SCALER_FLIP_MODE_VERTICAL = 2;

}
