/*
 * Follows the same builder pattern: Builder takes a URL, and build() returns a JSONRequest made
 * from that builder.
 */
package com.galvano.android.http;

public class JSONRequest extends AbstractRequest {

    private JSONRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractRequest.Builder {

        public Builder(String httpUrl) {
            super(httpUrl);
        }

        @Override
        public JSONRequest build() {
            return new JSONRequest(this);
        }
    }
}
