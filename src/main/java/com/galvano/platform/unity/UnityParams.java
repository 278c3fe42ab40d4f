package com.galvano.platform.unity;

import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 가 JSON 문자열로 넘긴 파라미터
 */
public class UnityParams {
    private final JSONObject mParams;

    private UnityParams(JSONObject params) {
        mParams = params;
    }

    public static UnityParams parse(String json) {
        try {
            return new UnityParams(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            JoypleLogger.e("UnityParams parse failed : %s", json);
            return new UnityParams(new JSONObject());
        }
    }

    public boolean has(String key) {
        return mParams.has(key) && !mParams.isNull(key);
    }

    public String getString(String key) {
        return mParams.optString(key);
    }

    public double getDouble(String key) {
        return mParams.optDouble(key);
    }

    public UnityParams getParamsObject(String key) {
        JSONObject object = mParams.optJSONObject(key);
        return new UnityParams(object != null ? object : new JSONObject());
    }

    /**
     * 모든 값을 문자열로 담은 Bundle
     */
    public Bundle getStringParams() {
        Bundle bundle = new Bundle();
        Iterator<String> keys = mParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, mParams.optString(key));
        }
        return bundle;
    }
}
