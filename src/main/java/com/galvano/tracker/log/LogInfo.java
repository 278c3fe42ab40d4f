/*
 * Assembles one debug log record as JSON. A Builder collects the api id, the method name and an
 * optional class name and data map. getJsonInfo merges these with tracker properties, device
 * details and a per-install counter kept in SharedPreferences. Each getJsonInfo call that has an
 * Activity sends the stored count and saves it plus one.
 */
package com.galvano.tracker.log;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.tracker.JoypleTrackerConfig;
import com.galvano.tracker.JoypleTrackerProperties;
import com.galvano.tracker.utils.DeviceInfoUtils;
import com.galvano.tracker.utils.JoypleTrackerLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 단위 정보 (Builder를 통해 생성)
 */
public class LogInfo {

    public static class Builder {
        private int apiID;
        private String className;
        private String methodName;
        private Map<String, Object> data;

        /**
         * apiID and methodName are required; className and data stay null unless set, and build
         * copies the fields as they stand.
         */
        public Builder(int apiID, String methodName) {
            this.apiID = apiID;
            this.methodName = methodName;
        }

        public Builder className(String className) {
            this.className = className;
            return this;
        }

        /**
         * The map is kept by reference, so changes made to it before getJsonInfo appear in the
         * output.
         */
        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public LogInfo build() {
            return new LogInfo(this);
        }
    }

    private int apiID;
    private String className;
    private String methodName;
    private Map<String, Object> data;

    private LogInfo(final LogInfo.Builder builder) {
        this.apiID = builder.apiID;
        this.className = builder.className;
        this.methodName = builder.methodName;
        this.data = builder.data;
    }

    public JSONObject getJsonInfo(Activity activity) {

        JSONObject order = new JSONObject();

        JSONObject jsonDevice = new JSONObject();

        try {
            order.put("project", "JoypleTracker");
            // Unset properties arrive as JSONObject.NULL, so the key is kept with a JSON null;
            // putting a Java null would remove the key instead.
            order.put("market", JoypleTrackerProperties.getInstance().getObject(JoypleTrackerProperties.MARKET_ID));
            order.put("type", "aos");

            // Without an Activity, app_id is left out and the counter below stays at 0.
            if(activity != null) {
                order.put("app_id", activity.getPackageName());
            }

            order.put("sdk_version", JoypleTrackerConfig.JOYPLE_TRACKER_VERSION_CODE);
            order.put("game_code", JoypleTrackerProperties.getInstance().getObject(JoypleTrackerProperties.GAME_ID));
            order.put("class_name", className);
            order.put("method_name", methodName);
            order.put("api_id", apiID);

            jsonDevice.put("udid", JoypleTrackerProperties.getInstance().getObject(JoypleTrackerProperties.DEVICE_ID));
            jsonDevice.put("version", DeviceInfoUtils.getDeviceOSVersion());
            jsonDevice.put("model", DeviceInfoUtils.getDeviceModel());
            jsonDevice.put("name", DeviceInfoUtils.getDeviceModel());
            jsonDevice.put("rooting", DeviceInfoUtils.isRooted() ? 1 : 0);
            // device is stored as a JSON string, not a nested object, so the receiver has to parse
            // it a second time.
            order.put("device", jsonDevice.toString());
            order.put("create_date", DeviceInfoUtils.getCurrentLocalDate());

            // 디버그 로그 전송 횟수를 기록하고 1 증가시켜 저장
            int count = getDebugCount(activity);
            order.put("count", count);
            // The value after sending is stored: if the preference held 4, this record carries
            // count 4 and the next one carries 5.
            setDebugCount(activity, ++count);
            if(data != null) {
                JSONObject jsonInfo = new JSONObject();
                mapToJSON(jsonInfo, data);
                order.put("data", jsonInfo);
            }

        } catch (Exception JE) {
            JoypleTrackerLog.i("getSendLogJSONObject::JSONException=" + JE);
        }

        return order;
    }

    /**
     * Copies each entry into parent and recurses on Map values; e.g. {"a": {"b": 1}} yields
     * {"a":{"b":1}}. A JSONException ends the loop for that level and keeps the entries already
     * copied.
     */
    private void mapToJSON(JSONObject parent, Map<String, Object> data) {
        try {
            Iterator<String> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = data.get(key);
                if(value instanceof Map) {
                    JSONObject j = new JSONObject();
                    mapToJSON(j, (Map<String, Object>) value);
                    parent.put(key, j);
                } else {
                    parent.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the JoypleTracker preferences file and the DebugCount key with getDebugCount; mode 0
     * is Context.MODE_PRIVATE, and commit writes synchronously.
     */
    private void setDebugCount(Context activity, int count) {
        if(activity == null) {
            return;
        }

        SharedPreferences pref = activity.getSharedPreferences("JoypleTracker", 0);
        SharedPreferences.Editor sedit = pref.edit();
        sedit.putInt("DebugCount", count);
        sedit.commit();
    }

    private int getDebugCount(Context activity) {
        if(activity == null) {
            return 0;
        }

        SharedPreferences pref = activity.getSharedPreferences("JoypleTracker", 0);

        return pref.getInt("DebugCount", 0);
    }
}
