/*
 * Describes a multipart form POST whose body is assembled from parts collected by its Builder. The
 * builder gathers the URL, headers, request type and form-data parts, and build() hands them to
 * the request, which passes headers and request type to HttpRequest.init.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class JoypleHttpMultipartRequest extends HttpRequest {
    private final String mUrl;
    /**
     * This is the same list the builder filled, not a copy, so parts added through the builder
     * after build() still show up in the body.
     */
    private final List<MultipartBody.Part> mParameters;

    private JoypleHttpMultipartRequest(JoypleHttpMultipartRequest.Builder builder) {
        this.mUrl = builder.mUrl;
        this.mParameters = builder.mParameters;
        init(builder.mHeader, builder.mRequestType);
    }

    @Override
    public String getUrl() throws UnsupportedEncodingException {
        return mUrl;
    }

    @Override
    public HttpMethod getMethod() {
        // The method is fixed at POST, and the builder offers no way to change it.
        return HttpMethod.POST;
    }

    @Override
    public RequestBody getRequestBody() {
        // Parts are added in the order they were collected, under the multipart/form-data type;
        // with no parts at all, OkHttp's build() throws IllegalStateException.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (MultipartBody.Part one : mParameters) {
            multipartBodyBuilder.addPart(one);
        }

        return multipartBodyBuilder.build();
    }

    @Override
    public String getRequestBodyStr() {
        // The text form of a multipart body is always empty.
        return "";
    }

    public static class Builder {
        private final String mUrl;
        private HttpRequestType mRequestType = HttpRequestType.NONE;
        private Map<String, String> mHeader = new HashMap<>();
        private final List<MultipartBody.Part> mParameters = new ArrayList<>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder requestType(HttpRequestType type) {
            mRequestType = type;

            return this;
        }

        /**
         * Replaces the header map, so later addHeader calls write into the map passed here.
         */
        public Builder header(Map<String, String> map) {
            mHeader = map;

            return this;
        }

        public Builder addHeader(String key, String value) {
            mHeader.put(key, value);

            return this;
        }

        /**
         * OkHttp takes the second argument as the part's filename in its Content-Disposition
         * header, and the given body supplies the content.
         */
        public Builder addFormDataPart(String name, String value, RequestBody body) {
            mParameters.add(MultipartBody.Part.createFormData(name, value, body));

            return this;
        }

        public JoypleHttpMultipartRequest build() {
            return new JoypleHttpMultipartRequest(this);
        }
    }
}
