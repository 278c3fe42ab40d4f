// Stand-in for Google sign-in (not rebuilt): clients open the stand-in's screen; the account it answers is
// remembered (per Google / Play Games sign-in) until signed out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import signinstandin.SignInActivity;

public final class GoogleSignIn {
    static final String EXTRA_GAMES = "google_signin_games";
    static final String EXTRA_ID_TOKEN_CLIENT = "google_signin_id_token_client";
    static final String EXTRA_AUTH_CODE_CLIENT = "google_signin_auth_code_client";
    static final String EXTRA_EMAIL = "google_signin_email";

    private static String signedInId;
    private static String signedInGamesId;
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account the sign-in screen answered, or the cancel status when it was closed without signing in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String accountId = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID);
        if (accountId == null) {
            source.setException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
            return source.getTask();
        }

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(data.getBooleanExtra(EXTRA_GAMES, false)
                ? GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN : GoogleSignInOptions.DEFAULT_SIGN_IN);
        if (data.getStringExtra(EXTRA_ID_TOKEN_CLIENT) != null) builder.requestIdToken(data.getStringExtra(EXTRA_ID_TOKEN_CLIENT));
        if (data.getStringExtra(EXTRA_AUTH_CODE_CLIENT) != null) builder.requestServerAuthCode(data.getStringExtra(EXTRA_AUTH_CODE_CLIENT));
        if (data.getBooleanExtra(EXTRA_EMAIL, false)) builder.requestEmail();
        GoogleSignInOptions options = builder.build();

        synchronized (GoogleSignIn.class) {
            if (options.games) signedInGamesId = accountId;
            else signedInId = accountId;
            lastAccount = new GoogleSignInAccount(accountId, options);
            source.setResult(lastAccount);
        }
        return source.getTask();
    }

    /** The account of the last sign-in, until a sign-out (null when none). */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    static synchronized String signedInAccountId(boolean games) {
        return games ? signedInGamesId : signedInId;
    }

    static synchronized void signOut(boolean games) {
        if (games) signedInGamesId = null;
        else signedInId = null;
        lastAccount = null;
    }
}
