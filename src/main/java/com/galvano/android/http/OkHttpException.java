package com.galvano.android.http;

public class OkHttpException extends Exception {
    private final int errorCode;

    public OkHttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
