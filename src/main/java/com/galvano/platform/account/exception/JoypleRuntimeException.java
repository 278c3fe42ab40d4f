package com.galvano.platform.account.exception;

/**
 * SDK 내부에서 진행할 수 없는 상태(필수 값 누락 등)를 알리는 unchecked 예외.
 */
public class JoypleRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 3418824575325513384L;

    public JoypleRuntimeException(String message) {
        super(message);
    }
}
