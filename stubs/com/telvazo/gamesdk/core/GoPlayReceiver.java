// Stand-in for the VTC GoPlay SDK's receiver (VTC sign-in is not rebuilt): turns the SDK's local broadcasts into calls.
package com.telvazo.gamesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvazo.gamesdk.models.GoPlaySession;

public abstract class GoPlayReceiver extends BroadcastReceiver {
    static final String ACTION_LOGIN_SUCCESS = "com.scoin.login.success";
    static final String ACTION_LOGIN_ERROR = "com.scoin.login.error";
    static final String ACTION_LOGIN_CANCEL = "com.scoin.login.cancel";
    static final String ACTION_LOGOUT_SUCCESS = "com.scoin.logout.success";
    static final String ACTION_LOGOUT_ERROR = "com.scoin.logout.error";
    static final String EXTRA_SESSION = "session";
    static final String EXTRA_MESSAGE = "message";

    public abstract void onLoginSuccess(GoPlaySession session);

    public abstract void onLoginCancel();

    public abstract void onLoginError(String message);

    public abstract void onLogoutSuccess();

    public abstract void onLogoutError(String message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOGIN_SUCCESS.equals(action)) {
            onLoginSuccess(intent.getParcelableExtra(EXTRA_SESSION));
        } else if (ACTION_LOGIN_CANCEL.equals(action)) {
            onLoginCancel();
        } else if (ACTION_LOGIN_ERROR.equals(action)) {
            onLoginError(intent.getStringExtra(EXTRA_MESSAGE));
        } else if (ACTION_LOGOUT_SUCCESS.equals(action)) {
            onLogoutSuccess();
        } else if (ACTION_LOGOUT_ERROR.equals(action)) {
            onLogoutError(intent.getStringExtra(EXTRA_MESSAGE));
        }
    }
}
