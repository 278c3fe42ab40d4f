package com.galvano.android.http;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.galvano.platform.common.utils.CodecUtils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 요청 주소, 방식, 파라미터. GET 은 쿼리 문자열로, POST 는 폼으로 보낸다.
 */
public abstract class AbstractRequest {

    private final String httpUrl;
    private final HttpMethod method;
    private final Map<String, Object> params;

    protected AbstractRequest(Builder builder) {
        this.httpUrl = builder.httpUrl;
        this.method = builder.method;
        this.params = builder.params;
    }

    public String getUrl() throws UnsupportedEncodingException {
        if (method == HttpMethod.POST || params.isEmpty()) {
            return httpUrl;
        }

        return httpUrl + "?" + CodecUtils.EncodeURLParameters(params);
    }

    public HttpMethod getMethod() {
        return method;
    }

    public RequestBody getRequestBody() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            body.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return body.build();
    }

    public static class Builder {
        private final String httpUrl;
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, Object> params = new LinkedHashMap<>();

        public Builder(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder params(JSONObject json) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.opt(key));
            }
            return this;
        }

        public AbstractRequest build() {
            return new AbstractRequest(this) {
            };
        }
    }
}
