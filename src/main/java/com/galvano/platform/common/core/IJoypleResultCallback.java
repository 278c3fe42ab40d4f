package com.galvano.platform.common.core;

@FunctionalInterface
public interface IJoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
