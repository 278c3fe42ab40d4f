/*
 * Maps the platform's own orientation codes 1 to 3 to the sensor-based Android orientation
 * constants and back, and lookups in both directions fall back to AUTO.
 */
package com.galvano.platform.common.internal;

import android.content.pm.ActivityInfo;

public enum JoypleScreenOrientation {
    AUTO(1, ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    LANDSCAPE( 2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
    PORTRAIT(3 , ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    int joypleScreenValue;
    int androidScreenValue;

    JoypleScreenOrientation(int joypleScreenValue, int androidScreenValue) {
        this.joypleScreenValue = joypleScreenValue;
        this.androidScreenValue = androidScreenValue;
    }

    public int getJoypleScreenValue() {
        return joypleScreenValue;
    }

    public int getAndroidScreenValue() {
        return androidScreenValue;
    }

    /**
     * Linear scan over the three constants; an unknown code, for example 0 or 4, yields AUTO
     * rather than null.
     */
    public static JoypleScreenOrientation findByJoypleScreenValue(int joypleScreenValue) {
        for(JoypleScreenOrientation screenOrientation : JoypleScreenOrientation.values()) {
            if (joypleScreenValue == screenOrientation.getJoypleScreenValue()) {
                return screenOrientation;
            }
        }
        return AUTO;
    }

    /**
     * Only the three sensor constants match, so any other Android value, such as plain
     * SCREEN_ORIENTATION_LANDSCAPE, returns AUTO.
     */
    public static JoypleScreenOrientation findByAndroidScreenValue(int androidScreenValue) {
        for(JoypleScreenOrientation screenOrientation : JoypleScreenOrientation.values()) {
            if (androidScreenValue == screenOrientation.getAndroidScreenValue()) {
                return screenOrientation;
            }
        }

        return AUTO;
    }
}
