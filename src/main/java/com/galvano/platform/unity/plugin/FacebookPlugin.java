package com.galvano.platform.unity.plugin;

import android.os.Bundle;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnityParams;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Static bridge methods called from Unity. Each forwards to Joyple.Facebook, and those that take a
 * callbackId reply through UnitySendObject.
 */
public class FacebookPlugin extends UnityCommon {
    private static final String TAG = JoypleUtil.GetClassTagName(FacebookPlugin.class);

    /**
     * Facebook Debug 유무를 설정합니다.
     *
     * @param isDebugEnabled 디버그 유무 플래그
     */
    public static void SetIsDebugEnabled(boolean isDebugEnabled) {
        JoypleLogger.v(TAG + " SetIsDebugEnabled : " + isDebugEnabled);
        Joyple.Facebook.SetIsDebugEnabled(isDebugEnabled);
    }

    /**
     * FB의 활성 앱(App Activate)로 활성
     */
    public static void ActivateApp(String callbackID) {
        JoypleLogger.v(TAG + " Activate App ");
        Joyple.Facebook.ActivateApp(UnityPlayer.currentActivity, callbackID);
    }

    /**
     * FB App에게 게임의 이벤트 정보를 전달 합니다.
     * logPurchase 가 있으면 currency 와 함께 구매 이벤트를, logEvent 가 있으면 (valueToSum 과 함께) 일반 이벤트를 전달합니다.
     * parameters 는 이벤트에 함께 전달되는 key-value 값입니다.
     *
     * @param jsonParams logEvent, logPurchase, parameters 등이 포함된 json 값.
     */
    public static void LogAppEvent(String jsonParams) {
        JoypleLogger.v(TAG + " LogAppEvent (" + jsonParams + ")");
        UnityParams unityPrams = UnityParams.parse(jsonParams);
        Bundle bundle = new Bundle();

        // When "parameters" is present, its string values replace the empty bundle. Without it,
        // every event still gets an empty Bundle rather than null.
        if (unityPrams.has("parameters")) {
            UnityParams keyValueParam = unityPrams.getParamsObject("parameters");
            bundle = keyValueParam.getStringParams();
        }

        // logPurchase wins over logEvent when both keys are present, so at most one event is sent
        // per call. Currency.getInstance throws IllegalArgumentException for a code that is not
        // ISO 4217 (for example "usd" instead of "USD"), and nothing here catches it.
        if (unityPrams.has("logPurchase")) {
            Joyple.Facebook.LogPurchaseWithType(UnityPlayer.currentActivity,
                    new BigDecimal(unityPrams.getDouble("logPurchase")),
                    Currency.getInstance(unityPrams.getString("currency")),
                    bundle);
        } else if (unityPrams.has("logEvent")) {
            // valueToSum picks the overload. When it is absent, the event is sent with no value at
            // all, not with a value of 0.
            if (!unityPrams.has("valueToSum")) {
                Joyple.Facebook.LogEventWithType(UnityPlayer.currentActivity,
                        unityPrams.getString("logEvent"),
                        bundle);
            } else {
                Joyple.Facebook.LogEventWithType(UnityPlayer.currentActivity,
                        unityPrams.getString("logEvent"),
                        unityPrams.getDouble("valueToSum"),
                        bundle);
            }

        } else {
            // With neither key present, the call only logs an error; Unity gets no event and no
            // reply.
            JoypleLogger.e(new Throwable(), TAG + "could't logPurchase or logEvent params : " + jsonParams);
        }
    }

    /**
     * Facebook에 추가 권한을 요청 합니다.
     *
     * @param arrPermissions 권한 문자열 (",")으로 권한들을 함께 묶은 문자열
     */
    public static void AddPermissions(String arrPermissions) {
        JoypleLogger.v(TAG + "AddPermissions ( arrPermissions : %s )", arrPermissions);
        // split(",") does not trim and drops trailing empty entries. "email,user_friends," gives
        // ["email","user_friends"], while "email, user_friends" keeps the leading space in "
        // user_friends". An empty string gives one empty entry.
        String[] permissionStrings = arrPermissions.split(",");
        // Copying into an ArrayList gives a resizable list; Arrays.asList alone is fixed-size.
        List<String> listPermissionStrings = new ArrayList<>(Arrays.asList(permissionStrings));
        Joyple.Facebook.AddPermissions(getActivity(), listPermissionStrings);
    }

    /**
     * 해당 graphPath로 GraphRequest 을 요청하며 성공 실패 여부를 callbackId 로 전달한다.
     * 성공시에는 요청 결과가 responseData 로 함께 전달된다.
     *
     * @param callbackId 호출 id
     * @param graphPath  Facebook Graph API 에 리퀘스트할 문자열 ( ex: "/me/friendlists?fields=list_type,name&limit=200" )
     */
    public static void ExecuteGraphRequest(String callbackId, String graphPath) {
        JoypleLogger.v(TAG + "ExecuteGraphRequest ( callbackId : %s, graphPath : %s )", callbackId, graphPath);
        Joyple.Facebook.ExecuteGraphRequest(getActivity(),
                graphPath,
                new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ExecuteGraphRequest(callbackID, graphPath)", result);
                        // responseData is attached only on success. Failures still send a message
                        // for callbackId, built from the result alone.
                        if (result.isSuccess()) {
                            sendObject.responseData(result.getContent());
                        }
                        sendObject.build().SendUnityMessage();
                    }
                }
        );
    }

    /**
     * 유저에게 Facebook friend finder 다이얼로그를 표시하고 그 결과를 callbackId 로 전달한다.
     *
     * @param callbackId 호출 id
     */
    public static void OpenFriendFinderDialog(String callbackId) {
        JoypleLogger.v(TAG + "OpenFriendFinderDialog ( callbackId : %s )", callbackId);
        Joyple.Facebook.OpenFriendFinderDialog(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The result is Void, so only the default fields built from result reach Unity.
                UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "OpenFriendFinderDialog(callbackID)", result);
                sendObject.build().SendUnityMessage();
            }
        });
    }

    /**
     * 유저에게 media library Dialog를 표시 하고 이미지를 업로드 한다.
     * 결과는 callbackId 로 전달된다.
     *
     * @param callbackId 호출 id
     */
    public static void UploadImageToMediaLibrary(String callbackId) {
        JoypleLogger.v(TAG + "UploadImageToMediaLibrary ( callbackId : %s )", callbackId);
        Joyple.Facebook.UploadImageToMediaLibrary(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UploadImageToMediaLibrary(callbackID)", result);
                sendObject.build().SendUnityMessage();
            }
        });
    }

    /**
     * 유저에게 media library Dialog를 표시 하고 동영상을 업로드 한다.
     * 결과는 callbackId 로 전달된다.
     *
     * @param callbackId 호출 id
     */
    public static void UploadVideoToMediaLibrary(String callbackId) {
        JoypleLogger.v(TAG + "UploadVideoToMediaLibrary ( callbackId : %s )", callbackId);
        Joyple.Facebook.UploadVideoToMediaLibrary(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder sendObject = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UploadVideoToMediaLibrary(callbackID)", result);
                sendObject.build().SendUnityMessage();
            }
        });
    }
}
