/*
 * Builds the JSON payload for data-warehouse tracker logs, chosen by a numeric sub ID. FUNNEL and
 * ACCESS override getTrackerLog. Each one starts from the shared fields in getCommonLog, adds its
 * own entries from the caller's map and from the JoypleTrackerProperties singleton, and puts the
 * single record as element 0 of a "logs" array. The other constants keep the base method. Most
 * fields are read from the properties singleton when the log is built, so whatever it holds at
 * that moment is what gets sent.
 */
package com.galvano.tracker.model;

import android.util.Log;

import com.galvano.tracker.JoypleTrackerProperties;
import com.galvano.tracker.touchevent.JoypleTrackerTouchEventManager;
import com.galvano.tracker.utils.DeviceInfoUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constant carries its numeric sub ID, and a constant with a body supplies its own log
 * builder.
 */
public enum JoypleTrackerDWLogSubID {
    FUNNEL(1){
        @Override
        public JSONObject getTrackerLog(int logId, Map<Object, Object> extraData) throws JSONException {
            JSONObject ret = new JSONObject();
            JSONArray arLogs;
            arLogs = new JSONArray();
            // The super call reaches the enum's private helper from inside the constant body, and
            // the shared fields get this constant's sub ID, here 1.
            JSONObject log = super.getCommonLog();
            log.put("logid", logId);
            // extraData must not be null. A key missing from it yields null, and org.json's put
            // with a null value leaves that key out of the log.
            log.put("step_id", extraData.get("step_id"));
            log.put("step_name", extraData.get("step_name"));
            // The result is always a one-element array, shaped like
            // {"logs":[{"subid":1,"logid":..., "step_id":...}]}.
            arLogs.put(0, log);
            ret.put("logs", arLogs);
            return ret;
        }
    },
    ACCESS(2){
        @Override
        public JSONObject getTrackerLog(int logId, Map<Object, Object> extraData) throws JSONException {
            JSONObject ret = new JSONObject();
            JSONArray arLogs;
            arLogs = new JSONArray();
            JSONObject log = super.getCommonLog();
            log.put("logid", logId);
            // Only access_type_id and play_seconds come from the caller's map. The session and
            // account fields below come from the properties singleton.
            log.put("access_type_id", extraData.get("access_type_id"));
            log.put("play_seconds", extraData.get("play_seconds"));
            log.put("world_id", JoypleTrackerProperties.getInstance().getObject("world_id"));
            log.put("server_name", JoypleTrackerProperties.getInstance().getObject("server_name"));
            log.put("auth_method_id", JoypleTrackerProperties.getInstance().getObject("auth_method_id"));
            log.put("auth_account_name", JoypleTrackerProperties.getInstance().getObject("auth_account_name"));
            log.put("game_account_name", JoypleTrackerProperties.getInstance().getObject("game_account_name"));
            log.put("game_user_level", JoypleTrackerProperties.getInstance().getObject("game_user_level"));
            log.put("game_sub_user_name", JoypleTrackerProperties.getInstance().getObject("game_sub_user_name"));
            // Touch counts and details are taken from the touch event manager singleton when the
            // log is built.
            log.put("tc", JoypleTrackerTouchEventManager.getInstance().getTotalCount());
            log.put("tl", JoypleTrackerTouchEventManager.getInstance().getTouchDetailInfo());
            arLogs.put(0,log);
            ret.put("logs",arLogs);
            return ret;
        }
    },
    /**
     * These constants keep the base getTrackerLog, so asking them for a log returns null.
     */
    PAYMENT(3),
    GOODS(4),
    CONTENTS(5),
    LEVELUP(6),
    ITEM(7),
    MEDIUM(8),
    UNKNOWN(999);


    private int logSubID;
    JoypleTrackerDWLogSubID(int logSubID){
        this.logSubID = logSubID;
    }

    public int getLogSubID() {
        return this.logSubID;
    }

    /**
     * Overloads the built-in valueOf(String) to give a reverse lookup by number. Any value that
     * isn't listed, for example 0 or 9, maps to UNKNOWN, whose own ID is 999.
     */
    public static JoypleTrackerDWLogSubID valueOf(final int num) {
        switch (num){
            case 1: return FUNNEL;
            case 2: return ACCESS;
            case 3: return PAYMENT;
            case 4: return GOODS;
            case 5: return CONTENTS;
            case 6: return LEVELUP;
            case 7: return ITEM;
            case 8: return MEDIUM;
            default: return UNKNOWN;
        }
    }



    /**
     * Creates a new object on each call, holding the fields shared by every DW record.
     */
    private JSONObject getCommonLog() throws JSONException{
        JSONObject ret = new JSONObject();
        ret.put("subid", this.getLogSubID());
        ret.put("ip","");
        Object obj = JoypleTrackerProperties.getInstance().getObject("game_id");
        // Only a JSONObject.NULL value is reported, and only at debug level. The value is still
        // put on the next step, so the log is built either way.
        if( JSONObject.NULL == obj ){
            Log.d("TrackerTest", "gameId is null");
        }
        ret.put("game_id",obj);
        ret.put("joyple_game_code",JoypleTrackerProperties.getInstance().getObject("joyple_game_code"));
        ret.put("game_build_version",JoypleTrackerProperties.getInstance().getObject("game_build_version"));
        ret.put("market_id",JoypleTrackerProperties.getInstance().getObject("market_id"));
        // os_id is always AOS's ID, 1, whatever device runs the code.
        ret.put("os_id",JoypleTrackerOS.AOS.getOS());
        ret.put("os_version", DeviceInfoUtils.getDeviceOSVersion());
        ret.put("device_id",JoypleTrackerProperties.getInstance().getObject("device_id"));
        ret.put("device_model",DeviceInfoUtils.getDeviceModel());

        ret.put("platform_device_type",JoypleTrackerProperties.getInstance().getObject("platform_device_type"));
        ret.put("tracker_account_id",JoypleTrackerProperties.getInstance().getObject("tracker_account_id"));
        ret.put("ad_id",JoypleTrackerProperties.getInstance().getObject("ad_id"));
        ret.put("client_log_time",DeviceInfoUtils.getCurrentLocalDate());
        // The SDK version is sent as a fixed literal and is not read from properties.
        ret.put("log_sdk_version", "1.9.7");
        // app_id is filled from the package_name property.
        ret.put("app_id", JoypleTrackerProperties.getInstance().getObject("package_name"));
        return ret;
    }

    // Sub IDs that build a log override this; others return null
    //Map parameter {"key":"value","key1":"value1"...}
   public JSONObject getTrackerLog(final int logId, final Map<Object, Object> map) throws JSONException {
        return null;
    }
}
