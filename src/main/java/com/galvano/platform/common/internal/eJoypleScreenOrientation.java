/*
 * Maps the SDK's orientation numbers 1, 2 and 3 to Android's sensor-based orientation constants
 * and back. Both lookups scan the constants in declaration order and return AUTO when nothing
 * matches.
 */
package com.galvano.platform.common.internal;

import android.content.pm.ActivityInfo;

public enum  eJoypleScreenOrientation {
    AUTO(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    LANDSCAPE(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
    PORTRAIT(3, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    private int mJoypleScreenValue;
    private int mAndroidScreenValue;

    eJoypleScreenOrientation(int joypleScreenValue, int androidScreenValue) {
        mJoypleScreenValue = joypleScreenValue;
        mAndroidScreenValue = androidScreenValue;
    }

    public int getJoypleScreenValue() {
        return mJoypleScreenValue;
    }

    public int getAndroidScreenValue() {
        return mAndroidScreenValue;
    }

    public static eJoypleScreenOrientation FindByJoypleScreenValue(int joypleScreenValue) {
        for (eJoypleScreenOrientation screenOrientation : eJoypleScreenOrientation.values()) {
            if (joypleScreenValue == screenOrientation.getJoypleScreenValue()) {
                return screenOrientation;
            }
        }

        // For example, FindByJoypleScreenValue(0) or FindByJoypleScreenValue(4) ends here with
        // AUTO.
        return eJoypleScreenOrientation.AUTO;
    }

    public static eJoypleScreenOrientation FindByAndroidScreenValue(int androidScreenValue) {
        for (eJoypleScreenOrientation screenOrientation : eJoypleScreenOrientation.values()) {
            if (androidScreenValue == screenOrientation.getAndroidScreenValue()) {
                return screenOrientation;
            }
        }

        // Only the sensor variants are listed, so SCREEN_ORIENTATION_PORTRAIT or
        // SCREEN_ORIENTATION_LANDSCAPE also come back as AUTO rather than as their sensor
        // counterparts.
        return eJoypleScreenOrientation.AUTO;
    }
}
