/*
 * Builds a POST request whose body is a multipart form made from parts collected by the nested
 * Builder. The builder gathers the URL, headers, request type and form-data parts, and build()
 * passes them to the private constructor. The constructor hands headers and type to the base class
 * through init. Every call to getRequestBody assembles a new form body from the stored part list,
 * and the string form of the body is always empty.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpReqeust;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class JoypleHttpMultipartReqeust extends HttpReqeust {
    private final String mUrl;
    /**
     * The same list object the builder filled, so parts added to the builder after build() also
     * reach this request.
     */
    private final List<MultipartBody.Part> mParameters;

    private JoypleHttpMultipartReqeust(Builder builder) {
        mUrl = builder.mUrl;
        mParameters = builder.mParameters;
        init(builder.mHeader, builder.mReqeustType);
    }

    @Override
    public String getUrl() throws UnsupportedEncodingException {
        return mUrl;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public RequestBody getRequestBody() {
        // FORM sets the multipart/form-data content type; parts keep the order in which they were
        // added.
        MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (MultipartBody.Part part : mParameters) {
            multipartBody.addPart(part);
        }
        return multipartBody.build();
    }

    @Override
    public String getRequestBodyStr() {
        // Multipart bodies have no string form here, so an empty string is returned.
        return "";
    }

    public static class Builder {
        private final String mUrl;
        private final List<MultipartBody.Part> mParameters;
        private HttpRequestType mReqeustType = HttpRequestType.NONE;
        /**
         * Defaults to a mutable map so addHeader works without header(); after header(map),
         * addHeader writes into the caller's map, which must then accept puts.
         */
        private Map<String, String> mHeader = new HashMap<>();

        public Builder( String url ) {
            mUrl = url;
            mParameters = new ArrayList<>();
        }

        public Builder reqeustType( HttpRequestType requestType ) {
            mReqeustType = requestType;
            return this;
        }

        public Builder header( Map<String, String> headers ) {
            mHeader = headers;
            return this;
        }

        public Builder addHeader( String key, String value ) {
            mHeader.put( key, value );
            return this;
        }

        /**
         * OkHttp treats a null filename as a plain form field rather than a file part.
         */
        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            mParameters.add( MultipartBody.Part.createFormData(name, filename, body) );
            return this;
        }

        public JoypleHttpMultipartReqeust build() {
            return new JoypleHttpMultipartReqeust( this );
        }
    }

}
