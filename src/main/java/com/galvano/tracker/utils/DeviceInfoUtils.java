package com.galvano.tracker.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galvano.tracker.model.JoypleTrackerOS;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 트래커 로그에 들어가는 디바이스 정보
 */
public class DeviceInfoUtils {

    private static final String[] ROOTING_PATHS = { "/system/bin/su", "/system/xbin/su",
            "/system/app/SuperUser.apk", "/data/data/com.noshufou.android.su" };

    // Google Play Games on PC 에서 실행 중인지 알려주는 기능
    private static final String GOOGLE_PC_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE";

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    // 게임이 실행 중인 플랫폼: PC(Google Play Games) 이면 WINDOWS, 아니면 AOS
    public static int getPlatformDeviceType(Context context) {
        if (context.getPackageManager().hasSystemFeature(GOOGLE_PC_FEATURE)) {
            return JoypleTrackerOS.WINDOWS.getOS();
        }
        return JoypleTrackerOS.AOS.getOS();
    }

    public static String getCurrentLocalDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isRooted() {
        for (String path : ROOTING_PATHS) {
            if (new File(path).isFile()) {
                return true;
            }
        }
        return false;
    }
}
