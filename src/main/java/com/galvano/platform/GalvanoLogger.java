/*
 * Keeps a process-wide log level and switches JoypleLogger output on for DEBUG and off for RELEASE
 * when the level changes.
 */
package com.galvano.platform;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;

public class GalvanoLogger {

    static final String JOYPLE_PKG      = "com.galvano.platform";
    static final String TAG = "JoypleLog";
    /**
     * Built once at class initialization, so it uses the content server URL as it stands when this
     * class is first used.
     */
    static final String SERVER_LOG_URI = JoypleServer.getInstance().getContentServerUrl() + "/logs/client/add";

    protected static LogLevel logLevel = LogLevel.DEBUG;

    public static boolean isDebug() {
        // Compares ordinals, so DEBUG and any level declared before it count as debug.
        return logLevel.ordinal() <= LogLevel.DEBUG.ordinal();
    }

    public static boolean isRelease() {
        return logLevel.ordinal() == LogLevel.RELEASE.ordinal();
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;

        if (level == LogLevel.DEBUG) {
            JoypleLogger.enableLog();
        } else if (level == LogLevel.RELEASE) {
            JoypleLogger.disableLog();
        }
    }
}
