// Stand-in for Facebook login (not rebuilt): logging in opens the stand-in's screen for result; the account id
// typed there becomes the user id of a new current access token carrying the asked permissions. Asked for the
// permissions of Facebook Login for Gaming (gaming_profile), the token is on the "gaming" graph domain.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import signinstandin.SignInActivity;

public class LoginManager {
    /** The request code the real SDK uses for login. */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_PERMISSIONS = "facebook_login_permissions";
    private static final long TOKEN_LIFETIME_DAYS = 60;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    private LoginManager() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra(SignInActivity.EXTRA_PROVIDER, "Facebook");
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID);
            if (resultCode != Activity.RESULT_OK || userId == null) {
                callback.onCancel();
                return true;
            }
            ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            boolean gaming = permissions != null && permissions.contains("gaming_profile");
            AccessToken token = new AccessToken(tokenString(userId), FacebookSdk.getApplicationId(), userId,
                    new HashSet<>(permissions == null ? new ArrayList<>() : permissions),
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(TOKEN_LIFETIME_DAYS)), gaming ? "gaming" : "facebook");
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
            return true;
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String tokenString(String userId) {
        try {
            return SignInActivity.unsignedJwt(new JSONObject()
                    .put("app_id", FacebookSdk.getApplicationId()).put("user_id", userId).put("iat", System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
