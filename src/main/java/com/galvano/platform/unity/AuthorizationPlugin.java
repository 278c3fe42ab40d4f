/*
 * Connects Unity C# calls to the account SDK singleton returned by Joyple.getInstance(). Each
 * static method takes plain ints and strings from Unity, turns the ints into SDK enum values, and
 * starts an SDK operation with the current activity. Asynchronous outcomes return through
 * UnitySendMessage to the named callback object, either as asyncCallSucceeded or as
 * asyncCallFailed, with a JSON string whose payload sits under a top-level "result" key. Login,
 * logout, withdraw and UI linking all pass through SendSessionResult. Linking by auth type passes
 * through SendThirdConnectServiceResult, and the real-name add and show calls share
 * sendChineseRelaNameResult. The class holds no state besides its log tag, so all session state
 * lives in the SDK.
 */
package com.galvano.platform.unity;

import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.AuthType;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.AuthProvider;
import com.galvano.platform.account.core.AuthProviderFacebook;
import com.galvano.platform.account.core.AuthProviderGoogle;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.GameLanguageType;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleCheckedCallback;
import com.galvano.platform.account.core.JoypleProfileViewType;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityCommon, which supplies getActivity() and the SendEventReceiverSuccessResult and
 * SendEventReceiverFailResult helpers used below. This class does not define them.
 */
public class AuthorizationPlugin extends UnityCommon {

    /**
     * Prefix for log lines. Some logging calls below write the "[AuthorizePlugin]" text literally
     * instead of using this constant.
     */
    private static final String TAG = "[AuthorizePlugin] ";

    /**
     * Asks the SDK whether a token is stored in preferences. This does not depend on an open
     * session, so it can be true while isOpened() is false.
     */
    public static boolean hasToken() {
        return Joyple.getInstance().hasPreferencesToken();
    }

    /**
     * Passes the flag straight to the SDK setter of the same spelling. Nothing is stored here.
     */
    public static void SetIgnoreEURA(boolean ignoreEULA) {
        Joyple.getInstance().setIgnoreEURA(ignoreEULA);
    }

    /**
     * Returns false when there is no active session, which avoids dereferencing null.
     * getActiveSession() is called twice, once for the null check and once for the state.
     */
    public static boolean isOpened() {
        return JoypleSession.getActiveSession() != null ? JoypleSession.getActiveSession().isOpened() : false;
    }

    public static boolean isAlreadyLogin() {
        return Joyple.getInstance().isAlreadyLogin();
    }

    /**
     * Returns an empty string when no session is open, so Unity gets "" instead of whatever the
     * SDK would return without a session. The refresh-token getter below follows the same rule.
     */
    public static String getAccessToken() {
        return isOpened() ? Joyple.getInstance().getAccessToken() : "";
    }

    public static String getRefreshToken() {
        return isOpened() ? Joyple.getInstance().getRefreshToken() : "";
    }

    public static boolean isGuestUser() {
        return Joyple.getInstance().isGuestUser();
    }

    public static void SetChinaBuild(boolean enable) {
        Joyple.getInstance().setEnableChinaBuild(enable);
    }

    /**
     * callbackObjectName is final so the anonymous callback can capture it. The SDK invokes the
     * callback later, and the result is shaped by SendSessionResult.
     */
    public static void Login(final String callbackObjectName)
    {
        Joyple.getInstance().login(getActivity(), new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e) {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }

    public static void LoginWithType(int authType, final String callbackObjectName) {
        // Unity sends the auth type as an int, and the AuthType enum maps it to a constant through
        // its own valueOf(int).
        AuthType loginType = AuthType.valueOf(authType);
        Joyple.getInstance().loginWithType(getActivity(), loginType, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception)
            {
                SendSessionResult(callbackObjectName, session, state, exception);
            }
        });
    }

    /**
     * Email and password overload. Java picks it over the SNS-token overload by parameter count:
     * four arguments here, three there.
     */
    public static void LoginWithType(int authType, String email, String password,
            final String callbackObjectName) {

        AuthType loginType = AuthType.valueOf(authType);
        // Logs the type and email at debug level. The password is passed on but not logged.
        JoypleLogger.d(TAG + " " + "LoginType : " + authType + ", email : " + email);
        Joyple.getInstance().loginWithType(getActivity(), loginType, email, password, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e)
            {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }
    
    /**
     * SNS overload: the token was obtained on the Unity side from the external provider and is
     * handed to the SDK unchanged.
     */
    public static void LoginWithType(int authType, String snsAccessToken,
            final String callbackObjectName) 
    {
        AuthType loginType = AuthType.valueOf(authType);
        Joyple.getInstance().loginWithType(getActivity(), loginType, snsAccessToken, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e) {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }

    /**
     * Kakao login needs both the access token and the player id. The outcome uses the same session
     * result path as the other logins.
     */
    public static void LoginWithKakao(final String kakaoAccessToken, final String kakaoPlayerId, final String callbackObjectName)
    {
        Joyple.getInstance().loginWithKakao(getActivity(), kakaoAccessToken, kakaoPlayerId, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e) {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }
    
    public static void LoginByUI(int loginUItype, final String callbackObjectName) {
        // Unity sends the UI variant as an int, which is converted with JoypleUIType.valueOf
        // before the SDK shows its login screens.
        JoypleUIType type = JoypleUIType.valueOf(loginUItype);
        Joyple.getInstance().loginByUI(getActivity(), type, new byte[]{0}, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e) {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }
    
    /**
     * Logout reports through SendSessionResult like the login calls, so Unity receives whatever
     * state name the SDK passes, unless that state is filtered out there.
     */
    public static void Logout(final String callbackObjectName) {
        Joyple.getInstance().logout(getActivity(), new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e)
            {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }
    
    /**
     * Withdraw also reports a session state. An exception from the SDK turns the message into
     * asyncCallFailed.
     */
    public static void Withdraw(final String callbackObjectName) {
        Joyple.getInstance().withdraw(getActivity(), new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException e) {
                SendSessionResult(callbackObjectName, session, state, e);
            }
        });
    }
    
    /**
     * Unlike LinkServiceWithAuthType, UI linking reports through the session callback, so Unity
     * gets the {"state":..} shape built by SendSessionResult.
     */
    public static void LinkServiceByUI(final String callbackObjectName) {
        Joyple.getInstance().linkServiceByUI(getActivity(), new byte[]{0}, new JoypleSession.JoypleStatusCallback() {
            @Override
            public void callback(JoypleSession session, JoypleSession.State state, JoypleException exception)
            {
                SendSessionResult(callbackObjectName, session, state, exception);
            }
        });
    }
    
    public static void LinkServiceWithAuthType(int authType, final String callbackObjectName) {
        AuthType linkType = AuthType.valueOf(authType);
        // The third-connect callback reports success and failure separately. They are normalised
        // into the session-like JSON shape so Unity can parse linking results the same way as
        // logins.
        Joyple.getInstance().linkServiceWithAuthType(getActivity(), linkType, new AuthClient.ThirdConnectServiceCallback() {
            @Override
            public void success(JSONObject result) {
                // The -1 and null arguments are never read, because SendThirdConnectServiceResult
                // uses the code and message only on its failure branch. The result object is
                // passed but not serialised either.
                SendThirdConnectServiceResult(callbackObjectName, true, result, -1, null);
            }

            @Override
            public void failed(int code, String message) {
                SendThirdConnectServiceResult(callbackObjectName, false, null, code, message);
            }
        });
    }
    
    /**
     * Same as the two-argument overload, but hands an SNS access token obtained on the Unity side
     * to the SDK.
     */
    public static void LinkServiceWithAuthType(int authType, String snsAccessToken, final String callbackObjectName)
    {
        AuthType linkType = AuthType.valueOf(authType);
        Joyple.getInstance().linkServiceWithAuthType(getActivity(),
                linkType, snsAccessToken, new AuthClient.ThirdConnectServiceCallback() {
            @Override
            public void success(JSONObject result) {
                SendThirdConnectServiceResult(callbackObjectName, true, result, -1, null);
            }
            @Override
            public void failed(int code, String message) {
                SendThirdConnectServiceResult(callbackObjectName, false, null, code, message);
            }
        });

    }

    /**
     * This overload does not call linkServiceWithAuthType. It registers the email and password
     * through managementEmailAccount with EMAIL_REGISTER, then answers in the same
     * {"result":{"state":..}} shape that SendThirdConnectServiceResult produces.
     */
    public static void LinkServiceWithAuthType(int authType, String email, String password,
            final String callbackObjectName) {
        JoypleLogger.v("[AuthorizePlugin] linkServiceWithCallback (email : " + email + ")");
        Joyple.getInstance().managementEmailAccount(getActivity(), EmailOperationType.EMAIL_REGISTER, email, password, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject result) {
                try {
                    JSONObject resultJson = new JSONObject();
                    JSONObject stateJson = new JSONObject();
                    // Success reports the OPEN state name only. The SDK's result JSON is not
                    // forwarded to Unity.
                    stateJson.put("state", JoypleSession.State.OPEN.name());
                    resultJson.put("result", stateJson);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", resultJson.toString());
                } catch (JSONException e) {
                    // If building the JSON throws, the trace is printed and Unity receives no
                    // message for this call.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int code, String message, int errorCode) {
                try {
                    JSONObject resultJson = new JSONObject();
                    JSONObject stateJson = new JSONObject();
                    JSONObject errJson = new JSONObject();
                    // Failure reports ACCESS_FAILED with code and message. The extra errorCode
                    // argument of onFailedEvent is not included.
                    stateJson.put("state", JoypleSession.State.ACCESS_FAILED.name());
                    errJson.put("error_code", code);
                    errJson.put("error_message", message);
                    stateJson.put("error", errJson);
                    resultJson.put("result", stateJson);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallFailed", resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void RequestProfile(final String callbackObjectName)
    {
        // The profile request is static on Profile and takes no activity. Both outcomes are
        // formatted by the inherited event-receiver helpers.
        Profile.requestProfile(new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject result) {
                SendEventReceiverSuccessResult(callbackObjectName, event, result);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int code, String message, int errorCode) {
                SendEventReceiverFailResult(callbackObjectName, event, code, message, errorCode);
            }
        });
    }
    
    public static void ShowJoypleMain() {
        // No callback here: the main screen is opened with a Bundle whose "joyple_blur_image"
        // entry holds a one-byte array, and nothing is reported back to Unity.
        Bundle data = new Bundle();
        data.putByteArray("joyple_blur_image", new byte[]{0});
        Application.main(getActivity(), data);
    }

    public static void ShowClickWrap(final String callbackObjectName)
    {
        // Uses UnityPlayer.currentActivity directly rather than getActivity(), as
        // UpdateProfileImage and ShowCustomerService also do.
        Joyple.getInstance().showClickWrap(UnityPlayer.currentActivity, new GalvanoViewEventListener() {
            @Override
            public void onReceiveEvent(GalvanoViewEvent event)
            {
                // Only SUCCESS_AGREEMENT is forwarded. Any other view event is ignored, so Unity
                // never receives asyncCallFailed from this method.
                if(event.equals(GalvanoViewEvent.SUCCESS_AGREEMENT))
                {
                    JoypleLogger.d(TAG + "showClickWrap event = %s", event);

                    try
                    {
                        JSONObject result = new JSONObject();
                        // The enum constant is stored as an object. org.json serialises it as a
                        // string from its toString(), which for an enum is its name unless
                        // overridden.
                        result.put("event", GalvanoViewEvent.SUCCESS_AGREEMENT);

                        UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", result.toString());
                    }
                    catch (JSONException e)
                    {
                        JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
                    }
                }
            }
        });
    }
    /**
     * Fire-and-forget: hides the start screen without reporting back.
     */
    public static void HideJoypleStart() { Joyple.getInstance().hideJoypleStart(); }

    public static void ShowEULA() {
        Joyple.getInstance().showEULA(getActivity());
    }

    /**
     * Unity sends the language as an int, converted with GameLanguageType.valueOf before being
     * handed to the SDK.
     */
    public static void setGameLanguage(int languageType) {
        GameLanguageType lang = GameLanguageType.valueOf(languageType);
        Joyple.getInstance().setGameLanguage(lang);
    }

    public static void ShowViewByType(int viewType) {
        // The view type int selects which profile screen the SDK opens. No result is returned to
        // Unity.
        JoypleProfileViewType type = JoypleProfileViewType.valueOf(viewType);
        Joyple.getInstance().showProfile(getActivity(), type);
    }

    /**
     * The reply shape differs from the session calls: success is
     * {"result":{"data":{"status":1,"result":<sdk json>,"error":"null"}}}, where "null" is a
     * string literal, not JSON null.
     */
    public static void RequestVerifyAccount(int verifyType, final String callbackObjectName) {
        Joyple.getInstance().requestVerityAccount(getActivity(), new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject result) {
                JoypleLogger.d(TAG + "RequestVerifyAccountWithCallback onSuccessEvent event = %s, json = %s", event, result);
                try {
                    JSONObject json = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject resultJson = new JSONObject();
                    json.put("status", 1);
                    json.put("result", result);
                    json.put("error", "null");
                    data.put("data", json);
                    resultJson.put("result", data);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", resultJson.toString());
                } catch (JSONException e) {
                    JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
                }
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int code, String message) {
                JoypleLogger.d(TAG + "RequestVerifyAccountWithCallback onFailedEvent event = %s, errorCode = %d, errorMessage = %s", event, code, message);
                try {
                    JSONObject json = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject resultJson = new JSONObject();
                    JSONObject errorJson = new JSONObject();
                    // On failure, status is 0, result is the string "null", and the error object
                    // uses errorCode and errorType keys, unlike the error_code and error_message
                    // keys used elsewhere in this class. The message goes under errorType.
                    json.put("status", 0);
                    json.put("result", "null");
                    errorJson.put("errorCode", code);
                    errorJson.put("errorType", message);
                    json.put("error", errorJson);
                    data.put("data", json);
                    resultJson.put("result", data);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallFailed", resultJson.toString());
                } catch (JSONException e) {
                    JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
                }
            }
        });
    }

    /**
     * Merges the current account with the account identified by userkey. Both outcomes carry
     * eventKey "OnDuplicateAccountFinished" so the Unity side can tell this reply apart from
     * others.
     */
    public static void RequestMergeAccount(String userkey, final String callbackObjectName) {
        Joyple.getInstance().requestMergeAccount(getActivity(), userkey, new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent event, JSONObject result) {
                JoypleLogger.d(TAG + "requestMergeAccount onSuccessEvent event = %s, json = %s", event, result);
                try {
                    JSONObject json = new JSONObject();
                    JSONObject resultJson = new JSONObject();

                    json.put("status", 1);
                    json.put("eventKey", "OnDuplicateAccountFinished");
                    // On success the SDK result object is forwarded whole under "data", next to
                    // status 1.
                    json.put("data", result);
                    resultJson.put("result", json);

                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", resultJson.toString());
                } catch (JSONException e) {
                    JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
                }
            }

            @Override
            public void onFailedEvent(GalvanoEvent event, int code, String message) {
                JoypleLogger.d(TAG + "requestMergeAccount onFailedEvent event = %s, errorCode = %d, errorMessage = %s", event, code, message);
                try {
                    JSONObject json = new JSONObject();
                    JSONObject resultJson = new JSONObject();
                    JSONObject errJson = new JSONObject();

                    json.put("status", 0);
                    json.put("eventKey", "OnDuplicateAccountFinished");
                    // On failure the error uses error_code and error_message, sitting beside
                    // status 0 and the same eventKey.
                    errJson.put("error_code", code);
                    errJson.put("error_message", message);
                    json.put("error", errJson);
                    resultJson.put("result", json);

                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallFailed", resultJson.toString());
                } catch (JSONException e) {
                    JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
                }
            }
        });
    }

    public static void UpdateProfileImage(final String callbackObjectName) {
        Joyple.getInstance().updateProfileImage(UnityPlayer.currentActivity, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject result) {
                SendEventReceiverSuccessResult(callbackObjectName, event, result);
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int code, String message, int errorCode) {
                SendEventReceiverFailResult(callbackObjectName, event, code, message, errorCode);
            }
        });
    }

    /**
     * Takes a single encoded string that UnityParams.parse reads. callbackObject and operationType
     * are read unconditionally, while email and password fall back to "" when their keys are
     * absent.
     */
    public static void ManagementEmailAccount(final String strData) {
        JoypleLogger.v(TAG + "ManagementEmailAccount");

        UnityParams data = UnityParams.parse(strData);

        final String callbackObjectName = data.getString("callbackObject");
        String email = "";
        if (data.has("email")) {
            email = data.getString("email");
        }
        String password = "";
        if (data.has("password")) {
            password = data.getString("password");
        }

        // The operation is looked up by name from the operationType string, so Unity must send the
        // constant's name (for example EMAIL_REGISTER), not a number.
        EmailOperationType type = EmailOperationType.valueOf(data.getString("operationType"));

        Joyple.getInstance().managementEmailAccount(getActivity(), type, email, password, new JoypleEventReceiver() {
            @Override
            public void onSuccessEvent(JoypleEvent event, JSONObject result) {
                JoypleLogger.d(TAG + "managementEmailAccountWithCallback onSuccessEvent event = %s, json = %s", event, result);

                try {
                    JSONObject json = new JSONObject();
                    JSONObject objJson = new JSONObject();
                    JSONObject resJson = new JSONObject();

                    // Success uses the same
                    // {"result":{"data":{"status":1,"result":..,"error":"null"}}} shape as
                    // RequestVerifyAccount.
                    json.put("status", 1);
                    json.put("result", result);
                    json.put("error", "null");
                    objJson.put("data", json);
                    resJson.put("result", objJson);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", resJson.toString());

                } catch (JSONException e) {
                    JoypleLogger.d(TAG + "%s", "callback(), JSON Exception.");
                }
            }

            @Override
            public void onFailedEvent(JoypleEvent event, int code, String message, int errorCode) {
                JoypleLogger.d(TAG + "managementEmailAccountWithCallback onFailedEvent event = %s, errorCode = %d, errorMessage = %s", event, code, message);
                try {
                    JSONObject resJson = new JSONObject();

                    JSONObject resultJson = new JSONObject();
                    JSONObject errJson = new JSONObject();

                    // Failure carries only {"result":{"error":{"error_code","error_message"}}},
                    // with no status or state field.
                    errJson.put("error_code", code);
                    errJson.put("error_message", message);
                    resultJson.put("error", errJson);

                    resJson.put("result", resultJson);
                    UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallFailed", resJson.toString());
                } catch (JSONException e) {
                    JoypleLogger.d(TAG + "%s", "callback(), JSON Exception.");
                }
            }
        });
    }

    /**
     * Stores the support details in the SDK. The third argument is logged under the label
     * userFields.
     */
    public static void CustomerServiceInfo(String nickName, String serverName, String otherInfo) {
        JoypleLogger.v("[AuthorizePlugin] CustomerServiceInfo ( nickName : %s, serverName : %s, userFields : %s )", nickName, serverName, otherInfo);
        Joyple.getInstance().setCustomerServiceInfo(nickName, serverName, otherInfo);
    }

    /**
     * Opens the support screen with the same three values, passed directly rather than read back
     * from a previous CustomerServiceInfo call.
     */
    public static void ShowCustomerService(String nickName, String serverName, String otherInfo) {
        JoypleLogger.v("[AuthorizePlugin] ShowCustomerService ( nickName : %s, serverName : %s, userFields : %s)", nickName, serverName, otherInfo);
        Joyple.getInstance().showCustomerService(UnityPlayer.currentActivity, nickName, serverName, otherInfo);

    }

    /**
     * Input is a JSON array of objects, each carrying an int "auth_type". A Google entry becomes
     * AuthProviderGoogle built from "google_server_id", a Facebook entry becomes
     * AuthProviderFacebook built from "facebook_app_id", and any other type is skipped. For
     * example, a three-entry array with one Google, one Facebook and one other type registers two
     * providers.
     */
    public static void SetAuthProviders(String authProviderJson) {

        try {
            AuthProvider[] providers;
            List<AuthProvider> allProviders = new ArrayList<>();
            // A null or empty string skips parsing, so an empty provider array is still
            // registered.
            if (!TextUtils.isEmpty(authProviderJson)) {

                JSONArray jArray = new JSONArray(authProviderJson);

                JSONObject json = null;

                for (int i = 0; i < jArray.length(); i++)
                {
                    json = jArray.optJSONObject(i);
                    // optInt yields 0 when auth_type is missing, and optString yields "" for a
                    // missing id key. Absent fields therefore do not throw here.
                    int authType = json.optInt("auth_type");
                    AuthType type = AuthType.valueOf(authType);

                    if(type == AuthType.GOOGLE)
                    {
                        allProviders.add(new AuthProviderGoogle(json.optString("google_server_id")));
                    }
                    else if(type == AuthType.FACEBOOK)
                    {
                        allProviders.add(new AuthProviderFacebook(json.optString("facebook_app_id")));
                    }
                }
            }

            // Passing a zero-length array lets toArray allocate one of the right size and type.
            providers = allProviders.toArray(new AuthProvider[]{});
            Joyple.getInstance().registerAuthProviders(providers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void CheckExistChineseRealName(final String callbackObjectName) {
        Joyple.getInstance().checkExistChineseRealName(getActivity(), new JoypleCheckedCallback() {
            @Override
            public void callback(boolean isCheck, JoypleException e) {
                // The catch parameter is named e1 because e is already the callback's parameter,
                // and Java forbids redeclaring it in this scope.
                try {

                    String strResult = "asyncCallSucceeded";
                    JSONObject resJson = new JSONObject();

                    // The branch is chosen by e, not by isCheck. With no error, the reply is
                    // {"result":{"data":{"exists":1}}} when a real name exists and {"exists":0}
                    // otherwise.
                    if (e == null) {
                        JSONObject dataJson = new JSONObject();
                        JSONObject data = new JSONObject();

                        int isExist = isCheck ? 1 : 0;
                        data.put("exists", isExist);
                        dataJson.put("data", data);
                        resJson.put("result", dataJson);
                    } else {
                        strResult = "asyncCallFailed";
                        JSONObject errJson = new JSONObject();
                        JSONObject errorJson = new JSONObject();

                        // This failure path reads e.getErrorCode() and e.getMessage(), whereas
                        // sendChineseRelaNameResult reads the code and type from e.getAPIError().
                        errorJson.put("error_code", e.getErrorCode());
                        errorJson.put("error_message", e.getMessage());
                        errJson.put("error", errorJson);
                        resJson.put("result", errJson);
                    }
                    UnityPlayer.UnitySendMessage(callbackObjectName, strResult, resJson.toString());
                } catch (JSONException e1) {
                    JoypleLogger.d(TAG + "JSONException = %s", e1.getMessage());
                }

            }
        });
    }

    /**
     * Adding a real name and showing the real-name UI both report through
     * sendChineseRelaNameResult, so they share its reply rules.
     */
    public static void AddChineseRealName(String name, String personalID, final String callbackObjectName) {
        Joyple.getInstance().addChineseRealName(getActivity(), name, personalID, new JoypleCheckedCallback() {
            @Override
            public void callback(boolean isCheck, JoypleException e) {
                sendChineseRelaNameResult(callbackObjectName, isCheck, e);
            }
        });
    }

    public static void ShowChineseRealNameAuthUI(final String callbackObjectName) {
        Joyple.getInstance().showChineseRealNameAuthUI(getActivity(), new JoypleCheckedCallback() {
            @Override
            public void callback(boolean isCheck, JoypleException e) {
                sendChineseRelaNameResult(callbackObjectName, isCheck, e);
            }
        });
    }

    /**
     * Fire-and-forget: the message goes to the SDK and nothing is reported back to Unity.
     */
    public static void SendClientErrorToServer(String errorMessage) {
        Joyple.getInstance().sendClientErrorToServer(errorMessage);
    }

    /**
     * Converts a session callback into one Unity message. The error fields come from
     * exception.getAPIError(), using getErrorType() as the message.
     */
    private static void SendSessionResult(String callbackObjectName, JoypleSession session, JoypleSession.State state, JoypleException exception) {
        try {
            JoypleLogger.d(TAG + "Sesstion callck To Unity = %s", state.name());
            // ACCESS and TOKEN_REISSUED are dropped, so Unity receives no message for those
            // states. Every other state is forwarded with its name.
            if (state != JoypleSession.State.ACCESS && state != JoypleSession.State.TOKEN_REISSUED) {

                JSONObject resultJson = new JSONObject();
                JSONObject accesJson = new JSONObject();
                JSONObject errJson2 = new JSONObject();
                String message = "asyncCallSucceeded";
                accesJson.put("state", state.name());
                // A non-null exception switches the method to asyncCallFailed but keeps the state.
                // For example, state S with no exception sends asyncCallSucceeded
                // {"result":{"state":"S"}}, while the same state with an exception sends
                // asyncCallFailed {"result":{"state":"S","error":{...}}}.
                if (exception != null) {
                    errJson2.put("error_code", exception.getAPIError().getErrorCode());
                    errJson2.put("error_message", exception.getAPIError().getErrorType());
                    accesJson.put("error", errJson2);
                    message = "asyncCallFailed";
                }
                resultJson.put("result", accesJson);
                UnityPlayer.UnitySendMessage(callbackObjectName, message, resultJson.toString());

            }

        } catch (JSONException e) {
            JoypleLogger.d(TAG + "%s", "callback(), JSON Exception.");
        }
    }

    /**
     * jsonData is accepted but never written out. Only isSuccess, and on failure errCode and
     * errMessage, affect the message.
     */
    private static void SendThirdConnectServiceResult(String callbackObjectName, boolean isSuccess, JSONObject jsonData, int errCode, String errMessage) {
        try {
            if (isSuccess) {
                JSONObject resJson = new JSONObject();
                JSONObject accesJson = new JSONObject();
                // The literal strings match the OPEN and ACCESS_FAILED names used at the
                // email-link path, so both linking routes produce the same state values.
                accesJson.put("state", "OPEN");
                resJson.put("result", accesJson);
                UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallSucceeded", resJson.toString());
            } else {
                JSONObject resJson2 = new JSONObject();
                JSONObject accessJson2 = new JSONObject();
                JSONObject errJson2 = new JSONObject();
                errJson2.put("error_code", errCode);
                errJson2.put("error_message", errMessage);
                accessJson2.put("error", errJson2);
                accessJson2.put("state", "ACCESS_FAILED");
                resJson2.put("result", accessJson2);
                UnityPlayer.UnitySendMessage(callbackObjectName, "asyncCallFailed", resJson2.toString());

            }
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "%s", "callback(), JSON Exception.");
        }
    }

    /**
     * The Unity method is chosen by isCheck alone, and the error body is added only when e is
     * non-null. isCheck true with e null sends asyncCallSucceeded "{}". isCheck false with e null
     * sends asyncCallFailed "{}". isCheck true with e non-null sends asyncCallSucceeded with an
     * error body.
     */
    private static void sendChineseRelaNameResult(String callbackObjectName, boolean isCheck, JoypleException e) {
        try {
            String strResult = isCheck ? "asyncCallSucceeded" : "asyncCallFailed";
            JSONObject resJson = new JSONObject();

            if (e != null) {
                JSONObject errJson = new JSONObject();
                JSONObject errorJson = new JSONObject();
                JoypleAPIError realNameAPIError = e.getAPIError();

                // The code and error type come from the exception's API error object, matching the
                // source SendSessionResult uses.
                errorJson.put("error_code", realNameAPIError.getErrorCode());
                errorJson.put("error_message", realNameAPIError.getErrorType());
                errJson.put("error", errorJson);
                resJson.put("result", errJson);
            }
            UnityPlayer.UnitySendMessage(callbackObjectName, strResult, resJson.toString());
        } catch (JSONException e1) {
            JoypleLogger.d(TAG + "JSONException = %s", e1.getMessage());
        }
    }
    

}
