package com.galvano.platform;

public interface JoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
