// The VTC GoPlay stand-in's login screen: the typed account becomes a GoPlay session (the access token is an
// unsigned JWT with uid, name and account type, read back by GoPlaySession), broadcast as the real SDK does.
package com.telvazo.gamesdk.core;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvazo.gamesdk.models.GoPlaySession;

import org.json.JSONException;
import org.json.JSONObject;

import signinstandin.SignInActivity;

public class GoPlayLoginActivity extends SignInActivity {
    static final String EXTRA_CLIENT_ID = "goplay_client_id";
    private static final int ACCOUNT_TYPE_GOPLAY = 1;
    private static final int EXPIRES_IN_SECONDS = 3600;

    @Override
    protected void onSignedIn(String accountId) {
        Intent intent;
        try {
            int uid = accountId.matches("\\d{1,9}") ? Integer.parseInt(accountId) : accountId.hashCode() & 0x3fffffff;
            JSONObject claims = new JSONObject().put("uid", uid).put("name", accountId).put("aty", ACCOUNT_TYPE_GOPLAY)
                    .put("aud", getIntent().getStringExtra(EXTRA_CLIENT_ID));
            JSONObject json = new JSONObject()
                    .put("access_token", unsignedJwt(claims))
                    .put("refresh_token", unsignedJwt(new JSONObject().put("uid", uid).put("typ", "refresh")))
                    .put("expires_in", EXPIRES_IN_SECONDS);
            GoPlaySession session = GoPlaySession.fromJson(json);
            GoPlaySDK.getInstance().setSession(session);
            intent = new Intent(GoPlayReceiver.ACTION_LOGIN_SUCCESS).putExtra(GoPlayReceiver.EXTRA_SESSION, session);
        } catch (JSONException e) {
            intent = new Intent(GoPlayReceiver.ACTION_LOGIN_ERROR).putExtra(GoPlayReceiver.EXTRA_MESSAGE, e.getMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCanceled() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GoPlayReceiver.ACTION_LOGIN_CANCEL));
    }
}
