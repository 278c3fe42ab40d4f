/*
 * Turns a flat JSON object string into a map of each key to its value as text; empty or unparsable
 * input yields null.
 */
package com.galvano.tracker.unity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static Map<Object, Object> StringToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Map<Object, Object> data = new HashMap<Object, Object>();
        try {
            JSONObject jObject = new JSONObject(json);
            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // getString coerces non-string values, so 5 is stored as "5".
                String value = jObject.getString(key);
                if (value != null) {
                    data.put(key, value);
                }
            }
            return data;
        } catch (JSONException e) {
            // Parse failures are logged, then fall through to return null.
            JTLog.e(e,"","get json error");
        }

        return null;
    }
}
