package com.galvano.platform.unity;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 로 보내는 결과. 한 번의 UnitySendMessage 로 JoyplePluginObject 에 보낸다.
 * {"status":1|0, "is_keep_callback":bool, "method_name":"...", "callback_id":"...",
 *  "result":{"data":{...}, "error":{"error_code":N, "error_message":"..."}}}
 */
public class UnitySendObject {
    private static final String PLUGIN_NAME = "JoyplePluginObject";
    private static final String CALL_METHOD = "onPermissionComplete";

    private final Builder mBuilder;

    private UnitySendObject(Builder builder) {
        mBuilder = builder;
    }

    /**
     * 결과의 성공 여부와 오류로 채운 Builder
     */
    public static Builder CreateDefaultSendObjectBuilder(String callbackId, String methodName, JoypleResult<?> result) {
        Builder builder = new Builder(callbackId, result.isSuccess() ? 1 : 0).methodName(methodName);
        if (!result.isSuccess()) {
            builder.errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage());
        }
        return builder;
    }

    public void SendUnityMessage() {
        JSONObject message = new JSONObject();
        try {
            JSONObject error = new JSONObject();
            if (mBuilder.mErrorCode != null) {
                error.put("error_code", mBuilder.mErrorCode);
            }
            if (mBuilder.mErrorMessage != null) {
                error.put("error_message", mBuilder.mErrorMessage);
            }

            JSONObject result = new JSONObject();
            result.put("data", mBuilder.mData);
            result.put("error", error);

            message.put("status", mBuilder.mStatus);
            message.put("is_keep_callback", mBuilder.mbKeepCallback);
            message.put("method_name", mBuilder.mMethodName);
            message.put("callback_id", mBuilder.mCallbackId);
            message.put("result", result);
        } catch (JSONException e) {
            JoypleLogger.d(mBuilder.mLogTag + "JSONException = %s", e.getMessage());
        }

        JoypleLogger.d(mBuilder.mLogTag + "%s callback : %s", mBuilder.mMethodName, message);
        UnityPlayer.UnitySendMessage(PLUGIN_NAME, CALL_METHOD, message.toString());
    }

    public static class Builder {
        private final String mCallbackId;
        private final int mStatus;
        private final boolean mbKeepCallback;
        private String mMethodName = "";
        private final JSONObject mData = new JSONObject();
        private Integer mErrorCode;
        private String mErrorMessage;
        private String mLogTag = "";

        public Builder(String callbackId, int status) {
            this(callbackId, status, false);
        }

        /**
         * @param keepCallback Unity 가 콜백을 지우지 않고 계속 받을지 (이벤트 수신용)
         */
        public Builder(String callbackId, int status, boolean keepCallback) {
            mCallbackId = callbackId;
            mStatus = status;
            mbKeepCallback = keepCallback;
        }

        public Builder methodName(String methodName) {
            mMethodName = methodName;
            return this;
        }

        /**
         * 보낼 데이터에 더한다. (여러 번 부르면 합쳐진다)
         */
        public Builder responseData(Map<String, Object> data) {
            if (data != null) {
                // enum 값은 이름으로 보낸다 (JSONObject 는 enum 값을 버린다)
                Map<String, Object> values = new LinkedHashMap<>(data);
                values.replaceAll((key, value) -> value instanceof Enum ? ((Enum<?>) value).name() : value);
                return responseData(new JSONObject(values));
            }
            return this;
        }

        public Builder responseData(JSONObject data) {
            if (data == null) {
                return this;
            }

            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    mData.put(key, data.opt(key));
                } catch (JSONException e) {
                    JoypleLogger.d(mLogTag + "JSONException = %s", e.getMessage());
                }
            }
            return this;
        }

        public Builder errorCode(Integer errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        public Builder logTag(String logTag) {
            mLogTag = logTag == null ? "" : logTag;
            return this;
        }

        public UnitySendObject build() {
            return new UnitySendObject(this);
        }
    }
}
