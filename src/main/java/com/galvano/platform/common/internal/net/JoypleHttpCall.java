/*
 * Sends JSON requests through JSONRequestRunner and adds one round of token renewal when the
 * listener is one of the two server-response handler types. call() routes those listeners through
 * checkTokenExpires, which sends the request under a wrapping listener. An error code of -4 in the
 * reply starts refreshTokenAndRetryAPI, which posts to the reissue endpoint, restores the session
 * from the returned tokens and then sends the original request again. Every other reply or failure
 * goes to the caller's listener unchanged, and get() skips this handling entirely.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class JoypleHttpCall {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleHttpCall.class);

    public static void call(final HttpRequest request, final ResponseListener listener) {
        // When checkTokenExpires returns true it has already sent the request, so returning here
        // keeps it from going out twice; other listener types, including
        // ServerResponseHandlerWithReferral, are sent directly below.
        if (checkTokenExpires(request, listener)) return;
        new JSONRequestRunner(request).call(listener);
    }

    /**
     * Returns whatever the runner's get() yields, with no token-expiry check or retry.
     */
    public static JSONObject get(final HttpRequest request) {
        return new JSONRequestRunner(request).get();
    }

    private static boolean checkTokenExpires(final HttpRequest request, final ResponseListener listener) {
        if (listener instanceof ServerResponseHandlerWithJoypleObject || listener instanceof ServerResponseHandler) {
            new JSONRequestRunner(request).call(new ResponseListener() {
                @Override
                public void onComplete(JSONObject response) {
                    // A missing status reads as 0 through optInt, so a reply without one is
                    // treated as an error.
                    int result = response.optInt("status");
                    if (result == 0) {
                        JSONObject error = response.optJSONObject("error");
                        int errorCode;
                        String errorMessage;
                        if (error != null) {
                            errorCode = error.optInt("errorCode");
                            errorMessage = error.optString("errorType");
                        } else {
                            // Unknown Exception
                            errorCode = -400;
                            errorMessage = "Json parsing error";
                        }

                        // -4 is the only code that starts a refresh; with no error object the code
                        // is -400 and the failure goes straight to the listener. Returning before
                        // onFail keeps the listener from hearing about the first attempt.
                        if (errorCode == -4) {
                            refreshTokenAndRetryAPI(request, listener);
                            return;
                        } else {
                            listener.onFail(new OkHttpException(errorCode, errorMessage));
                        }
                    } else {
                        // Any nonzero status, not only 1, is passed on untouched so the wrapped
                        // handler does its own parsing.
                        listener.onComplete(response);
                    }
                }

                @Override
                public void onFail(OkHttpException okHttpException) {
                    listener.onFail(okHttpException);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * The refresh is a parameterless POST of request type AUTHORIZATION, and its reply is parsed
     * into a JoypleToken.
     */
    private static void refreshTokenAndRetryAPI(final HttpRequest request, final ResponseListener listener) {
        // 기존 Request 날리기전에 refresh 시켜야함
        JoypleHttpRequest refreshTokenReq = new JoypleHttpRequest.Builder(JoypleAccountAPI.REISSUED_URI)
            .method(HttpMethod.POST)
            .requestType(HttpRequestType.AUTHORIZATION)
            .build();
        new JSONRequestRunner(refreshTokenReq).call(new ServerResponseHandlerWithJoypleObject<>(TAG + "refreshTokenAndRetryAPI", result -> {
            if (!result.isSuccess()) {
                // A failed refresh ends the call: the original request is not resent, and the
                // listener gets the refresh error code and message.
                listener.onFail(new OkHttpException(result.getErrorCode(), result.getErrorMessage()));
                return;
            }
            JoypleToken token = result.getContent();
            JoypleSession.restoreSessionByTokenInfo(token.getAccessToken(), token.getRefreshToken());

            // The retry goes straight to the runner with the original listener, so a second -4
            // reaches that listener as an ordinary error result instead of starting another
            // refresh.
            new JSONRequestRunner(request).call(listener);
        }, JoypleToken.class));
    }
}
