// Stand-in for Google sign-in's account: every value is derived from the account id typed on the stand-in's
// screen and from what the options asked for (the id token is an unsigned JWT whose "sub" is the id; the
// server auth code carries the id too), so the server stand-in can check them.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import signinstandin.SignInActivity;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String accountId, GoogleSignInOptions options) {
        id = accountId;
        email = options.email ? (accountId.contains("@") ? accountId : accountId + "@gmail.com") : null;
        idToken = options.idTokenClientId == null ? null : SignInActivity.unsignedJwt(claims(options.idTokenClientId));
        serverAuthCode = options.serverAuthCodeClientId == null ? null : "4/" + Base64.encodeToString(
                claims(options.serverAuthCodeClientId).toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private JSONObject claims(String clientId) {
        try {
            JSONObject claims = new JSONObject().put("iss", "accounts.google.com").put("aud", clientId).put("sub", id);
            if (email != null) claims.put("email", email);
            return claims;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Uri getPhotoUrl() {
        return Uri.parse("https://lh3.googleusercontent.com/a/" + Uri.encode(id));
    }
}
