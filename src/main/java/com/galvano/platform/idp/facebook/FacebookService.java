/*
 * Wraps the Facebook Android SDK for login, Graph requests, gaming media uploads, the friend
 * finder and app-event logging, behind a lazily created singleton. init must run first: it reads
 * the app id and client token from the game's Facebook auth provider settings, seeds the read
 * permissions and creates the callback manager. login and the friend finder dialog pass their
 * proxy activity's results through that callback manager. Login state lives in shared fields: the
 * current AccessToken plus string copies of user id, token and email. autoLogin, login and
 * getUserInfo write these fields, and expires clears them. Most feature calls go through
 * autoLoginNLogin, which reuses an unexpired stored token and otherwise opens the interactive
 * login.
 */
package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.image.JoypleMediaStore;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.facebook.IFacebookHelper;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FacebookService implements IFacebookHelper {

    private static final String TAG = JoypleUtil.GetClassTagName(FacebookService.class);

    /**
     * Read permissions requested by login; init and addPermissions both add the two base entries,
     * and the set keeps out repeats.
     */
    private final Set<String> mPermissions = new HashSet<>();
    private static final String PERMISSIONS_PUBLIC_PROFILE = "public_profile";
    private static final String PERMISSIONS_EMAIL = "email";
    /**
     * Static and never reset, so activateApp's one-time activation happens at most once per
     * process, even across callers.
     */
    private static final AtomicBoolean mActiveAppCalled = new AtomicBoolean(false);

    private static final class FacebookServiceHolder {
        public static final FacebookService instance = new FacebookService();
    }

    public static FacebookService GetInstance() {
        return FacebookServiceHolder.instance;
    }

    /**
     * Created in init; login and the friend finder forward their proxy activity's results to it,
     * so both need init to have run first.
     */
    private CallbackManager mCallbackManager;
    /**
     * Token from the last successful login or auto-login; the getters prefer it over the string
     * copies below and fall back to them only when it is null.
     */
    private AccessToken mAccessToken;
    private String mFacebookUserID;
    private String mFacebookToken;
    /**
     * Written only by getUserInfo; expires leaves it as it is.
     */
    private String mFacebookEmail;

    @Override
    public void init(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Earlier login state is cleared before validation, so even a failed init leaves no user
        // signed in here.
        mAccessToken = null;
        mFacebookUserID = "";
        mFacebookToken = "";
        mFacebookEmail = "";

        // A missing provider entry, app id or client token each fails with the same code but a
        // different message, before the SDK is touched.
        IIdpAuthInfo IdpInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.FACEBOOK);
        if (IdpInfo == null)
        {
            callback.onResult(JoypleResult.GetFailResult(-530, "Facebook authorization setting error."));
            return;
        }

        String facebookAppId = IdpInfo.getAuthProviderId();
        if (TextUtils.isEmpty(facebookAppId))
        {
            callback.onResult(JoypleResult.GetFailResult(-530, "Facebook authorization setting error.(facebookAppId is null)"));
            return;
        }

        String facebookClientToken = IdpInfo.getAuthProviderSecret();
        if (TextUtils.isEmpty(facebookClientToken))
        {
            callback.onResult(JoypleResult.GetFailResult(-530, "Facebook authorization setting error.(facebookClientToken is null)"));
            return;
        }

        // Because these go into a set, repeated init calls leave the permissions unchanged, and
        // extras from addPermissions remain.
        mPermissions.add(PERMISSIONS_PUBLIC_PROFILE);
        mPermissions.add(PERMISSIONS_EMAIL);

        // Create a callbackManager to handle the login responses.
        mCallbackManager = CallbackManager.Factory.create();

        // The app id and client token are set before sdkInitialize, and the caller hears success
        // only when the SDK's initialisation callback fires.
        FacebookSdk.setApplicationId(facebookAppId);
        FacebookSdk.setClientToken(facebookClientToken);

        FacebookSdk.sdkInitialize(activity, () -> {
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    @Override
    public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Reads the SDK's stored current token, so a login from an earlier session can be reused
        // without any UI.
        mAccessToken = AccessToken.getCurrentAccessToken();

        if (mAccessToken != null && !mAccessToken.isExpired())
        {
            mFacebookUserID = mAccessToken.getUserId();
            mFacebookToken = mAccessToken.getToken();

            // Success is reported only after the profile request completes, so the email is
            // already stored when the caller continues.
            getUserInfo(callback);
        }
        else
        {
            // An expired token is dropped so the getters fall back to the string copies.
            mAccessToken = null;
            callback.onResult(JoypleResult.GetFailResult(-530, "Facebook Auto Login Failed!"));
        }

    }

    @Override
    public void login(Activity activity, final IJoypleResultCallback<Void> callback) {

        // The login runs inside a proxy activity so its onActivityResult can pass the Facebook
        // login result to the callback manager.
        JoypleProxyActivity.RunJoypleActivity(activity, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(final Activity activity, Bundle savedInstanceState) {

                StringBuilder sb = new StringBuilder();
                sb.append("permissions : ");


                for (String permission : mPermissions) {
                    sb.append(permission);
                    sb.append(", ");
                }

                JoypleLogger.d(TAG + sb);

                // Opens the Facebook login; the outcome returns through onActivityResult below and
                // the callback manager into the callback registered next.
                LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);

                LoginManager.getInstance().registerCallback(mCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // On success the new token, its user id and its token string
                                // replace the earlier state, and the caller waits until
                                // getUserInfo finishes.
                                mAccessToken = loginResult.getAccessToken();
                                mFacebookUserID = mAccessToken.getUserId();
                                mFacebookToken = mAccessToken.getToken();

                                getUserInfo(callback);
                            }

                            @Override
                            public void onCancel() {
                                JoypleLogger.e(TAG + "Facebook User Cancel");
                                // Cancel and error both report failure and leave the stored login
                                // state untouched.
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                JoypleLogger.e(exception, TAG + "Facebook error : %s", exception.getMessage());
                                callback.onResult(JoypleResult.GetFailResult(-530, exception.getMessage()));
                            }
                        }
                );
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

            }
        });
    }

    @Override
    public void expires() {
        // Logging out of the SDK too clears its current token, so autoLogin fails until a new
        // interactive login succeeds.
        LoginManager.getInstance().logOut();
        mAccessToken = null;
        mFacebookUserID = "";
        mFacebookToken = "";
    }


    @Override
    public String getfacebookUserID()
    {
        // The live token wins; without one the copy is returned, which is empty after init or
        // expires.
        if (mAccessToken != null)
            return mAccessToken.getUserId();

        return mFacebookUserID;
    }

    @Override
    public String getFacebookAccessToken() {
        if (mAccessToken != null)
            return mAccessToken.getToken();

        return mFacebookToken;
    }

    @Override
    public String getFacebookEmail() {
        return mFacebookEmail;
    }

    @Override
    public void setIsDebugEnabled(boolean boolFlag)
    {
        // The SDK's app-events logging behaviour is switched on and off together with the debug
        // flag.
        FacebookSdk.setIsDebugEnabled(boolFlag);
        if (boolFlag)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        else
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    @Override
    public void activateApp(Activity activity, String facebookAppId)
    {
        // The app id is set on every call, even after activation, and the SDK is initialised here
        // only if nothing has initialised it yet.
        FacebookSdk.setApplicationId(facebookAppId);
        if (!FacebookSdk.isInitialized())
        {
            FacebookSdk.sdkInitialize(activity.getApplication());
        }

        // compareAndSet lets only the first call past this point, even when calls run at once;
        // later calls return after the id and init steps.
        if (!mActiveAppCalled.compareAndSet(false, true)) {
            JoypleLogger.d(TAG + "Activite app only needs to be called once");
            return;
        }

        AppEventsLogger.activateApp(activity.getApplication());

        // Posts the activity's created and resumed events to the SDK lifecycle tracker on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            ActivityLifecycleTracker.onActivityCreated(activity);
            ActivityLifecycleTracker.onActivityResumed(activity);

        });
    }


    @Override
    public void logEventWithType(final Activity activity, String eventName, Double valueToSum, Bundle parameters) {

        // parameters must not be null, because toString on it runs here before any event is
        // logged.
        JoypleLogger.d(TAG + "\neventName : " + eventName + "\nvalueToSum : " + valueToSum + "\nparameters : " + parameters.toString());

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        // A null valueToSum logs the event without a value; otherwise the value is logged with it.
        if (valueToSum == null)
            logger.logEvent(eventName, parameters);
        else
            logger.logEvent(eventName, valueToSum, parameters);

    }

    @Override
    public void logPurchaseWithType(final Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {

        // The purchase itself goes through logPurchase; this name appears only in the debug log.
        String eventName = "purchase";

        JoypleLogger.d(TAG + "\neventName : " + eventName + "\npurchaseAmount : " + purchaseAmount + "\ncurrency : " + currency + "\nparameters : " + parameters.toString());

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logPurchase(purchaseAmount, currency, parameters);
    }

    @Override
    public void addPermissions(List<String> permissions)
    {
        // Replaces earlier extras but keeps the two base permissions; a null list fails at addAll
        // after the set has already been reset.
        mPermissions.clear();
        mPermissions.add(PERMISSIONS_PUBLIC_PROFILE);
        mPermissions.add(PERMISSIONS_EMAIL);

        mPermissions.addAll(permissions);
    }

    @Override
    public void executeGraphRequest(Activity activity, String path, Bundle parameters, IJoypleResultCallback<JSONObject> callback)
    {
        // Needs a login first, either from the stored token or interactively; either path sets
        // mAccessToken, which the request then uses.
        autoLoginNLogin(activity, loginResult -> {
            if (!loginResult.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(loginResult));
                return;

            }

            GraphRequest request = GraphRequest.newGraphPathRequest(
                    mAccessToken,
                    path,
                    response -> {
                        JoypleLogger.d(TAG + String.valueOf(response));

                        final FacebookRequestError error = response.getError();
                        if (error != null) {

                            // Graph errors pass on their own code and message; success returns the
                            // response's JSON, which may be null.
                            callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                        } else {

                            callback.onResult(JoypleResult.GetSuccessResult(response.getJSONObject()));
                        }
                    });

            // Null parameters leave the request with the parameters it was built with.
            if (parameters != null)
                request.setParameters(parameters);

            request.executeAsync();
        });
    }

    @Override
    public void openFriendFinderDialog(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        autoLoginNLogin(activity, loginResult -> {
            if (!loginResult.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(loginResult));
                return;
            }

            // Only tokens whose graph domain is "gaming" may open the friend finder; any other
            // token fails before any UI appears.
            if (!isFacebookGamingService(mAccessToken))
            {
                callback.onResult(JoypleResult.GetFailResult(-524, "Not Facebook Gaming Service!!"));
                return;
            }


            // The dialog is shown from a proxy activity so that its result reaches the callback
            // manager through onActivityResult.
            JoypleProxyActivity.RunJoypleActivity(activity, new JoypleProxyActivity.JoypleActivityListener() {
                @Override
                public void onCreate(final Activity activity, Bundle savedInstanceState) {

                    try
                    {
                        FriendFinderDialog dailog = new FriendFinderDialog(activity);
                        dailog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
                            @Override
                            public void onSuccess(FriendFinderDialog.Result result) {
                                JoypleLogger.d(TAG + "Facebook FriendFinderDialog Success!!");

                                callback.onResult(JoypleResult.GetSuccessResult());
                            }

                            @Override
                            public void onCancel() {
                                JoypleLogger.d(TAG + "Facebook FriendFinderDialog Cancel");
                                callback.onResult(JoypleResult.GetFailResult(-501, "Facebook Cancel!!"));
                            }

                            @Override
                            public void onError(FacebookException error) {
                                JoypleLogger.e("GamingServicesFBCallback", error.toString());

                                callback.onResult(JoypleResult.GetFailResult(-500, error.getMessage()));
                            }
                        });

                        dailog.show();
                    }
                    catch (Exception ex)
                    {
                        // An exception while building or showing the dialog closes the proxy
                        // activity, and no result is sent to the callback on this path.
                        ex.printStackTrace();
                        activity.finish();
                    }
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

                }
            });
        });
    }

    @Override
    public void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // The progress indicator is shown before the login step and hidden on each early exit.
        // Otherwise it is hidden as soon as picking ends, before the upload starts.
        JoypleLoadingManager.GetInstance().showProgress(activity, true);
        autoLoginNLogin(activity, result -> {
            if (!result.isSuccess())
            {
                JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            if (!isFacebookGamingService(mAccessToken))
            {
                JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                callback.onResult(JoypleResult.GetFailResult(-524, "Not Facebook Gaming Service!!"));
                return;
            }

            // The picked content goes to the uploader, and a failed pick is passed on as a failure
            // result.
            JoypleMediaStore.GetInstance().pickImage(activity, pickResult -> {
                JoypleLoadingManager.GetInstance().hideProgress(activity, true);

                if (!pickResult.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(pickResult));
                    return;
                }

                GamingImageUploader uploader = new GamingImageUploader(activity);
                try
                {
                    // Uploads with an empty caption; the upload result's Graph error, if any,
                    // becomes the failure code and message.
                    uploader.uploadToMediaLibrary(
                            "",
                            pickResult.getContent(),
                            true,
                            response -> {
                                final FacebookRequestError error = response.getError();
                                if (error != null) {
                                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                                } else {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                }
                            }
                    );
                }
                catch (FileNotFoundException ex)
                {
                    // Content that can't be opened as a file ends the call with a failure result
                    // instead of an exception.
                    callback.onResult(JoypleResult.GetFailResult(-614, "File Not Found!!!"));
                }
            });
        });
    }

    @Override
    public void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback)
    {
        // Same flow as the image upload, using the video picker and the video uploader.
        JoypleLoadingManager.GetInstance().showProgress(activity, true);
        autoLoginNLogin(activity, result -> {
            if (!result.isSuccess())
            {
                JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            if (!isFacebookGamingService(mAccessToken))
            {
                JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                callback.onResult(JoypleResult.GetFailResult(-524, "Not Facebook Gaming Service!!"));
                return;
            }

            JoypleMediaStore.GetInstance().pickVideo(activity, pickResult -> {
                JoypleLoadingManager.GetInstance().hideProgress(activity, true);

                if (!pickResult.isSuccess())
                {
                    callback.onResult(JoypleResult.GetFailResult(pickResult));
                    return;
                }

                GamingVideoUploader uploader = new GamingVideoUploader(activity);
                try
                {
                    uploader.uploadToMediaLibrary(
                            "",
                            pickResult.getContent(),
                            true,
                            new GraphRequest.OnProgressCallback(){

                                // Upload progress is ignored; the callback fires only when the
                                // upload completes.
                                @Override
                                public void onProgress(long current, long max) {}

                                @Override
                                public void onCompleted(GraphResponse response) {
                                    final FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                                    } else {
                                        callback.onResult(JoypleResult.GetSuccessResult());
                                    }
                                }
                            }
                    );
                }
                catch (FileNotFoundException ex)
                {
                    callback.onResult(JoypleResult.GetFailResult(-614, "File Not Found!!!"));
                }
            });
        });
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback)
    {
        login(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> loginResult) {
                // Login failures are passed on with their code and message unchanged.
                if (!loginResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(loginResult.getErrorCode(), loginResult.getErrorMessage()));
                    return;
                }


                // isMatchingUserId decides whether the newly logged-in user id is accepted for
                // Facebook; on rejection, expires clears the session before the failure is
                // reported.
                if (!JoypleUtil.isMatchingUserId(AuthType.FACEBOOK, mFacebookUserID))
                {
                    expires();
                    callback.onResult(JoypleResult.GetFailResult(-546, "NOT MATCHING USER ACCOUNT"));
                    return;
                }

                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback)
    {
        // Only the silent auto-login is tried here; without a stored valid token the call fails
        // rather than showing a login screen.
        autoLogin(activity, loginResult -> {
            if (!loginResult.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(-545, "THIRD PARTY LOGIN REQUIRED"));
                return;
            }

            if (!JoypleUtil.isMatchingUserId(AuthType.FACEBOOK, mFacebookUserID))
            {
                expires();
                callback.onResult(JoypleResult.GetFailResult(-546, "NOT MATCHING USER ACCOUNT"));
                return;
            }

            // redirect=false asks Graph for JSON that describes the picture instead of a redirect;
            // the URL is read below from data.url.
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    mAccessToken,
                    "/me/picture?redirect=false",
                    response -> {
                JoypleLogger.d(TAG + String.valueOf(response));

                final FacebookRequestError error = response.getError();
                if (error != null) {

                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                } else {

                    try {
                        JSONObject jobj = response.getJSONObject();
                        String url = "";
                        // A null JSON body still gives success with an empty URL; a body without
                        // data.url throws into the catch, which logs out and fails.
                        if (jobj != null)
                        {
                            url = jobj.getJSONObject("data").getString("url");
                        }

                        callback.onResult(JoypleResult.GetSuccessResult(url));

                    } catch (Exception ex) {

                        expires();
                        callback.onResult(JoypleResult.GetFailResult(-611, ex.getMessage()));

                    }
                }
            });

            request.executeAsync();
        });
    }

    /**
     * Tries the stored token first and opens the interactive login only when that fails; the
     * auto-login failure itself is dropped, so the caller sees the login's result.
     */
    private void autoLoginNLogin(final Activity activity, final IJoypleResultCallback<Void> callback)
    {
        autoLogin(activity, autoLoginResult -> {

            if (autoLoginResult.isSuccess()) {
                callback.onResult(JoypleResult.GetSuccessResult());
                return;
            }

            login(activity, callback);
        });
    }

    private boolean isFacebookGamingService(AccessToken accessToken)
    {

        // A null token counts as not gaming, and so does a graph domain that is null or anything
        // other than "gaming".
        if (accessToken == null)
            return false;

        boolean bIsFBGaming = false;

        String graphDomain = accessToken.getGraphDomain();
        JoypleLogger.d(TAG + "graphDomain : " + graphDomain);

        if (graphDomain != null && graphDomain.equals("gaming"))
        {
            bIsFBGaming = true;
        }

        return bIsFBGaming;
    }

    /**
     * Requests the id and email fields with the current token, and the email is reset before each
     * answer is read. Every answer, even one without a user object, reports success, so a login
     * never fails at this step.
     */
    private void getUserInfo(final IJoypleResultCallback<Void> callback) {

        GraphRequest request = GraphRequest.newMeRequest(
                mAccessToken,
                (object, response) -> {
                    // optString returns "" when the object has no email field, so the stored email
                    // is never null here.
                    mFacebookEmail = "";
                    if (object == null) {
                        callback.onResult(JoypleResult.GetSuccessResult());
                        return;
                    }
                    JoypleLogger.d("facebook object : %s", object.toString());
                    mFacebookEmail = object.optString("email");

                    callback.onResult(JoypleResult.GetSuccessResult());
                }
        );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, email");
        request.setParameters(parameters);
        request.executeAsync();

    }
}
