package com.galvano.platform.common.utils;

import android.content.Context;
import android.os.Build;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;

import java.io.File;

/**
 * 에뮬레이터에서 실행 중인지 기기 정보와 에뮬레이터 전용 파일로 판단한다.
 */
public class EmulatorDetector {
    private static final String TAG = JoypleUtil.GetClassTagName(EmulatorDetector.class);

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props",
            "/dev/socket/genyd", "/dev/socket/baseband_genyd",
            "/system/bin/nox-prop", "/system/lib/libnoxspeedup.so",
            "/system/bin/ldinit", "/system/bin/ldmountsf",
            "/system/bin/microvirtd", "/data/.bluestacks.prop", "/system/bin/bstfolder"};

    private final Context mContext;

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    private EmulatorDetector(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 백그라운드에서 검사하고 결과(true: 에뮬레이터)를 UI 스레드로 전달한다.
     */
    public void detect(final IJoypleResultCallback<Boolean> callback) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, new Runnable() {
            @Override
            public void run() {
                final boolean isEmulator = checkBuildInfo() || checkFiles();
                JoypleLogger.d(TAG + "isEmulator : %s (%s)", isEmulator, mContext.getPackageName());
                JoypleUtil.runUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(JoypleResult.GetSuccessResult(isEmulator));
                    }
                });
            }
        });
    }

    private boolean checkBuildInfo() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("vbox86p")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    private boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
