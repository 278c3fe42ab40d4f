// Stand-in for UMP's form error.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(int errorCode, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public static class ErrorCode {
        public static final int INVALID_OPERATION = 3;
    }
}
