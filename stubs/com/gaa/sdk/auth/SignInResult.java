// Stand-in for the ONE store auth SDK's SignInResult: the response code of a sign-in (0 = signed in).
package com.gaa.sdk.auth;

public class SignInResult {
    private final int code;

    SignInResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
