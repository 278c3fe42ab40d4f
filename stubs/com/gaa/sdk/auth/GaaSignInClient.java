// Stand-in for the ONE store auth SDK's GaaSignInClient. The sign-in flow signs the device's ONE store in
// (the person's account is known to the store) and answers at once that it is (code 0).
package com.gaa.sdk.auth;

import android.app.Activity;

import com.gaa.sdk.iap.PurchaseClient;

public class GaaSignInClient {
    private GaaSignInClient() {
    }

    public static GaaSignInClient getClient(Activity activity) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) {
        System.out.println("ONE store: signed in");
        PurchaseClient.setSignedIn(true);
        listener.onResponse(new SignInResult(0));
    }
}
