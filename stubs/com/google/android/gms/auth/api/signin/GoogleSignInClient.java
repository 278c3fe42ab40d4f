// Stand-in for Google sign-in's client: the sign-in intent opens the stand-in's screen; silent sign-in answers
// with the account last signed in with the same kind of options, as long as it has not signed out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import signinstandin.SignInActivity;

public class GoogleSignInClient {
    private final Context context;
    final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(SignInActivity.EXTRA_PROVIDER, options.games ? "Google Play Games" : "Google");
        intent.putExtra(GoogleSignIn.EXTRA_GAMES, options.games);
        intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT, options.idTokenClientId);
        intent.putExtra(GoogleSignIn.EXTRA_AUTH_CODE_CLIENT, options.serverAuthCodeClientId);
        intent.putExtra(GoogleSignIn.EXTRA_EMAIL, options.email);
        return intent;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String accountId = GoogleSignIn.signedInAccountId(options.games);
        if (accountId == null) {
            source.setException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "Sign in required"));
        } else {
            source.setResult(new GoogleSignInAccount(accountId, options));
        }
        return source.getTask();
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(options.games);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
