/*
 * Describes a single HTTP request whose parameters travel in the query string, the body, or both,
 * depending on method and content type. The Builder gathers the URL, the method (GET by default),
 * the content type (form-encoded by default), the request type, headers and a parameter map.
 * build() passes headers and request type to HttpRequest.init. getUrl, getRequestBody and
 * getRequestBodyStr all read the same parameter map, so a method other than GET or POST sends the
 * parameters both in the URL and in the body.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleHttpRequest extends HttpRequest {
    /**
     * Joins the base URL and the encoded parameter string with a question mark.
     */
    private static final String AMPERSAND_SEPARATED_STRING = "%s?%s";

    private final String mUrl;
    private final HttpMethod mMethod;
    private final HttpContentType mContentType;
    private final Map<String, Object> mParameters;

    private JoypleHttpRequest(Builder builder) {
        this.mUrl = builder.mUrl;
        this.mMethod = builder.mMethod;
        this.mContentType = builder.mContentType;
        this.mParameters = builder.mParameters;
        init(builder.mHeader, builder.mRequestType);
    }

    @Override
    public String getUrl() throws UnsupportedEncodingException {
        // If request is POST, pass any parameters as a JSONObject in the RequestBody
        if (mMethod == HttpMethod.POST || mParameters.isEmpty()) {
            return mUrl;
        }

        // This is reached for every method except POST once parameters exist. For GET on /items
        // with one parameter, the result is /items? followed by whatever EncodeURLParameters
        // returns for the map.
        final String encodedURLParameters = CodecUtils.EncodeURLParameters(mParameters);
        return String.format(AMPERSAND_SEPARATED_STRING, mUrl, encodedURLParameters);
    }

    @Override
    public HttpMethod getMethod() {
        return this.mMethod;
    }

    @Override
    public RequestBody getRequestBody() {
        if (mMethod == HttpMethod.GET) {
            // GET requests carry no body; their parameters go only in the query string.
            return null;
        }
        String jsonBody = new JSONObject(mParameters).toString();
        RequestBody body;
        if (mContentType == HttpContentType.JSON) {
            // Use UTF-8 by default
            body = RequestBody.create(MediaType.get("application/json"), jsonBody);
        } else {
            // Form encoding uses each value's toString(), and a null value makes requireNonNull
            // throw NullPointerException.
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : this.mParameters.keySet()) {
                builder.add(key, Objects.requireNonNull(this.mParameters.get(key)).toString());
            }
            body = builder.build();
        }
        return body;
    }

    @Override
    public String getRequestBodyStr() {
        if (mMethod == HttpMethod.GET) {
            return "";
        }

        // The JSON text of the parameters is returned for any non-GET request, even one sent
        // form-encoded, so it can differ from the body actually sent.
        return new JSONObject(mParameters).toString();
    }

    // Make a Builder class to create instances of JoypleHttpRequest
    public static class Builder {
        private final String mUrl;
        private HttpMethod mMethod = HttpMethod.GET;
        private HttpContentType mContentType = HttpContentType.FORM_URL_ENCODED;
        private HttpRequestType mRequestType = HttpRequestType.NONE;
        private Map<String, String> mHeader = new HashMap<>();
        /**
         * The built request keeps this map itself, so later changes to it also reach that request.
         */
        private Map<String, Object> mParameters = new HashMap<>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder method(HttpMethod method) {
            mMethod = method;

            return this;
        }

        public Builder contentType(HttpContentType type) {
            mContentType = type;

            return this;
        }

        public Builder requestType(HttpRequestType type) {
            mRequestType = type;

            return this;
        }

        public Builder header(Map<String, String> map) {
            mHeader = map;

            return this;
        }

        public Builder addHeader(String key, String value) {
            mHeader.put(key, value);

            return this;
        }

        public Builder parameters(Map<String, Object> map) {
            if (map != null) {
                // A null map is ignored and the current parameters stay. A non-null map is kept by
                // reference, so addParameter afterwards writes into the caller's map.
                mParameters = map;
            }

            return this;
        }

        public Builder addParameter(String key, Object value) {
            mParameters.put(key, value);

            return this;
        }

        public Builder parameters(JSONObject parameters) {
            try {
                // If the conversion throws JSONException, the previously set parameters are kept
                // unchanged.
                mParameters = JsonUtil.toMap(parameters);
            } catch (JSONException ignore) {
            }

            return this;
        }

        public JoypleHttpRequest build() {
            return new JoypleHttpRequest(this);
        }
    }
}
