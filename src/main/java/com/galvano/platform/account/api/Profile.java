/*
 * Account operations for the signed-in user, written as static helpers with no state of their own.
 * Each request method builds a JoypleHttpRequest, or a multipart request, for a JoypleAccountAPI
 * endpoint. It shows the shared loading progress on the given activity, sends the request through
 * JoypleHttpCall, hides the progress inside the ServerResponseHandler lambda, and then reports
 * through the callback. The getters read the profile cached in the JoypleData singleton and return
 * null when it is empty. Enrollment also writes the login type to shared preferences.
 */
package com.galvano.platform.account.api;

import android.app.Activity;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.model.JoypleDevice;
import com.galvano.platform.account.model.JoypleGame;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpMultipartRequest;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class Profile
{
    private static final String TAG = JoypleUtil.GetClassTagName(Profile.class);

    /**
     * Parameter names for the map sent by requestEnrollAccount; the other requests spell their
     * keys inline.
     */
    private static final String LOGIN_TYPE_PARAM_KEY = "login_type";
    private static final String LOGIN_SNS_KEY        = "sns_key";
    private static final String LOGIN_UID_PARAM_KEY  = "uid";

    /**
     * Sends the caller's userId as the "email" parameter on an AUTHORIZATION-type GET, along with
     * the device mcc and the Joyple language. Success carries no content, so the callback gets a
     * Void result.
     */
    public static void requestFindPassword(Activity activity, String userId, IJoypleResultCallback<Void> callback)
    {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.FIND_PW_URI).method(HttpMethod.GET).requestType(HttpRequestType.AUTHORIZATION).addParameter("email", userId).addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc()).addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage()).build();

        // The progress is shown before the call and hidden as the first step of the handler, ahead
        // of the success check, so the indicator closes on both the failure and success paths.
        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestFindPassword", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Uses a COMMON-type GET with the literal 3 as login_type instead of an AuthType constant; a
     * server success alone does not mean the email is free.
     */
    public static void requestCheckExistAccount(Activity activity, String email, IJoypleResultCallback<Void> callback)
    {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.ACCOUNT_CHECK_URI).method(HttpMethod.GET).requestType(HttpRequestType.COMMON).addParameter("login_type", 3).addParameter("email", email).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestCheckExistAccount", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                // The default of 1 treats a missing "game_exists" field as an existing account.
                // For example, {"game_exists":0} gives success, while {} or {"game_exists":1}
                // gives the fail result -113 "DUPLICATED_EMAIL".
                if (result.getContent().optInt("game_exists", 1) == 0)
                {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
                else
                {
                    callback.onResult(JoypleResult.GetFailResult(-113, "DUPLICATED_EMAIL"));
                }
            }
        }));
    }

    /**
     * Posts the new email as an API-type request; nothing in this method updates the profile
     * cached in JoypleData after success.
     */
    public static void requestEditAccount(Activity activity, String newEmail, IJoypleResultCallback<Void> callback)
    {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.EMAIL_CHANGE_URI).method(HttpMethod.POST).requestType(HttpRequestType.API).addParameter("email", newEmail).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestEditAccount", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Posts the password as "pw" to the check endpoint; only the result's success flag is
     * forwarded, and the response content is dropped.
     */
    public static void requestCheckPassword(Activity activity, String password, IJoypleResultCallback<Void> callback)
    {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.PASSWORD_CHECK_URI).method(HttpMethod.POST).requestType(HttpRequestType.API).addParameter("pw", password).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestCheckPassword", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Uses the same "pw" parameter as requestCheckPassword but sends it to the change endpoint; on
     * success nothing stored locally is touched.
     */
    public static void requestEditPassword(Activity activity, String password, IJoypleResultCallback<Void> callback)
    {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.PASSWORD_CHANGE_URI).method(HttpMethod.POST).requestType(HttpRequestType.API).addParameter("pw", password).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestEditPassword", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * The request carries only mcc and language, so the caller cannot choose which address
     * receives the mail.
     */
    public static void requestSendAuthEmail(Activity activity, IJoypleResultCallback<Void> callback)
    {
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.AUTH_EMAIL_SEND_URI).method(HttpMethod.POST).requestType(HttpRequestType.API).addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc()).addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage()).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestSendAuthEmail", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Links an email login to the account through the third-party link endpoint, always sending
     * AuthType.EMAIL's login type.
     */
    public static void requestEnrollAccount(Activity activity, String uid, String sns_key, IJoypleResultCallback<Void> callback)
    {
        Map<String, Object> accountInfo = new HashMap<>();
        accountInfo.put(LOGIN_TYPE_PARAM_KEY, AuthType.EMAIL.getLoginType());
        // An empty or null sns_key or uid is left out of the map rather than sent as a blank
        // value, so a call with both empty sends only login_type.
        if(!ObjectUtils.isEmpty(sns_key))
        {
            accountInfo.put(LOGIN_SNS_KEY, sns_key);
        }
        if(!ObjectUtils.isEmpty(uid))
        {
            accountInfo.put(LOGIN_UID_PARAM_KEY, uid);
        }

        // parameters(accountInfo) passes the whole map at once, instead of chaining addParameter
        // calls as the other requests do.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.THIRD_PARTY_ACCOUNT_LINK_URI).method(HttpMethod.POST).requestType(HttpRequestType.API).parameters(accountInfo).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestEnrollAccount", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            if (!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
            }
            else
            {
                // The EMAIL login type is stored before the callback runs, so code inside the
                // callback that reads the preference already sees the new type.
                JoypleSharedPreferenceManager.setLoginType(activity, AuthType.EMAIL);
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * The MIME type depends only on whether the lower-cased file name contains "png" anywhere. For
     * example, "Photo.PNG" maps to image/png, while "pic.webp" falls through to image/jpeg.
     */
    public static void requestUpdateProfileImage(Activity activity, File file, IJoypleResultCallback<JSONObject> callback)
    {
        String mimeType = (file.getName().toLowerCase().contains("png")) ? "image/png" : "image/jpeg";

        // The form part is named "file" and uses the file's absolute path as its filename; the
        // request has no explicit method, unlike the builders above.
        JoypleHttpMultipartRequest request = new JoypleHttpMultipartRequest.Builder(JoypleAccountAPI.PROFILE_IMG_CHANGE_URI).requestType(HttpRequestType.API).addFormDataPart("file", file.getAbsolutePath(), RequestBody.create(MediaType.get(mimeType), file)).build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestUpdateProfileImage", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);
            // The server result is passed through unchanged on failure and on success, so callers
            // must check isSuccess themselves and read the JSON content from it.
            callback.onResult(result);
        }));
    }

    /**
     * Every getter below goes through this call, so each call reads whatever profile the
     * JoypleData singleton holds at that moment.
     */
    public static JoypleProfile getProfile()
    {
        return JoypleData.getInstance().getProfile();
    }

    public static JoypleUser getLocalUser()
    {
        // getProfile is read twice, once for the check and once for the return, and both reads go
        // to the singleton.
        if(ObjectUtils.isEmpty(getProfile()))
        {
            return null;
        }

        return getProfile().getUserInfo();
    }

    /**
     * Returns "" instead of null when there is no profile or user, so callers can compare without
     * a null check.
     */
    public static String getLoginUserKey()
    {
        JoypleUser localUser = getLocalUser();
        if (localUser != null)
        {
            return localUser.getUserKey();
        }

        return "";
    }

    public static List<JoypleService> getServices()
    {
        if(ObjectUtils.isEmpty(getProfile()))
        {
            return null;
        }

        return getProfile().getServices();
    }

    /**
     * Does a linear scan that returns the first service whose code matches. It returns null in
     * three cases: no profile, a null service list, or no match, which includes an empty list.
     */
    public static JoypleService getService(int serviceCode)
    {
        List<JoypleService> joypleServices = getServices();
        if (joypleServices == null)
        {
            return null;
        }
        else
        {
            for (JoypleService joypleService : joypleServices)
            {
                if (joypleService.getServiceCode() == serviceCode)
                {
                    return joypleService;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the profile is empty; otherwise it hands back the profile's own device
     * list without filtering.
     */
    public static List<JoypleDevice> getDevices()
    {
        if(ObjectUtils.isEmpty(getProfile()))
        {
            return null;
        }

        return getProfile().getDevices();
    }

    /**
     * Same pattern as getDevices, applied to the profile's game list.
     */
    public static List<JoypleGame> getGames()
    {
        if(ObjectUtils.isEmpty(getProfile()))
        {
            return null;
        }

        return getProfile().getGames();
    }
}
