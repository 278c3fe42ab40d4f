/*
 * Builds the request once at construction; subclasses return results from get() or pass them to
 * call()'s listener.
 */
package com.galvano.android.http;

public abstract class RequestRunner<T> {

    AbstractRequest request;

    public RequestRunner(AbstractRequest.Builder builder) {
        request = builder.build();
    }

    public abstract T get();

    public abstract void call(ResponseListener<T> listener);
}
