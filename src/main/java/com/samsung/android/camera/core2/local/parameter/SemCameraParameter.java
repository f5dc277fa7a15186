/*
 * Assembles camera parameters into one "key=value;" string and applies it to a CameraDevice.
 * Callers get a Builder already filled with defaults for every predefined key. They override
 * values with setParameter, then call build to turn the current entries into a string held by a
 * new instance. setSemCameraParameter passes that string to the device. Typed keys make
 * setParameter accept only values matching each key's type at compile time.
 */
package com.samsung.android.camera.core2.local.parameter;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Builds the "key=value;" parameter string passed to CameraDevice#setParameters.
 */
public class SemCameraParameter {
    /*
     * samsung camera infos - check sensor, HAL infos.
     */
    public static final Key<Boolean> INFO_SAMSUNG_CAMERA = new SemCameraParameter.Key<>("samsungcamera");
    public static final Key<Boolean> INFO_FACTORY_TEST = new SemCameraParameter.Key<>("factorytest");

    /*
     * samsung camera controls - controls sensor, HAL infos.
     */
    public static final Key<Integer> CONTROL_SHOOTING_MODE = new SemCameraParameter.Key<>("shootingmode");
    public static final Key<Integer> CONTROL_RECORDING_MAX_FPS = new SemCameraParameter.Key<>("recording-fps");
    public static final Key<Boolean> CONTROL_SW_VDIS = new SemCameraParameter.Key<>("sw-vdis");
    public static final Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE = new SemCameraParameter.Key<>("video-beautyface");
    public static final Key<Integer> CONTROL_VT_MODE = new SemCameraParameter.Key<>("vtmode");
    /**
     * The OPERATION_MODE_* strings below are values for this key; nothing restricts the key to
     * them.
     */
    public static final Key<String> CONTROL_OPERATION_MODE = new SemCameraParameter.Key<>("operation_mode");
    public static final String OPERATION_MODE_NONE = "none";
    public static final String OPERATION_MODE_SMART_STAY = "smartstay";
    public static final String OPERATION_MODE_DRAMTEST = "dramtest";

    private String mParameters;

    private SemCameraParameter(String parameters) {
        mParameters = parameters;
    }

    /**
     * Both arguments are checked for null before any device call, raising
     * IllegalArgumentException. The device receives exactly the string that build produced.
     */
    public static void setSemCameraParameter(CameraDevice device, SemCameraParameter semCameraParameter)
            throws IllegalAccessException, CameraAccessException  {
        if(device == null) {
            throw new IllegalArgumentException("device must not be null");
        }
        if(semCameraParameter == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        device.setParameters(semCameraParameter.toString());
    }

    /**
     * Puts every predefined key into the map with a zero, false or none value. This insertion
     * order fixes the order of entries in every built string, because setParameter on an existing
     * key replaces the value without moving it.
     */
    private static Builder createDefaultSemCameraParameterBuilder() {
        Builder builder = new Builder();
        builder.setParameter(INFO_SAMSUNG_CAMERA, false);
        builder.setParameter(INFO_FACTORY_TEST, false);
        builder.setParameter(CONTROL_SHOOTING_MODE, 0);
        builder.setParameter(CONTROL_RECORDING_MAX_FPS, 0);
        builder.setParameter(CONTROL_SW_VDIS, false);
        builder.setParameter(CONTROL_VIDEO_BEAUTY_FACE, false);
        builder.setParameter(CONTROL_VT_MODE, 0);
        builder.setParameter(CONTROL_OPERATION_MODE, OPERATION_MODE_NONE);
        return builder;
    }

    public static Builder createSemCameraParameterBuilder() {
        return createDefaultSemCameraParameterBuilder();
    }

    public static class Builder {
        /**
         * Keys are Key instances, which do not override equals, so only the same constant object
         * matches. LinkedHashMap keeps insertion order for build.
         */
        private final Map<SemCameraParameter.Key<?>, Object> mParametersMap;
        private Builder() {
            mParametersMap = new LinkedHashMap<>();
        }

        /**
         * Walks keys in insertion order and skips null values, so setParameter(key, null) drops
         * that entry from the output while keeping its slot. With the defaults, the string ends in
         * "vtmode=0;operation_mode=none;".
         */
        public synchronized SemCameraParameter build() {
            StringBuilder builder = new StringBuilder();
            for(SemCameraParameter.Key<?> key : mParametersMap.keySet()) {
                Object value = mParametersMap.get(key);
                if(value != null) {
                    builder.append(String.format("%s=%s;", key.getKey(), Objects.toString(value)));
                }
            }
            return new SemCameraParameter(builder.toString());
        }

        /**
         * Returns null for a key that was never set or was set to null.
         */
        public synchronized <T> T getParameter(SemCameraParameter.Key<T> key) {
            return (T) mParametersMap.get(key);
        }

        /**
         * Synchronized like build and getParameter, so threads can share one builder. Putting an
         * existing key replaces its value in place.
         */
        public synchronized <T> void setParameter(SemCameraParameter.Key<T> key, T data) {
            mParametersMap.put(key, data);
        }
    }

    @Override
    public String toString() {
        // Returns the string fixed at build time; later builder changes do not affect it.
        return mParameters;
    }

    /**
     * Private with a private constructor, so the constants above are the only keys. T only types
     * values at compile time and is not checked at run time.
     */
    private static class Key<T> {
        private String mKey;
        private Key(String key){
            mKey = key;
        }
        private String getKey(){
            return mKey;
        }
    }


}
