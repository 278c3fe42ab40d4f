/*
 * Request type built through its nested Builder, which passes itself to the AbstractRequest
 * constructor; the private constructor means callers create instances with build().
 */
package com.galvano.android.http;

public class AsyncRequest extends AbstractRequest {

    private AsyncRequest(AsyncRequest.Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractRequest.Builder {

        public Builder(String httpUrl) {
            super(httpUrl);
        }

        @Override
        public AsyncRequest build() {
            return new AsyncRequest(this);
        }
    }
}
