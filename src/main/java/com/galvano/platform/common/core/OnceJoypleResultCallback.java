package com.galvano.platform.common.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 감싼 콜백을 한 번만 호출한다. (두 번째 이후의 결과는 버린다.)
 */
public class OnceJoypleResultCallback<T> implements IJoypleResultCallback<T> {
    private final IJoypleResultCallback<T> mCallback;
    private final AtomicBoolean mbCalled = new AtomicBoolean(false);

    public OnceJoypleResultCallback(IJoypleResultCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onResult(JoypleResult<T> result) {
        if (mbCalled.compareAndSet(false, true) && mCallback != null) {
            mCallback.onResult(result);
        }
    }
}
