/*
 * Wraps the GoPlay SDK for VTC sign-in: init hands the client id and secret to the SDK, login
 * starts a manual login and waits for its result, and logOut ends the SDK session. Login results
 * arrive as local broadcasts, and each login call registers its own receiver, which removes itself
 * after the first success, cancel or error and reports once to the caller.
 */
package com.galvano.platform.idp.vtc;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvazo.gamesdk.core.GoPlayReceiver;
import com.telvazo.gamesdk.core.GoPlaySDK;
import com.telvazo.gamesdk.models.GoPlaySession;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class VTCManager {

    private static final String TAG = JoypleUtil.GetClassTagName(VTCManager.class);

    public void init(Activity activity, String clientId, String clientSecret) {
        GoPlaySDK.getInstance().init(activity, true, clientId, clientSecret);
    }

    public void login(Context context, final IJoypleResultCallback<GoPlaySession> callback) {

        // The SDK login is started first and the receiver is registered right after; the filter
        // lets through only the three login actions below.
        GoPlaySDK.getInstance().manualLogin();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.scoin.login.success");
        filter.addAction("com.scoin.login.error");
        filter.addAction("com.scoin.login.cancel");

        // A fresh anonymous receiver is made per call, so each result goes to the callback of the
        // login that created it.
        LocalBroadcastManager.getInstance(context).registerReceiver(new GoPlayReceiver() {
            @Override
            public void onLoginSuccess(GoPlaySession data) {
                JoypleLogger.d(TAG + "VTC Login Success!!!");

                String strContent = "userId : " + data.userId + "\n" +
                                    "userName : " + data.userName;

                JoypleLogger.d(TAG + strContent);

                // Unregistering before the callback means a later broadcast cannot report to this
                // caller a second time.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                callback.onResult(JoypleResult.GetSuccessResult(data));
            }

            @Override
            public void onLoginCancel() {
                JoypleLogger.d(TAG + "VTC Login Cancel!!!");
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A cancel maps to -501, and an SDK error to -531 with the SDK's message.
                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in"));
            }

            @Override
            public void onLoginError(String data) {
                JoypleLogger.d(TAG + "VTC Login Error!!! + " + data);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                callback.onResult(JoypleResult.GetFailResult(-531, data));
            }

            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLogoutError(String s) {

            }
        }, filter);
    }

    public void logOut() {
        // Passes false to the SDK logout; AuthClientVTC.authExpires calls this when a session
        // expires.
        GoPlaySDK.getInstance().logout(false);
    }
}
