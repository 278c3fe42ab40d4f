// Stand-in for the ONE store auth SDK's GaaSignInClient. The device's ONE store is signed in, so the
// sign-in flow answers at once that it is (code 0); the purchase stand-in never asks for a sign-in.
package com.gaa.sdk.auth;

import android.app.Activity;

public class GaaSignInClient {
    private GaaSignInClient() {
    }

    public static GaaSignInClient getClient(Activity activity) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) {
        listener.onResponse(new SignInResult(0));
    }
}
