/*
 * Signs a user in to a Google account through the standard Google Sign-In flow and keeps the
 * resulting account so its user id and ID token can be read. logIn shows the interactive sign-in
 * screen through the proxy activity, while autoLogin tries a silent sign-in. Both build one shared
 * client on first use, configured from the Google auth provider's web client id. Both pass the
 * finished task to one handler, which stores the account and reports success, -501 for a cancel,
 * or -500 otherwise. logOut signs out and clears the stored account.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * Google 서비스 인증 연동 담당 서비스 클래스
 */

public class GoogleSignService {
    private static String TAG = JoypleUtil.GetClassTagName(GoogleSignService.class);


    private final static int REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN = 9001;

    // SignIn client
    private GoogleSignInClient mGoogleSignInClient;
    // Google account 관련 변수
    private GoogleSignInAccount mGoogleAccount;

    public void init() {

    }

    /**
     * Silent sign-in with no stored preference gate, so it is attempted whenever called. A
     * configuration error returns -500 at once; otherwise the complete listener, which fires on
     * success and failure alike, passes the task to handleGoogleSignInAccount.
     */
    public void autoLogin(final Activity activity, final IJoypleResultCallback<Void> callback) {
        if (mGoogleSignInClient == null) {
            JoypleResult<GoogleSignInClient> gsClientRet = getGoogleSignInClient(activity);
            if (!gsClientRet.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(gsClientRet.getErrorCode(), gsClientRet.getErrorMessage()));
                return;
            } else {
                mGoogleSignInClient = gsClientRet.getContent();
            }
        }

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                handleGoogleSignInAccount(task, callback);
            }
        });
    }

    /**
     * 구글 로그인 담당 메서드
     *
     * @param activity 액티비티
     * @param callback 콜백
     */
    public void logIn(Activity activity, final IJoypleResultCallback<Void> callback) {
        // The client is built once and reused by both sign-in paths and logOut; a configuration
        // failure leaves it null, so the next call tries again.
        if (mGoogleSignInClient == null) {
            JoypleResult<GoogleSignInClient> gsClientRet = getGoogleSignInClient(activity);
            if (!gsClientRet.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(gsClientRet.getErrorCode(), gsClientRet.getErrorMessage()));
                return;
            } else {
                mGoogleSignInClient = gsClientRet.getContent();
            }
        }

        // Google Sign In Intent 실행
        Intent googleIntent = mGoogleSignInClient.getSignInIntent();
        JoypleProxyActivity.RunJoypleActivity(activity, googleIntent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A missing or failed result becomes a failed task and is reported through the
                // handler's error mapping.
                handleGoogleSignInAccount(GoogleSignIn.getSignedInAccountFromIntent(data), callback);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }


    /**
     * Google SignIn Client 생성 & 초기화
     *
     * @param activity : activity
     * @return GoogleSignInClient
     */
    private JoypleResult<GoogleSignInClient> getGoogleSignInClient(Activity activity) {
        // google web client id 값 가져오기
        IIdpAuthInfo authProvider = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE);

        // Both configuration errors use -500, the same code as generic sign-in failures in the
        // handler.
        if (authProvider == null) {
            return JoypleResult.GetFailResult(-500, "Google authorization setting error.");
        }

        String webClientId = authProvider.getAuthProviderId();
        if (TextUtils.isEmpty(webClientId)) {
            return JoypleResult.GetFailResult(-500, "Google authorization setting error.(webClientId is null)");
        }

        // Requesting an ID token for the web client id makes the returned account carry the ID
        // token that getIdToken returns.
        GoogleSignInOptions gsOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                // id, email, profile 얻기 위해서
                .requestIdToken(webClientId)
                // Request email address
                .requestEmail()
                .build();

        // Google Sign In Client 생성
        return JoypleResult.GetSuccessResult(GoogleSignIn.getClient(activity, gsOptions));
    }

    /**
     * Current Google Signed In Account
     *
     * @param completedTask : Task
     */
    private void handleGoogleSignInAccount(Task<GoogleSignInAccount> completedTask, final IJoypleResultCallback<Void> callback) {
        try {
            // getResult throws the task's ApiException on failure, so the previous account stays
            // stored and the success callback is skipped.
            mGoogleAccount = completedTask.getResult(ApiException.class);

            JoypleLogger.d(TAG + "Google SignIn Success!!");
            callback.onResult(JoypleResult.GetSuccessResult());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            JoypleLogger.d(TAG + "Google SignInResult : failed code = " + e.getStatusCode());

            int errorCode = -500;
            String errorMessage = "Google Auth Error (" + e.getStatusCode() + ")";
            // Example: a cancelled sign-in screen gives -501 "User canceled log in."; any other
            // status s gives -500 "Google Auth Error (s)".
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorCode = -501;
                errorMessage = "User canceled log in.";
            }

            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
        }
    }

    /**
     * LogOut 구글 로그아웃
     */
    public void logOut() {
        // The task returned by signOut is not awaited, but the account is cleared at once, so
        // getUserId and getIdToken return empty strings straight after this call.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
        mGoogleAccount = null;
    }

    /**
     * return Google Account UserId
     *
     * @return user id
     */
    public String getUserId() {
        // return Google user ID
        return (mGoogleSignInClient != null && mGoogleAccount != null) ? mGoogleAccount.getId() : "";
    }

    /**
     * return Google Account ID Token
     *
     * @return id token
     */
    public String getIdToken() {
        // return Id Token
        return (mGoogleSignInClient != null && mGoogleAccount != null) ? mGoogleAccount.getIdToken() : "";
    }
}
