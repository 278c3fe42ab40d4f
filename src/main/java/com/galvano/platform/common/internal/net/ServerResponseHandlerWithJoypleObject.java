/*
 * Parses a successful server reply into a typed JoypleObject subclass and delivers it wrapped in a
 * JoypleResult. The target class decides how the object is read: classes annotated with
 * InnerObject go through getInnerObject, and others are cast from the top-level reply. Status-0
 * errors and transport failures are reported the same way as in ServerResponseHandler.
 * JoypleHttpCall uses this handler with JoypleToken.class to read reissued tokens.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.account.model.annotation.InnerObject;
import com.galvano.platform.account.model.common.JoypleObject;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

public class ServerResponseHandlerWithJoypleObject<T extends JoypleObject> implements ResponseListener {

    private final String mDesc;
    private final IJoypleResultCallback<T> mCallback;
    /**
     * Must not be null, because onComplete reads its annotations on every successful reply.
     */
    private final Class<T> mJoypleObjectClass;

    public ServerResponseHandlerWithJoypleObject(String desc, IJoypleResultCallback<T> callback, Class<T> clazz) {
        mDesc = desc;
        mCallback = callback;
        mJoypleObjectClass = clazz;
    }

    @Override
    public void onComplete(JSONObject response) {
        JoypleResult.Builder<T> result = new JoypleResult.Builder<>();

        int status = response.optInt("status");
        if (status == 1) {
            result.status(status);

            // The whole reply, not only its result field, is wrapped first and then narrowed
            // below.
            JoypleObject obj = JoypleObject.Factory.create(response).cast(JoypleObject.class);

            // Json 내부에 result가 있고 그 내부에 객체 정보가 있는 형식일 경우
            if (mJoypleObjectClass.getAnnotation(InnerObject.class) != null) {
                obj = obj.getInnerObject(mJoypleObjectClass);
            }
            // 최상단 json 안에 객체 정보가 있는 형식일 경우
            else {
                obj = obj.cast(mJoypleObjectClass);
            }

            result.content((T) obj);
        } else if (status == 0) {
            // With no error object the code falls back to -400; a status other than 0 or 1 leaves
            // the builder untouched.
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

        JoypleResult<T> joypleResult = result.build();
        JoypleLogger.i(mDesc + ", " + joypleResult);
        // Delivery is skipped for a null callback after logging.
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
