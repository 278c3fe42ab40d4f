package com.galvano.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 요청을 보내고 응답 본문을 JSONObject 로 돌려준다. call 의 결과는 UI 스레드로 전달한다.
 */
public class JSONRequestRunner extends RequestRunner<JSONObject> {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JSONRequestRunner(AbstractRequest.Builder builder) {
        super(builder);
    }

    @Override
    public JSONObject get() {
        try (Response response = client.newCall(toOkHttpRequest()).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void call(final ResponseListener<JSONObject> listener) {
        final Request okRequest;
        try {
            okRequest = toOkHttpRequest();
        } catch (IOException | IllegalArgumentException e) {
            deliver(listener, null, new OkHttpException(-400, String.valueOf(e.getMessage())));
            return;
        }

        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new OkHttpException(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    deliver(listener, new JSONObject(response.body().string()), null);
                } catch (IOException | JSONException e) {
                    deliver(listener, null, new OkHttpException(response.code(), String.valueOf(e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request toOkHttpRequest() throws IOException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        if (request.getMethod() == HttpMethod.POST) {
            builder.post(request.getRequestBody());
        }
        return builder.build();
    }

    private static void deliver(final ResponseListener<JSONObject> listener, final JSONObject result, final OkHttpException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onException(exception);
                } else {
                    listener.onComplete(result);
                }
            }
        });
    }
}
