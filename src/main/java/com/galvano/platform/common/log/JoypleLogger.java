package com.galvano.platform.common.log;

import android.content.Context;
import android.util.Log;

/**
 * SDK 로그. DEBUG 레벨에서는 모든 로그를, RELEASE 레벨에서는 경고와 에러만 남긴다.
 */
public class JoypleLogger {
    private static final String TAG = "JoypleLog";

    private static LogLevel logLevel = LogLevel.DEBUG;

    public static void SetLogLevel(Context context, LogLevel level) {
        logLevel = level;
    }

    private static boolean isDebug() {
        return logLevel == LogLevel.DEBUG;
    }

    private static String format(String message, Object... args) {
        if (message == null) return "null";
        if (args == null || args.length == 0) return message;
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    public static void v(String message, Object... args) {
        if (isDebug()) Log.v(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        if (isDebug()) Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        if (isDebug()) Log.i(TAG, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void e(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }
}
