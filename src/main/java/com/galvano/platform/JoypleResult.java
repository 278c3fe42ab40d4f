/*
 * Carries the outcome of an operation. Status 1 means success with optional content, and status 0
 * means failure with an error code and message. getFailResult sets status 0 with null content.
 */
package com.galvano.platform;

public class JoypleResult<T> {
    private int _status;
    private T _content;

    private int _errorCode;
    private String _errorMessage;

    public static JoypleResult<Void> getSuccessResult() {
        return new JoypleResult<>(1, null);
    }

    public static <T> JoypleResult<T> getSuccessResult(T content) {
        return new JoypleResult<>(1, content);
    }

    public static <T> JoypleResult<T> getFailResult(int error, String errorMessage) {
        JoypleResult<T> result = new JoypleResult<>(0, null);
        result.setError(error, errorMessage);
        return result;
    }

    /**
     * Leaves status at 0, so isSuccess() returns false.
     */
    public JoypleResult() { }

    public JoypleResult(int status, T content) {
        this._status = status;
        this._content = content;
    }

    /**
     * Returns this for chaining and leaves the status unchanged.
     */
    public JoypleResult<T> setError(int errorCode, String errorMessage) {
        this._errorCode = errorCode;
        this._errorMessage = errorMessage;
        return this;
    }

    /**
     * Only status 1 counts as success; every other value is failure.
     */
    public boolean isSuccess() {
        return this._status == 1;
    }

    public T getContent() {
        return this._content;
    }

    public int getErrorCode() { return this._errorCode; }

    public String getErrorMessage() {
        return this._errorMessage;
    }
}
