package com.galvano.android.http;

public interface ResponseListener<T> {
    void onComplete(T result);

    void onException(OkHttpException exception);
}
