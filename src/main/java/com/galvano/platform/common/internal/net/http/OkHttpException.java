package com.galvano.platform.common.internal.net.http;

/**
 * 응답을 받지 못했거나 JSON 이 아닌 응답의 오류
 */
public class OkHttpException extends Exception {
    private final int mErrorCode;

    public OkHttpException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
