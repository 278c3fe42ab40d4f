package com.galvano.platform.common.internal.net.http;

import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.JoypleErrorCode;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequest 를 okhttp 로 보내고 JSON 응답을 돌려준다. call 의 결과는 UI 스레드로 전달한다.
 */
public class JSONRequestRunner {
    private static final String TAG = JoypleUtil.GetClassTagName(JSONRequestRunner.class);

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final HttpRequest mRequest;

    public JSONRequestRunner(HttpRequest request) {
        mRequest = request;
    }

    /**
     * 요청을 보내고 응답을 기다린다. 실패하면 null. (UI 스레드에서 부르지 않는다)
     */
    public JSONObject get() {
        try (Response response = sClient.newCall(buildRequest()).execute()) {
            return parse(response);
        } catch (IOException | OkHttpException | IllegalArgumentException e) {
            JoypleLogger.e(e, TAG + "get failed");
            return null;
        }
    }

    public void call(final ResponseListener listener) {
        final Request request;
        try {
            request = buildRequest();
        } catch (IOException | IllegalArgumentException e) {
            // 잘못된 주소 (서버 정보를 받기 전 등)
            deliverFail(listener, new OkHttpException(JoypleErrorCode.CLIENT_HTTP_BAD_REQUEST, String.valueOf(e.getMessage())));
            return;
        }

        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JoypleLogger.d(TAG + "%s %s failed : %s", request.method(), request.url(), e);
                int errorCode = e instanceof SocketTimeoutException ? JoypleErrorCode.CLIENT_HTTP_TIME_OUT : JoypleErrorCode.NETWORK_ERROR;
                deliverFail(listener, new OkHttpException(errorCode, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final JSONObject json = parse(response);
                    sMainHandler.post(() -> listener.onComplete(json));
                } catch (OkHttpException e) {
                    deliverFail(listener, e);
                } catch (IOException e) {
                    deliverFail(listener, new OkHttpException(JoypleErrorCode.NETWORK_ERROR, String.valueOf(e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest() throws IOException {
        Request.Builder builder = new Request.Builder().url(mRequest.getUrl());
        for (Map.Entry<String, String> header : mRequest.getHeader().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }

        if (mRequest.getMethod() == HttpMethod.POST) {
            builder.post(mRequest.getRequestBody());
        } else {
            builder.get();
        }

        JoypleLogger.d(TAG + "%s %s %s", mRequest.getMethod(), mRequest.getUrl(), mRequest.getRequestBodyStr());
        return builder.build();
    }

    private static JSONObject parse(Response response) throws IOException, OkHttpException {
        ResponseBody body = response.body();
        String bodyStr = body != null ? body.string() : "";
        JoypleLogger.d(TAG + "response %d %s", response.code(), bodyStr);

        try {
            return new JSONObject(bodyStr);
        } catch (JSONException e) {
            throw new OkHttpException(response.isSuccessful() ? JoypleErrorCode.CLIENT_HTTP_BAD_REQUEST : response.code(),
                    response.isSuccessful() ? "Json parsing error" : response.message());
        }
    }

    private static void deliverFail(final ResponseListener listener, final OkHttpException exception) {
        sMainHandler.post(() -> listener.onFail(exception));
    }
}
