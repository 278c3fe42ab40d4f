/*
 * Turns a server JSON reply into a JoypleResult carrying a JSONObject and hands it to the
 * callback. The status field picks the path: 1 yields a success with the result object as content,
 * and 0 yields an error taken from the error object. Both are logged with the description before
 * delivery. Transport failures become a fail result built from the exception's code and message.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseHandler implements ResponseListener {
    private final String mDesc;
    private final IJoypleResultCallback<JSONObject> mCallback;

    public ServerResponseHandler(String desc, IJoypleResultCallback<JSONObject> callback) {
        mDesc = desc;
        mCallback = callback;
    }

    @Override
    public void onComplete(JSONObject response) {
        JoypleResult.Builder<JSONObject> result = new JoypleResult.Builder<>();

        int status = response.optInt("status");
        // A status other than 1 or 0 matches neither branch, so the builder is built with no
        // status or error set here.
        if (status == 1) {
            try {
                result.status(status);
                // A missing or null result still counts as success, just without content.
                if (!response.isNull("result")) {
                    result.content(response.getJSONObject("result"));
                }
            } catch (JSONException e) {
                // A result that is not a JSON object turns the success into an error with code 0
                // and the exception message.
                result.status(0).error(0, e.getMessage());
            }
        } else if (status == 0){
            JSONObject error = response.optJSONObject("error");
            int error_code;
            String error_type;
            if (error != null) {
                error_code = error.optInt("errorCode");
                error_type = error.optString("errorType");
            } else {
                // Unknown Exception
                error_code = -400;
                error_type = "Json parsing error";
            }

            result.status(0).error(error_code, error_type);
        }

        JoypleResult<JSONObject> joypleResult = result.build();
        JoypleLogger.i(mDesc + ", " + joypleResult);
        // A null callback is allowed; the result is then only logged.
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
