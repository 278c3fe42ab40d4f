/*
 * Wraps the Facebook Android SDK behind the IFacebookHelper interface to provide login,
 * auto-login, Graph API calls, app-event logging and gaming-service features (friend finder, image
 * and video upload). init must run first: it reads the app id, seeds the default permission set,
 * creates the shared CallbackManager and starts the SDK. Each user-facing feature first passes
 * through checkPermissionWithLogin, which returns a usable AccessToken from the cloud-game
 * handler, the cached SDK token or a fresh login run inside a JoypleProxyActivity. Results are
 * cached in the instance fields that the getters read, and every outcome is reported through an
 * IJoypleResultCallback carrying a JoypleResult.
 */
package com.galvano.platform.idp.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.image.JoypleMideaStore;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance login state (token, user id, token string, email, requested permissions),
 * while the activate-app guard is static and shared by every instance in the process.
 */
public class FacebookImpl implements IFacebookHelper {
    /**
     * Prefixed to each debug and error log line so messages from this class can be told apart.
     */
    private static String TAG = JoypleUtil.GetClassTagName(FacebookImpl.class);
    /**
     * Created in init; login, the friend finder dialog and onActivityResult all route activity
     * results through this one manager.
     */
    private CallbackManager mCallbackManager;
    private String mFacebookAppId;
    private String mFacebookUserID;
    private String mFacebookToken;
    private String mFacebookEmail;
    /**
     * Set when a token is found or a login succeeds, and cleared to null before a fresh login
     * starts, so the getters fall back to the cached strings in between.
     */
    private AccessToken mAccessToken;
    /**
     * The read permissions requested at login and checked against granted ones; init and
     * addPermissions always put public_profile and email in it, and duplicates collapse because it
     * is a set.
     */
    private Set<String> mPermissions = new HashSet<>();
    /**
     * Static, so the activation work in activateApp runs once per process no matter how many
     * instances call it.
     */
    private static AtomicBoolean mActiveAppCalled = new AtomicBoolean(false);

    private static final String PERMISSIONS_PUBLIC_PROFILE = "public_profile";
    private static final String PERMISSIONS_EMAIL = "email";

    public FacebookImpl() {
    }

    /**
     * AuthInfo 값을 읽어와서 Facebook SDK를 초기화 한다.
     * @param activity
     */
    @Override
    public void init(Activity activity, IJoypleResultCallback<Void> callback) {
        // Clears earlier login state so a re-init never reports the user or email of a previous
        // session.
        mAccessToken = null;
        mFacebookUserID = "";
        mFacebookToken = "";
        mFacebookEmail = "";
        // Looks up the Facebook provider entry from the game configuration; the local name refers
        // to a local variable, not a field.
        IIdpAuthInfo mFacebookAuthInfo = JoypleGameInfoManager.GetInstance().getAuthProvider(AuthType.FACEBOOK);
        if (mFacebookAuthInfo == null) {
            // Fails with -500 before touching the SDK, so the callback manager is never created
            // and onActivityResult stays a no-op.
            callback.onResult(JoypleResult.GetFailResult(-500, "Facebook authorization setting error."));
            return;
        }
        // The provider id is used as the Facebook application id for the SDK.
        mFacebookAppId = mFacebookAuthInfo.getAuthProviderId();
        if (TextUtils.isEmpty(mFacebookAppId)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Facebook authorization setting error.(facebookAppId is null)"));
            return;
        }

        //public 영역에 대한 권한은 반드시 갖고 있음.
        mPermissions.add(PERMISSIONS_PUBLIC_PROFILE);
        // Email is requested by default so that getUserInfo can read it from the me request.
        mPermissions.add(PERMISSIONS_EMAIL);

        // Created before the SDK starts so that activity results arriving from any later login can
        // be forwarded.
        mCallbackManager = CallbackManager.Factory.create();

        // The application id is set before initialization so the SDK starts up for this app.
        FacebookSdk.setApplicationId(mFacebookAppId);
        FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                // Success is reported only when the SDK signals it has finished initializing, not
                // when sdkInitialize returns.
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    /**
     * Facebook SDK 자동로그인을 시도한다.
     * @param activity
     * @param callback
     */
    @Override
    public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Starts as true so that having no cached token counts as needing a login.
        boolean requestPermissions = true;

        // 기존에 Facebook의 로그인 정보가 있는지 확인
        mAccessToken = AccessToken.getCurrentAccessToken();

        if (mAccessToken != null) {
            // A cached token is accepted only when it holds every permission in mPermissions,
            // using the rules of isNeedPermission.
            requestPermissions = isNeedPermission(mAccessToken.getPermissions());
        }

        JoypleLogger.d(TAG + "facebookLogin requestPermissions:::" + requestPermissions);

        // When no cached token exists requestPermissions stays true, so the else branch runs and
        // mAccessToken is never dereferenced as null here.
        if (!requestPermissions) {
            mFacebookUserID = mAccessToken.getUserId();
            mFacebookToken = mAccessToken.getToken();

            // Success is reported only after the me request finishes and the email is cached.
            getUserInfo(callback);
        } else {
            mAccessToken = null;
            // Auto-login never shows any UI; a missing or under-permissioned token just fails with
            // -500 so the caller can fall back to login.
            callback.onResult(JoypleResult.GetFailResult(-500, "Facebook Auto Login Failed!"));
        }
    }

    /**
     * Facebook Login 창을 띄우고, 사용자 로그인을 시도한다.
     * @param activity
     * @param callback
     */
    @Override
    public void login(Activity activity, IJoypleResultCallback<Void> callback) {
        // Reuses the shared login and permission path, so an already valid token skips the login
        // screen.
        checkPermissionWithLogin(activity, new IJoypleResultCallback<AccessToken>() {
            @Override
            public void onResult(JoypleResult<AccessToken> result) {
                if (!result.isSuccess()) {
                    // The error code from the login step is passed through unchanged, for example
                    // -501 when the user cancels.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // Fetches the email with the token that checkPermissionWithLogin stored in
                // mAccessToken.
                getUserInfo(callback);
            }
        });
    }

    @Override
    public void expires() {
        // Only the SDK session is ended; the cached id, token and email in this instance are left
        // as they are.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Does nothing until init has created the callback manager, and also when no activity is
        // given.
        if (activity != null && mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getfacebookUserID() {
        // Prefers the live token's user id and falls back to the cached string, which is empty
        // after init.
        if(mAccessToken != null){
            return mAccessToken.getUserId();
        }
        return mFacebookUserID;
    }

    @Override
    public String getFacebookAccessToken() {
        // Same fallback as the user id getter: live token first, then the cached string.
        if(mAccessToken != null){
            return mAccessToken.getToken();
        }

        return mFacebookToken;
    }

    @Override
    public String getFacebookEmail() {
        // Empty until getUserInfo has completed and the me response carried an email field.
        return mFacebookEmail;
    }

    @Override
    public void setIsDebugEnabled(boolean isDebugEnabled) {
        // Debug mode also switches SDK logging of app events on or off.
        FacebookSdk.setIsDebugEnabled(isDebugEnabled);

        if(isDebugEnabled){
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }else{
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void activateApp(final Activity activity, String applicationId) {
        // The id passed here is set even when it differs from the one used in init.
        FacebookSdk.setApplicationId(applicationId);
        // Starts the SDK with the application context if init has not already done so.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplication());
        }
        // The first caller flips the flag from false to true and proceeds; every later call only
        // logs and returns.
        if (!mActiveAppCalled.compareAndSet(false, true)) {
            JoypleLogger.d(TAG + "Activite app only needs to be called once");
            return;
        }
        // Activation uses the application, not the activity, so it is bound to the process.
        AppEventsLogger.activateApp(activity.getApplication());
        // Posts to the main thread the create and resume callbacks for the current activity, so
        // the lifecycle tracker also records the activity that was already showing when activation
        // ran.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityLifecycleTracker.onActivityCreated(activity);
                ActivityLifecycleTracker.onActivityResumed(activity);
            }
        });
    }

    @Override
    public void logEventWithType(Activity activity, String eventName, Double valueToSum, Bundle parameters) {
        JoypleLogger.d(TAG + "\neventName : " + eventName + "\nvalueToSum : " + valueToSum + "\nparameters : " + parameters.toString());

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);

        // A null value selects the logEvent overload without a value to sum.
        if (valueToSum == null) {
            logger.logEvent(eventName, parameters);
        } else {
            logger.logEvent(eventName, valueToSum, parameters);
        }
    }

    @Override
    public void logPurchaseWithType(Activity activity, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        JoypleLogger.d(TAG + "\neventName : purchase" + "\npurchaseAmount : " + purchaseAmount + "\ncurrency : " + currency + "\nparameters : " + parameters.toString());

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        // Amount and currency are handed to the SDK purchase logger as given.
        logger.logPurchase(purchaseAmount, currency, parameters);
    }

    @Override
    public void addPermissions(List<String> permissions) {
        // Replaces rather than extends earlier extra permissions: the set is rebuilt from the two
        // defaults plus the new list.
        mPermissions.clear();
        mPermissions.add(PERMISSIONS_PUBLIC_PROFILE);
        mPermissions.add(PERMISSIONS_EMAIL);
        mPermissions.addAll(permissions);
    }

    /**
     * Facebook SDK 에서 제공되는 Graph API 를 직접 호출 한다.
     * @param activity
     * @param graphPath
     * @param parameters
     * @param callback
     */
    @Override
    public void executeGraphRequest(final Activity activity, final String graphPath, final Bundle parameters, final IJoypleResultCallback<JSONObject> callback) {
        // Graph requests need a valid token, so a login may be triggered first.
        checkPermissionWithLogin(activity, new IJoypleResultCallback<AccessToken>() {
            @Override
            public void onResult(JoypleResult<AccessToken> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // Builds the request against mAccessToken, which the permission check has just
                // filled in on success.
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        mAccessToken,
                        graphPath,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                JoypleLogger.d(TAG + response.toString());

                                FacebookRequestError error = response.getError();

                                if (error != null) {
                                    // A Graph error becomes a failure that carries Facebook's own
                                    // error code and message.
                                    callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                                } else {
                                    // On success the raw response JSON object is returned to the
                                    // caller.
                                    callback.onResult(JoypleResult.GetSuccessResult(response.getJSONObject()));
                                }
                            }
                        });

                    new GraphRequest(
                        mAccessToken,
                        graphPath,
                        parameters,
                        null, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {

                        }
                    });
                // Extra parameters are attached only when supplied; with null the request runs
                // with the path alone.
                if(parameters != null) request.setParameters(parameters);
                // Runs asynchronously, so the callback fires later from the SDK.
                request.executeAsync();
            }
        });
    }

    /**
     * Facebook SDK 에서 제공되는 FriendFinderDialog 를 호출 한다.
     * @param activity
     * @param callback
     */
    @Override
    public void openFriendFinderDialog(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // The friend finder needs a token from the gaming graph domain, so login comes first.
        checkPermissionWithLogin(activity, new IJoypleResultCallback<AccessToken>() {
            @Override
            public void onResult(JoypleResult<AccessToken> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // Tokens not issued for the gaming domain are rejected with -524 before any UI is
                // shown.
                if (!isFacebookGamingService(result.getContent())) {
                    callback.onResult(JoypleResult.GetFailResult(-524, "Not Facebook Gaming Service!!"));
                    return;
                }

                // The dialog is hosted in a proxy activity so its activity results can be routed
                // to the shared callback manager.
                JoypleProxyActivity.RunJoypleActivity(activity, new JoypleProxyActivity.JoypleActivityListener() {
                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {
                        FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);

                        // Registration uses the same callback manager that the proxy's
                        // onActivityResult feeds below.
                        friendFinderDialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
                            @Override
                            public void onSuccess(FriendFinderDialog.Result result) {
                                JoypleLogger.d(TAG + "Facebook FriendFinderDialog Success!!");
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }

                            @Override
                            public void onCancel() {
                                JoypleLogger.d(TAG + "Facebook FriendFinderDialog Cancel");
                                // A user cancel is reported as the generic -500 code here, unlike
                                // login where cancel is -501.
                                callback.onResult(JoypleResult.GetFailResult(-500, "Facebook Cancel!!"));
                            }

                            @Override
                            public void onError(FacebookException error) {
                                JoypleLogger.e("GamingServicesFBCallback", error.toString());
                                callback.onResult(JoypleResult.GetFailResult(-500, error.getMessage()));
                            }

                        });
                        friendFinderDialog.show();
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Without this forwarding the dialog's registered callback would never
                        // receive its result.
                        mCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

                    }
                });
            }
        });
    }

    /**
     * Facebook SDK 에서 제공되는 이미지를 업로드 한다.
     * @param activity
     * @param callback
     */
    @Override
    public void uploadImageToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // The progress indicator is shown before any async step, and every exit path below hides
        // it again before calling back.
        JoypleLoadingManager.GetInstance().showProgress(activity, true);
        checkPermissionWithLogin(activity, new IJoypleResultCallback<AccessToken>() {
            @Override
            public void onResult(JoypleResult<AccessToken> result) {
                if (!result.isSuccess()) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // Image upload needs a gaming-domain token; other tokens fail with -524.
                if (!isFacebookGamingService(result.getContent())) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                    callback.onResult(JoypleResult.GetFailResult(-524, "Not Facebook Gaming Service!!"));
                    return;
                }

                // Lets the user pick an image; a failed or cancelled pick is passed through with
                // its own code.
                JoypleMideaStore.GetInstance().pickImage(activity, new IJoypleResultCallback<Uri>() {
                    @Override
                    public void onResult(JoypleResult<Uri> result) {
                        if (!result.isSuccess()) {
                            JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }

                        GamingImageUploader uploader = new GamingImageUploader(activity);
                        try {
                            // The picked image Uri is uploaded; the empty string and true are
                            // passed to the uploader as they stand.
                            uploader.uploadToMediaLibrary("", result.getContent(), true, new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    // Progress is hidden as soon as the upload finishes, whether
                                    // it succeeded or failed.
                                    JoypleLoadingManager.GetInstance().hideProgress(activity, true);

                                    FacebookRequestError error = response.getError();

                                    if (error != null) {
                                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                                    } else {
                                        callback.onResult(JoypleResult.GetSuccessResult());
                                    }
                                }
                            });
                        } catch (FileNotFoundException e) {
                            JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                            // A Uri that can no longer be opened as a file is reported as -500.
                            callback.onResult(JoypleResult.GetFailResult(-500, "File Not Found!!!"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Facebook SDK 에서 제공되는 비디오를 업로드 한다.
     * @param activity
     * @param callback
     */
    @Override
    public void uploadVideoToMediaLibrary(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Same flow as the image upload, with a video picker and the video uploader.
        JoypleLoadingManager.GetInstance().showProgress(activity, true);
        checkPermissionWithLogin(activity, new IJoypleResultCallback<AccessToken>() {
            @Override
            public void onResult(JoypleResult<AccessToken> result) {
                if (!result.isSuccess()) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                if (!isFacebookGamingService(result.getContent())) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                    callback.onResult(JoypleResult.GetFailResult(-524, "Not Facebook Gaming Service!!"));
                    return;
                }

                // Lets the user pick a video; a failed or cancelled pick is passed through with
                // its own code.
                JoypleMideaStore.GetInstance().pickVideo(activity, new IJoypleResultCallback<Uri>() {
                    @Override
                    public void onResult(JoypleResult<Uri> result) {
                        if (!result.isSuccess()) {
                            JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }

                        GamingVideoUploader uploader = new GamingVideoUploader(activity);
                        try {
                            // The video uploader takes a progress callback; only completion is
                            // acted on, progress updates are ignored.
                            uploader.uploadToMediaLibrary("", result.getContent(), true, new GraphRequest.OnProgressCallback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    // Progress is hidden on completion before the result is
                                    // reported.
                                    JoypleLoadingManager.GetInstance().hideProgress(activity, true);

                                    FacebookRequestError error = response.getError();

                                    if (error != null) {
                                        callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage()));
                                    } else {
                                        callback.onResult(JoypleResult.GetSuccessResult());
                                    }
                                }

                                @Override
                                public void onProgress(long current, long max) {

                                }
                            });
                        } catch (FileNotFoundException e) {
                            JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                            // Reported as -500, the same as in the image upload.
                            callback.onResult(JoypleResult.GetFailResult(-500, "File Not Found!!!"));
                        }
                    }
                });
            }
        });
    }

    /**
     * 사용자 로그인을 위해 Permission 체크를 하고, 필요할 경우 로그인 시도 후 return 한다.
     * @param activity
     * @param callback
     */
    private void checkPermissionWithLogin(final Activity activity, final IJoypleResultCallback<AccessToken> callback) {

        // Cloud-game builds get their token from the cloud login handler instead of the normal
        // login UI.
        if (JoypleGameInfoManager.GetInstance().getMarket() == Market.FACEBOOK_CLOUD) {
            // The handler's init runs on a new worker thread, so in this path the callback is
            // invoked off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AccessToken token = CloudGameLoginHandler.init(activity.getApplicationContext());
                        // An expired or missing cloud token fails with -523.
                        if (token != null && !token.isExpired()) {
                            mAccessToken = token;
                            mFacebookUserID = token.getUserId();
                            mFacebookToken = token.getToken();
                            // Caches the same fields as a normal login so the getters and later
                            // Graph calls work the same.
                            callback.onResult(JoypleResult.GetSuccessResult(token));
                        } else {
                            callback.onResult(JoypleResult.GetFailResult(-523, "Facebbok Login Failed"));
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        // Runtime failures from the cloud handler are also turned into -523
                        // instead of escaping the thread.
                        callback.onResult(JoypleResult.GetFailResult(-523, e.getMessage()));
                    }
                }
            }).start();

            // Stops here so the normal cached-token and login path below is not also run.
            return;
        }

        // True means a login is needed, which is the default when no token is cached.
        boolean requestPermissions = true;

        // 기존에 Facebook의 로그인 정보가 있는지 확인
        mAccessToken = AccessToken.getCurrentAccessToken();

        if (mAccessToken != null) {
            requestPermissions = isNeedPermission(mAccessToken.getPermissions());
        }

        JoypleLogger.d(TAG + "facebookLogin requestPermissions:::" + requestPermissions);

        // A cached token with every wanted permission is returned at once, with no UI and no async
        // step.
        if (!requestPermissions) {
            mFacebookUserID = mAccessToken.getUserId();
            mFacebookToken = mAccessToken.getToken();

            callback.onResult(JoypleResult.GetSuccessResult(mAccessToken));
        } else {
            // Clearing first means the getters fall back to the cached strings until the new login
            // succeeds.
            mAccessToken = null; //새로 얻기 전에 토큰 지우고 시작

            // Login runs inside a proxy activity so the SDK's activity result comes back through
            // the listener below.
            JoypleProxyActivity.RunJoypleActivity(activity, new JoypleProxyActivity.JoypleActivityListener() {
                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {
                    // Builds a comma-separated list of the requested permissions for the debug
                    // log.
                    StringBuilder strPermission = new StringBuilder();
                    strPermission.append("permissions : ");
                    for (String permission : mPermissions) {
                        strPermission.append(permission);
                        strPermission.append(", ");
                    }
                    JoypleLogger.d(TAG + strPermission);
                    // Starts the login screen with every permission in mPermissions.
                    LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
                    // Registered right after login starts; the result is only delivered later
                    // through the proxy's onActivityResult, so the callback is in place by then.
                    LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // A successful login replaces the token and refreshes the cached id
                            // and token string.
                            mAccessToken = loginResult.getAccessToken();
                            mFacebookUserID = mAccessToken.getUserId();
                            mFacebookToken = mAccessToken.getToken();
                            callback.onResult(JoypleResult.GetSuccessResult(mAccessToken));
                        }

                        @Override
                        public void onCancel() {
                            JoypleLogger.e(TAG + "Facebook User Cancel");
                            // User cancel has its own code, -501, so callers can tell it from an
                            // error.
                            callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
                        }

                        @Override
                        public void onError(FacebookException error) {
                            JoypleLogger.e(error, TAG + "Facebook error : %s", error.getMessage());
                            callback.onResult(JoypleResult.GetFailResult(-500, error.getMessage()));
                        }
                    });
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Hands the login result to the shared callback manager, which calls the
                    // registered login callback.
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

                }
            });
        }
    }

    /**
     * 게임에서 설정한 Permission 값과 비교해서 권한 요청이 필요한지 아닌지 return 한다.
     *
     * @param grantedPermission
     * @return
     */
    private boolean isNeedPermission(Set<String> grantedPermission) {
        // Counts down from the number of wanted permissions, once for each one that is granted.
        int needPermissionSize = mPermissions.size();

        for (String permission : mPermissions) {
            //exception public profile permission.
            if (permission.equals(PERMISSIONS_PUBLIC_PROFILE) && grantedPermission.contains("gaming_profile")) permission = "gaming_profile";

            if (grantedPermission.contains(permission)) {
                needPermissionSize--;
            }
        }

        // Any wanted permission missing leaves the count above zero and asks for login; an empty
        // wanted set gives 0 and needs none.
        return (needPermissionSize == 0) ? false : true;
    }

    /**
     * Facebook Gaming Service 여부를 확인한다.
     * @param token
     * @return
     */
    private boolean isFacebookGamingService(AccessToken token) {
        boolean result;
        // The graph domain of the token tells whether it was issued for Facebook gaming.
        String graphDomain = token.getGraphDomain();
        JoypleLogger.d(TAG + "graphDomain : " + graphDomain);
        // A null domain, or any value other than "gaming", counts as not a gaming service.
        if (graphDomain == null || !graphDomain.equals("gaming")) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Facebook 사용자 이메일을 가져오기 위해 호출.
     */
    private void getUserInfo(final IJoypleResultCallback<Void> callback) {
        // Asks the Graph API for the current user with the stored token; the result only fills
        // mFacebookEmail.
        GraphRequest request = GraphRequest.newMeRequest(mAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (null != object)
                    JoypleLogger.d("facebook object : %s", object.toString());

                FacebookRequestError error = response.getError();

                if (error != null) {
                    JoypleLogger.e(error.getException(), TAG + "Facebook error : %s", error.getErrorMessage());
                    // Any Graph error is reported as -500 with a fixed message, and the cached
                    // email is not changed.
                    callback.onResult(JoypleResult.GetFailResult(-500, "Facebook authorization error."));
                    return;
                }

                // Reset first so a response without an email leaves it empty rather than keeping
                // an older value.
                mFacebookEmail = "";
                try {
                    mFacebookEmail = object.getString("email");
                } catch (JSONException je) {
                    // A missing email field is not an error: the email stays empty and the login
                    // still succeeds.
                    mFacebookEmail = "";
                } finally {
                    // Runs after both the found and the not-found case, so success is reported
                    // exactly once for a response without error.
                    callback.onResult(JoypleResult.GetSuccessResult());
                }

            }
        });

        Bundle parameters = new Bundle();
        // Limits the response to the id and email fields.
        parameters.putString("fields", "id, email");

        request.setParameters(parameters);
        // Runs asynchronously; the caller's callback fires from the completion handler above.
        request.executeAsync();
    }
}
