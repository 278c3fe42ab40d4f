// Stand-in for the ONE store auth SDK's OnAuthListener.
package com.gaa.sdk.auth;

public interface OnAuthListener {
    void onResponse(SignInResult signInResult);
}
