// Stand-in for the VTC GoPlay SDK (VTC sign-in is not rebuilt): manual login opens the stand-in's screen; its
// answer (a session whose access token is a JWT of the typed account, or cancel) and logouts are reported through
// local broadcasts, as the real SDK does.
package com.telvazo.gamesdk.core;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvazo.gamesdk.models.GoPlaySession;

import signinstandin.SignInActivity;

public class GoPlaySDK {
    private static GoPlaySDK instance;

    private Activity activity;
    private String clientId;
    private GoPlaySession session;

    public static synchronized GoPlaySDK getInstance() {
        if (instance == null) instance = new GoPlaySDK();
        return instance;
    }

    private GoPlaySDK() {
    }

    /**
     * @param isLive whether the live (not sandbox) GoPlay servers are meant; the stand-in has one kind only
     */
    public synchronized void init(Activity activity, boolean isLive, String clientId, String clientSecret) {
        this.activity = activity;
        this.clientId = clientId;
    }

    public void manualLogin() {
        Activity starter;
        synchronized (this) {
            starter = activity;
        }
        if (starter == null) throw new IllegalStateException("GoPlaySDK is not initialized");
        Intent intent = new Intent(starter, GoPlayLoginActivity.class);
        intent.putExtra(SignInActivity.EXTRA_PROVIDER, "VTC GoPlay");
        intent.putExtra(GoPlayLoginActivity.EXTRA_CLIENT_ID, clientId);
        starter.startActivity(intent);
    }

    /**
     * @param showConfirm whether the real SDK asks before logging out; the stand-in logs out at once
     */
    public void logout(boolean showConfirm) {
        Activity context;
        GoPlaySession ended;
        synchronized (this) {
            context = activity;
            ended = session;
            session = null;
        }
        boolean loggedIn = ended != null;
        System.out.println("GoPlaySDK logout " + (loggedIn ? ended.userName + " (uid " + ended.userId + ")" : "(no session)"));
        if (context == null) return;
        Intent intent = loggedIn ? new Intent(GoPlayReceiver.ACTION_LOGOUT_SUCCESS)
                : new Intent(GoPlayReceiver.ACTION_LOGOUT_ERROR).putExtra(GoPlayReceiver.EXTRA_MESSAGE, "Not logged in");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    synchronized void setSession(GoPlaySession session) {
        this.session = session;
    }
}
