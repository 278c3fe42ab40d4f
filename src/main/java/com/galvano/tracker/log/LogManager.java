/*
 * Lazily created singleton that gates debug sending on the PowerDebug property. sendLog reads the
 * property from JoypleTrackerProperties, logs whether power debug is on, and returns early when it
 * is off.
 */
package com.galvano.tracker.log;

import android.app.Activity;

import com.galvano.tracker.JoypleTrackerProperties;
import com.galvano.tracker.utils.JoypleTrackerLog;

/**
 * send log shell
 */
public class LogManager {

    private static LogManager INSTANCE;
    public static final String JOYPLE_TRACKER_LOG_URI = "https://sdk-deploy.tracker.example/debug/save";

    public static LogManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new LogManager();
        }

        return INSTANCE;
    }

    /**
     * 파워 디버그 설정 여부를 확인하여 로그로 남김
     *
     * @param activity 현재 Activity 객체
     * @param logInfo 로그 단위 빌더객체
     */
    public void sendLog(Activity activity, LogInfo logInfo) {

        // Parses the property's string form, so a Boolean true or "true" in any letter case turns
        // it on; an unset key gives JSONObject.NULL, whose text "null" parses to false.
        boolean isPowerDebug = false;

        try {
            isPowerDebug = Boolean.valueOf(JoypleTrackerProperties.getInstance().getObject(JoypleTrackerProperties.JOYPLETRACKER_DEBUG_KEY_NAME).toString());
        }
        catch(Exception e){ }

        if(!isPowerDebug){
            JoypleTrackerLog.i("Joyple Power Debug Off");
            return;
        }

        JoypleTrackerLog.i("Joyple Power Debug On!!!");
    }
}
