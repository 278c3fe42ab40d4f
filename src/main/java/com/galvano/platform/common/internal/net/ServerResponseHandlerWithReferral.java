/*
 * Converts server replies that use snake_case error fields into a JoypleResult<JSONObject> for the
 * callback. Success works as in ServerResponseHandler, but error codes are shifted into a
 * per-service range through ServiceErrorType, and local parsing problems are reported as -611.
 * JoypleHttpCall does not apply its token-renewal check to this listener type.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseHandlerWithReferral implements ResponseListener {
    private final String mDesc;
    private final IJoypleResultCallback<JSONObject> mCallback;

    public ServerResponseHandlerWithReferral(String desc, IJoypleResultCallback<JSONObject> callback) {
        mDesc = desc;
        mCallback = callback;
    }

    @Override
    public void onComplete(JSONObject response) {
        JoypleResult.Builder<JSONObject> result = new JoypleResult.Builder<>();

        int status = response.optInt("status");
        if (status == 1) {
            try {
                result.status(status);
                if (!response.isNull("result")) {
                    result.content(response.getJSONObject("result"));
                }
            } catch (JSONException e) {
                // Code -611 marks a result field that is not a JSON object.
                result.status(0).error(-611, e.getMessage());
            }
        } else if (status == 0){
            JSONObject error = response.optJSONObject("error");
            if(error != null) {
                // For example, error_type DB with error_code 7 gives 102000 + 7 = 102007. An
                // unknown or missing error_type maps to NONE and leaves the code as sent. The
                // message comes from description.
                int error_code = ServiceErrorType.getServerErrorType(error.optString("error_type")).getErrorCode(error.optInt("error_code"));
                String error_msg = error.optString("description");

                result.status(0).error(error_code, error_msg);
            } else {
                result.status(0).error(-611, "error param is null!!");
            }
        }

        JoypleResult<JSONObject> joypleResult = result.build();
        JoypleLogger.i(mDesc + ", " + joypleResult);
        if (mCallback != null) {
            mCallback.onResult(joypleResult);
        }
    }

    @Override
    public void onFail(OkHttpException okHttpException) {
        if (mCallback != null) {
            mCallback.onResult(JoypleResult.GetFailResult(okHttpException.getErrorCode(), okHttpException.getMessage()));
        }
    }
}
