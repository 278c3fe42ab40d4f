package com.galvano.platform.common.internal.net.http;

import org.json.JSONObject;

public interface ResponseListener {
    void onComplete(JSONObject response);

    void onFail(OkHttpException okHttpException);
}
