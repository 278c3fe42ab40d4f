// Stand-in for Facebook Gaming's friend finder (not rebuilt). It is open to gaming accounts only, as the real
// one is; the stand-in has no friends to find, so showing it completes at once.
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class FriendFinderDialog {
    public static final class Result {
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (token == null || token.isExpired() || !"gaming".equals(token.getGraphDomain())) {
                callback.onError(new FacebookException("The friend finder needs a Facebook Gaming login."));
            } else {
                callback.onSuccess(new Result());
            }
        });
    }
}
