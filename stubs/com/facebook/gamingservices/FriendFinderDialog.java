// Stand-in for Facebook Gaming's friend finder (not rebuilt). It opens for a valid access token only, as the real
// one does, on the SDK's dialog screen (com.facebook.FacebookActivity) started for result; the result comes back
// through the CallbackManager: closed with Done it succeeds, cancelled it reports the cancel.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

public class FriendFinderDialog {
    /** The request code the dialog's screen answers on. */
    private static final int REQUEST_CODE = 64221;

    public static final class Result {
    }

    private final Activity activity;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Result());
            else callback.onCancel();
            return true;
        });
    }

    public void show() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            throw new FacebookException("Attempted to open the friend finder with an invalid access token");
        }
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_TITLE, "Facebook friend finder of app " + token.getApplicationId()), REQUEST_CODE);
    }
}
