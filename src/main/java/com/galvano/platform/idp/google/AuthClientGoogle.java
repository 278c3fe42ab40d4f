/*
 * Wraps Google Sign-In from Google Play services as an AuthClient for the account layer. init must
 * succeed first: it checks that the Google library and Play services are present, then builds a
 * GoogleSignInClient from the web client id configured for the GOOGLE auth provider. Interactive
 * sign-in (idpLogin, through a proxy activity) and silent sign-in (autoIdpLogin) both end in
 * handleGoogleSignInAccount. That method stores the token, account id and photo URL in fields that
 * getAcountInfo, getToken and the user-id match checks read later. authorizeByType and linkService
 * add a server account check, the policy UI and authorization or linking on top of that sign-in;
 * authExpires signs out and clears the cached token.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google 클라이언트
 */
public class AuthClientGoogle extends AuthClient
{
    /**
     * Prefix for every log message written by this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGoogle.class);
    /**
     * Used only as the request code of the Play services error dialog shown by init.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3001;

    /**
     * Filled from account.getIdToken() on each successful sign-in, or from the bundle in
     * setExtraData. It is empty when neither has run, and it is sent to the server as
     * sns_access_token.
     */
    private String mGoogleAccessToken = "";
    /**
     * Google account id from the last successful sign-in. isMatchingUserId compares it with the
     * stored user to detect that a different Google account signed in.
     */
    private String mGoogleUserId = "";
    /**
     * Photo URL of the last signed-in account as a string, or empty if the account has none.
     */
    private String mGoogleImageUrl = "";
    /**
     * Built once by init and kept across calls. idpLogin and autoIdpLogin dereference it, so init
     * must have succeeded before they are called.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Activity from the first init that got past the early return. authExpires uses it as the
     * context for clearToken.
     */
    private Activity mActivity;

    /**
     * Becomes true only after every check in init passes. After that, later init calls report
     * success at once and do not replace mActivity.
     */
    private boolean mbIsInit = false;

    /**
     * Singleton 객체를 생성한다.
     */
    private static final class AuthClientHolder { static public final AuthClientGoogle instance = new AuthClientGoogle(); }

    /**
     * Singleton 인스턴스를 얻는다.
     * @return singleton instance
     */
    public static AuthClientGoogle GetInstance()
    {
        // The holder class is initialised on the first GetInstance call, so the JVM creates the
        // single instance lazily and only once.
        return AuthClientHolder.instance;
    }


    @Override
    public void init(final Activity activity, final IJoypleResultCallback<AuthClient> result)
    {
        // Repeated init calls are cheap once one has succeeded.
        if (mbIsInit)
        {
            result.onResult(JoypleResult.GetSuccessResult(GetInstance()));
            return;
        }
        mActivity = activity;
        // Drops any token left by setExtraData or an earlier sign-in before the checks run, so a
        // failed init leaves no token behind.
        mGoogleAccessToken = "";

        // Fails with -516 before GoogleApiAvailability is touched, because that call needs the
        // Google classes to be present.
        if (!ApplicationUtils.existsGoogleLib()) {
            result.onResult(JoypleResult.GetFailResult(-516, "Not Find Google library..."));
            return;
        }

        // Any result other than SUCCESS ends init as a failure; the branch below only chooses how
        // that failure is reported.
        int availableResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if(availableResult != ConnectionResult.SUCCESS)
        {
            // For a resolvable error, the Play services dialog is shown on the UI thread and -528
            // is reported only once the user dismisses it. init still fails in that case, so the
            // caller has to call init again afterwards.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(availableResult))
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
                        Dialog dialog = gApi.getErrorDialog(activity, availableResult, REQUEST_CODE_RECOVER_PLAY_SERVICES);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface)
                            {
                                JoypleLogger.d(TAG + "isGooglePlayServicesAvailable false ");
                                result.onResult(JoypleResult.GetFailResult(-528, "Google Play Services must be installed"));
                            }
                        });
                        dialog.show();
                    }
                });
            }
            else
            {
                // Unresolvable errors fail at once with the same -528 code and no dialog.
                result.onResult(JoypleResult.GetFailResult(-528, "This device does not support Google Play services."));
            }
            // mbIsInit stays false on both paths, so the next init call repeats the whole
            // availability check.
            return;
        }

        // A client built by an earlier call is reused, so the provider configuration is read only
        // until a client exists.
        if (mGoogleSignInClient == null)
        {
            mGoogleSignInClient = getGoogleSignInClient(activity);
            if(mGoogleSignInClient == null)
            {
                // getGoogleSignInClient returns null when the GOOGLE provider is not configured or
                // its web client id is empty.
                result.onResult(JoypleResult.GetFailResult(-533, "Google authorization setting error.(or webClientId is null)"));
                return;
            }
        }

        // Set only after the client exists, so the early return can never hand back an instance
        // without a client.
        mbIsInit = true;
        result.onResult(JoypleResult.GetSuccessResult(GetInstance()));
    }


    @Override
    public void setExtraData(Bundle bundle)
    {
        // Overwrites the current token; a missing key yields an empty string.
        mGoogleAccessToken = bundle.getString("sns_access_token", "");
    }


    @Override
    protected AuthType getAuthType()
    {
        return AuthType.GOOGLE;
    }


    @Override
    public String getToken()
    {
        return mGoogleAccessToken;
    }


    @Override
    public void getIDPImageURL(final Activity activity, final IJoypleResultCallback<String> result)
    {
        // Runs a silent sign-in first so the fields, and with them the photo URL, belong to the
        // account currently signed in. Any silent failure is reported as -545 and its own code is
        // discarded.
        autoIdpLogin(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> innerResult)
            {
                if (!innerResult.isSuccess())
                {
                    result.onResult(JoypleResult.GetFailResult(-545, "THIRD PARTY LOGIN REQUIRED"));
                    return;
                }

                // If the Google account differs from the stored GOOGLE user, it signs out and
                // clears the token. It then fails with -546 instead of returning another account's
                // image.
                if (!JoypleUtil.isMatchingUserId(AuthType.GOOGLE, mGoogleUserId))
                {
                    authExpires();
                    result.onResult(JoypleResult.GetFailResult(-546, "NOT MATCHING USER ACCOUNT"));
                    return;
                }

                // The result can be an empty string when the account has no photo.
                result.onResult(JoypleResult.GetSuccessResult(mGoogleImageUrl));
            }
        });
    }


    @Override
    public void onlyIDPLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // Interactive sign-in only, with no server call. Its error code and message pass through
        // unchanged, for example -501 when the user cancels.
        idpLogin(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if (!result.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                if (!JoypleUtil.isMatchingUserId(AuthType.GOOGLE, mGoogleUserId))
                {
                    authExpires();
                    callback.onResult(JoypleResult.GetFailResult(-546, "NOT MATCHING USER ACCOUNT"));
                    return;
                }
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }


    @Override
    public void linkServiceBySnsToken(final Activity activity, final String snsToken, final IJoypleResultCallback<Void> result)
    {
        // Always fails with -699 and never calls Google.
        result.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }


    @Override
    public void authorizeByType(final Activity activity, final int serviceType, final IJoypleResultCallback<Void> callback)
    {
        JoypleLogger.d(TAG + "thidPartyLogin(Google)!! ");
        // Stores the requested service type in the inherited _serviceType field before any sign-in
        // step runs.
        _serviceType = serviceType;

        idpLogin(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> innerResult)
            {
                if (!innerResult.isSuccess())
                {
                    // 로그인 실패 혹은 취소时 前 단계로 return.
                    callback.onResult(innerResult);
                    return;
                }

                // 3rd party login Success >> code 2nd phase authorize...
                checkAccount(HttpRequestType.COMMON, getAcountInfo(), new IJoypleResultCallback<JSONObject>()
                {
                    @Override
                    public void onResult(JoypleResult<JSONObject> res)
                    {
                        // The server account check runs only after a successful Google sign-in,
                        // with the id and token it just stored. Its failures go to handleError.
                        if (!res.isSuccess())
                        {
                            handleError(res, callback);
                            return;
                        }

                        // A policy value of 1 means agreed. A missing field gives optInt 0, which
                        // is stored as not agreed, and the value is saved before either branch
                        // below runs.
                        boolean bPolicyStatus = res.getContent().optInt("policy") == 1 ? true : false;
                        JoypleSharedPreferenceManager.setAgreementStatus(activity, bPolicyStatus);
                        // Games set to ignore the EULA go straight to authorization. Others must
                        // pass the policy UI first.
                        if (JoypleGameInfoManager.GetInstance().isIgnoreEula())
                        {
                            joypleAuthorize(activity, callback);
                        }
                        else
                        {
                            JoyplePolicyManager.GetInstance().showPolicyUI(activity, new IJoypleResultCallback<List<JoypleUserPolicyInfo>>()
                            {
                                @Override
                                public void onResult(JoypleResult<List<JoypleUserPolicyInfo>> map)
                                {
                                    // If the policy UI fails or is declined, the session is
                                    // expired and -521 is reported with the policy manager's
                                    // message, so joypleAuthorize is never reached.
                                    if(!map.isSuccess())
                                    {
                                        doExpiresSession();
                                        callback.onResult(JoypleResult.GetFailResult(-521, map.getErrorMessage()));
                                        return;
                                    }
                                    joypleAuthorize(activity, callback);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        // Linking always uses service type 3, set before the sign-in starts.
        _serviceType = 3;

        idpLogin(activity, new IJoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> innerResult)
            {
                if (!innerResult.isSuccess())
                {
                    // 로그인 실패 혹은 취소时 前 단계로 return.
                    callback.onResult(innerResult);
                    return;
                }
                // The fresh sign-in's id and token are passed to thirdPartyAccountLink, which
                // reports to the same callback.
                thirdPartyAccountLink(getAcountInfo(), callback);
            }
        });
    }


    @Override
    public void autoIdpLogin(final Activity activity, final IJoypleResultCallback<Void> result)
    {
        // Signs in from the cached account without UI. Completion goes through the same handler as
        // interactive sign-in, so both paths update the fields the same way.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>()
        {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task)
            {
                JoypleLogger.d(TAG + "autoIdpLogin");
                handleGoogleSignInAccount(task, result);
            }
        });
    }


    @Override
    public void idpLogin(final Activity activity, final IJoypleResultCallback<Void> result)
    {
        // Launches the sign-in intent through a proxy activity. The outcome comes back in
        // onActivityResult, where only resultData is examined and requestCode and resultCode are
        // ignored.
        JoypleProxyActivity.RunJoypleActivity(activity, mGoogleSignInClient.getSignInIntent(), new JoypleProxyActivity.JoypleActivityListener()
        {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent resultData)
            {
                handleGoogleSignInAccount(GoogleSignIn.getSignedInAccountFromIntent(resultData), result);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            {
            }
        });
    }


    @Override
    protected Map<String, Object> getAcountInfo()
    {
        // A new map is built on each call, so it reflects the fields at call time; values are
        // empty strings if no sign-in has succeeded.
        Map<String, Object> map = new HashMap<>();
        map.put("login_type", getAuthType().getLoginType());
        map.put("id",                 mGoogleUserId);
        map.put("sns_access_token",   mGoogleAccessToken);
        return map;
    }

    @Override
    protected void notifySessionStatus()
    {
        // Records GOOGLE as the last login type, using the main context rather than an activity.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }


    @Override
    public void authExpires()
    {
        JoypleLogger.d(TAG + "authExpires()");
        // The null check lets authExpires run even if init never built a client.
        if (mGoogleSignInClient != null)
            mGoogleSignInClient.signOut();

        // GoogleAuthUtil request
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on the COMMON worker thread and reads mGoogleAccessToken when the task
                    // executes, not when authExpires was called. Exceptions are only logged, so a
                    // failed clear does not undo the sign-out.
                    GoogleAuthUtil.clearToken(mActivity, mGoogleAccessToken);
                }
                catch(Exception e)
                {
                    JoypleLogger.d(TAG + "clearToken Exception : " + e.getMessage());
                }
            }
        });
    }


    @Override
    protected String getEmail()
    {
        // Always returns an empty string; the account email is never read from the sign-in result.
        return "";
    }


    private GoogleSignInClient getGoogleSignInClient(Activity activity)
    {
        // Returns null on a missing provider or an empty id; init turns either case into -533.
        IIdpAuthInfo googleIDP = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.GOOGLE);
        if (googleIDP == null)
            return null;

        String webClientId = googleIDP.getAuthProviderId();
        if (TextUtils.isEmpty(webClientId))
            return null;

        // requestIdToken(webClientId) makes the signed-in account carry an ID token for that
        // client id, which handleGoogleSignInAccount stores as the token.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        return GoogleSignIn.getClient(activity, gso);
    }


    private void handleGoogleSignInAccount(Task<GoogleSignInAccount> task, final IJoypleResultCallback<Void> result)
    {
        try {
            // getResult(ApiException.class) rethrows a failed task as ApiException, so success and
            // failure are handled in this one method.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // Each field falls back to an empty string instead of null. Every successful sign-in
            // overwrites all three fields.
            mGoogleAccessToken =  account != null && account.getIdToken() != null ? account.getIdToken() : "";
            mGoogleUserId =  account != null && account.getId() != null ? account.getId() : "";
            mGoogleImageUrl = account != null && account.getPhotoUrl() != null ? String.valueOf(account.getPhotoUrl()) : "";

            JoypleLogger.d(TAG + "Google SignIn Success!!");
            result.onResult(JoypleResult.GetSuccessResult());

        } catch (ApiException e) {
            JoypleLogger.d(TAG + "Google SignInResult : failed code = " + e.getStatusCode());

            // The default is -528 with the status code in the message: status N gives "Google Auth
            // Error (N)". Only SIGN_IN_CANCELLED is mapped to -501.
            int ErrorCode = -528;
            String msg = "Google Auth Error (" + e.getStatusCode() + ")";
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                ErrorCode = -501;
                msg = "User canceled log in.";
            }

            // On failure the three fields are left unchanged, so values from an earlier successful
            // sign-in remain.
            result.onResult(JoypleResult.GetFailResult(ErrorCode, msg));
        }

    }
}
