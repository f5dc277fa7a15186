/*
 * Stand-in for the vendor's fingerprint manager: its characteristics describe the sensor of
 * OpticalFingerprintSensor.
 */
package com.samsung.android.bio.fingerprint;

import android.content.Context;

public class SemFingerprintManager {

    public static SemFingerprintManager createInstance(Context context) {
        return new SemFingerprintManager();
    }

    public Characteristics getCharacteristics() {
        return new Characteristics(OpticalFingerprintSensor.sensorType);
    }

    public static class Characteristics {
        private final int mSensorType;

        Characteristics(int sensorType) {
            mSensorType = sensorType;
        }

        /**
         * 1 for a touch sensor, 2 for an optical sensor under the display.
         */
        public int getSensorType() {
            return mSensorType;
        }
    }
}
