/*
 * Static bridge that Unity calls into for push messaging through Joyple.Message. Synchronous calls
 * (user key, notification icons, token lookup, local push scheduling and cancelling) forward their
 * arguments and return at once. Asynchronous requests take a callbackId and hand Joyple.Message a
 * callback. That callback builds a UnitySendObject, with status 1 on success or 0 plus the SDK's
 * error code and message, and sends it to Unity. Some methods fill the builder by hand; others
 * pass the whole result to UnitySendObject.CreateDefaultSendObjectBuilder and only add response
 * data. Integer push statuses coming from Unity are mapped so that 0 means ShowAndActive and any
 * other value means ShowAndDeactive.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushSettingInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the only field is TAG, so Unity can call any method directly on the
 * class. Activity access uses the inherited getActivity(), except in the local push methods, which
 * read UnityPlayer.currentActivity.
 */
public class MessagePlugin extends UnityCommon{
    /**
     * Prefixed to every log line, and passed to logTag in the callbacks that fill the builder by
     * hand.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(MessagePlugin.class);

    /* --------------------------------------------------------------------------------------------
        # Public Method
    -------------------------------------------------------------------------------------------- */

    /**
     * Push 에서 사용할 UserKey 설정
     * */
    public static void SetPushUserKey(String userKey){
        JoypleLogger.v(TAG + "SetPushUserKey ( userKey : %s )", userKey);
        // The key goes to Joyple.Message with no check here, so null or empty values reach the SDK
        // unchanged.
        Joyple.Message.SetPushUserKey(userKey);
    }

    /**
     * 노티피케이션 아이콘 설정
     *
     * @params String smallIcon - status bar 에 보여지는 icon 이름
     *
     * @params String largeIcon - 노티피져의 icon 이름
     * */
    public static void SetNotificationIconStyle(String smallIcon, String largeIcon){
        JoypleLogger.v(TAG + "SetNotificationIconStyle ( smallIcon :  %s, largeIcon : %s )", smallIcon, largeIcon);
        // Both icon names go through unchanged, together with the activity returned by
        // getActivity().
        Joyple.Message.SetNotificationIconStyle(getActivity(), smallIcon, largeIcon);
    }

    /**
     * Push 토큰 가져오기
     * @return String - 토큰이 존재하면 "{\"type\":\"pushProviderType\", \"push_token\":\"pushtoken \"}"
     *                - 토큰이 존해하지 않으면 "" (EMPTY)
     *
     * */
    public static String GetPushToken(){
        JoypleLogger.v(TAG + "GetPushToken ( )");
        RegistrationID regID = Joyple.Message.GetRegistrationID();

        // A null registration is answered with an empty string instead of JSON, matching the
        // documented empty return.
        if(regID == null)
            return "";

        JSONObject resultJson = new JSONObject();
        try {
            // The type is stored as its getValue() code rather than its name, so Unity receives
            // {"type":<value>,"push_token":"<token>"}.
            resultJson.put("type", regID.getType().getValue());
            resultJson.put("push_token", regID.getRegistrationID());
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            // A JSON failure is logged at debug level and returns the same empty string as a
            // missing registration, so callers cannot tell the two cases apart.
            return "";
        }

        return resultJson.toString();
    }

    /**
     * Gives the same output as GetPushToken, but returns the token only when the stored
     * registration matches pushTypeValue according to isEqualPushType. A registration of another
     * type yields "" just like no registration.
     */
    public static String GetPushTokenWithType(int pushTypeValue){
        JoypleLogger.v(TAG + "GetPushToken ( pushTypeValue : %s)", pushTypeValue);
        RegistrationID regID = Joyple.Message.GetRegistrationID();

        // The null check short-circuits first, so isEqualPushType is only called on an existing
        // registration.
        if(regID == null || !regID.isEqualPushType(pushTypeValue))
            return "";

        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("type", regID.getType().getValue());
            resultJson.put("push_token", regID.getRegistrationID());
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            return "";
        }

        return resultJson.toString();
    }

    /**
     * Push 토큰 등록
     *
     * @param final String callbackId - 유니티에서 전달 받은 콜백 처리 아이디
     *
     * @param final String userKey - 유저키
     *
     * @params final String pushToken - 푸시토큰
     * */
    public static void RequestRegisterPushToken(final String callbackId, final String userKey, final String pushToken){
        JoypleLogger.v(TAG + "RequestRegisterPushToken ( callbackId : %s, userKey : %s, pushToken : %s )", callbackId, userKey, pushToken);
        // The callbackId is captured by the anonymous callback so the reply can carry it. The
        // outcome reaches Unity only through that message, never as a return value.
        Joyple.Message.RequestRegisterPushToken(getActivity(), userKey, pushToken, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder builder;
                // Success replies use status 1 with no error fields. Failures use status 0 and
                // copy the SDK's error code and message.
                if(result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);
                }
                else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }
                builder.methodName("RequestRegisterPushToken(callbackID, userKey, pushToken)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * 푸시 설정 변경
     *
     * @param final String callbackId - 유니티에서 전달 받은 콜백 처리 아이디
     *
     * @param final boolean isEnable - 푸시 설정 변경(true : 푸시 켬, false : 푸시 끔)
     *
     * */
    public static void SetPushEnabled(final String callbackId, final boolean isEnable) {
        JoypleLogger.v(TAG + "SetPushEnabled ( callbackId : %s, isEnable : %s )", callbackId, isEnable);
        // The boolean becomes a push status: true gives ShowAndActive and false gives
        // ShowAndDeactive. The reply carries the method name MessageOnOff(callbackID, isEnable).
        Joyple.Message.RequestUpdatePushStatus(isEnable ? PushStatus.ShowAndActive : PushStatus.ShowAndDeactive, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder builder;
                if(result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);
                }
                else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }
                builder.methodName("MessageOnOff(callbackID, isEnable)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * 푸시 전송
     *
     * @param final String callbackId - 유니티에서 전달 받은 콜백 처리 아이디
     *
     * @param final String userKey - 유저키
     *
     * @params final String title - 푸시 메시지 제목
     *
     * @params final String message - 푸시 메시지 내용
     * */
    public static void SendToUser(final String callbackId, final String userKey, final String title, final String message){
        JoypleLogger.v(TAG + "SendToUser ( callbackId : %s, userkey : %s, title : %s, message : %s )", callbackId, userKey, title, message);
        // Only success or failure comes back to Unity; the reply carries no response data.
        Joyple.Message.RequestSendMessage(userKey, title, message, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder builder;
                if(result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);
                }
                else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }
                builder.methodName("SendToUser(callbackID, userkey, title, message)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * 유저의 푸시수신 정보 확인
     *
     * @param final String callbackId - 유니티에서 전달 받은 콜백 처리 아이디
     * */
    public static void RequestPushStatus(final String callbackId){

        JoypleLogger.v(TAG + "RequestPushStatus ( callbackId : %s )", callbackId);

        // This overload asks Joyple.Message without naming a user, unlike the overload that takes
        // a userKey.
        Joyple.Message.RequestPushStatus(new IJoypleResultCallback<PushStatus>() {
            @Override
            public void onResult(JoypleResult<PushStatus> result) {
                UnitySendObject.Builder builder;
                if(result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);

                    Map<String, Object> data = new HashMap<>();
                    // On success the reply carries {"status": value}, where value is the
                    // getValue() code of the returned PushStatus. Failures carry no data.
                    data.put("status", result.getContent().getValue());
                    builder.responseData(data);
                }
                else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }
                builder.methodName("RequestPushStatus(callbackID)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }


    /**
     * 지정한 시간위 Local push 예약
     *
     * @param eventId      - 노티피케이션 이벤트 식별 아이디, 해당값으로 Local Push 예약을 취소할수 있음
     * @param isPushShown  - 푸시 표시 설정
     * @param delaySecond  - push 발생까지의 지연 시간(초)
     * @param title        - push message 의 타이틀
     * @param pushContents - push message 의 내용
     */
    public static void SendLocalPush(int eventId, boolean isPushShown, long delaySecond, String title, String pushContents) {
        JoypleLogger.v(TAG + "SendLocalPush ( eventId : %d, alwaysIsShown : %s, delaySecond : %d, title : %s, content : %s )", eventId, isPushShown, delaySecond, title, pushContents);
        // delaySecond is in seconds as documented. eventId is the handle CancelLocalPush needs
        // later, so callers must keep it to cancel this notification.
        Joyple.Message.SendLocalPush(UnityPlayer.currentActivity, eventId, isPushShown, delaySecond, title, pushContents);
    }

    /**
     * 등록된 Local push 를 취소 (예약된 alarm 을 취소)
     *
     * @param eventId - 취소할 이베트 아이디
     */

    public static void CancelLocalPush(int eventId){
        JoypleLogger.v(TAG + "CancelLocalPush ( eventId : %d )", eventId);
        // Only the reservation with the matching eventId is targeted; CancelAllLocalPush is the
        // call for clearing every reservation.
        Joyple.Message.CancelLocalPush(UnityPlayer.currentActivity, eventId);
    }

    /**
     * 모든 Local push 취소 (예약된 모든 alarm 취소)
     *
     */
    public static void CancelAllLocalPush(){
        JoypleLogger.v(TAG + "CancelAllLocalPush ()");
        Joyple.Message.CancelAlllocalPush(UnityPlayer.currentActivity);
    }

    /**
     * Changes the ad push setting. pushStatus 0 maps to ShowAndActive, and any other value, for
     * example 1 or -1, maps to ShowAndDeactive. On success the reply's data is the raw content of
     * the returned AdPushInfo.
     */
    public static void UpdateAdPushStatus(final String callbackId, boolean isShowToast, int pushStatus){
        JoypleLogger.v(TAG + "UpdateAdPushStatus ( callbackId : %s, isShowToast : %s, pushStatus : %d )", callbackId, isShowToast, pushStatus);

        Joyple.Message.UpdateAdPushStatus(getActivity(), isShowToast,
                pushStatus == 0 ? PushStatus.ShowAndActive : PushStatus.ShowAndDeactive,
                new IJoypleResultCallback<AdPushInfo>() {
                    @Override
                    public void onResult(JoypleResult<AdPushInfo> result) {
                        // The whole result goes to CreateDefaultSendObjectBuilder together with
                        // the callback id and label, so status and error fields are left to it.
                        // This callback only adds data on success.
                        UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                                "UpdateAdPushStatus(callbackId, isShowToast, pushStatus)", result);

                        if(result.isSuccess()){
                            builder.responseData(result.getContent().getRaw());
                        }

                        builder.build().SendUnityMessage();
                    }
                });
    }

    /**
     * Overload of RequestPushStatus(String) that asks for one user's status by key. It replies
     * through the default builder instead of filling the fields by hand.
     */
    public static void RequestPushStatus(final String callbackId, String userKey){
        JoypleLogger.v(TAG + "RequestPushStatus ( callbackId : %s, userKey : %s )", callbackId, userKey);

        Joyple.Message.RequestPushStatus(userKey, new IJoypleResultCallback<PushStatus>() {
            @Override
            public void onResult(JoypleResult<PushStatus> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                        "RequestPushStatus(callbackID, userKey)", result);

                if(result.isSuccess()) {
                    Map<String, Object> data = new HashMap<>();
                    // Uses the same {"status": value} payload as the single-argument overload, so
                    // Unity can parse both replies the same way.
                    data.put("status", result.getContent().getValue());
                    builder.responseData(data);
                }

                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Sets a user's push status with the same mapping as UpdateAdPushStatus: 0 gives
     * ShowAndActive, any other value gives ShowAndDeactive. The reply adds no data beyond what the
     * default builder sets.
     */
    public static void UpdatePushStatus(final String callbackId, String userKey, int pushStatus){
        JoypleLogger.v(TAG + "UpdatePushStatus ( callbackId : %s, userKey : %s, pushStatus : %d )", callbackId, userKey, pushStatus);

        Joyple.Message.UpdatePushStatus(userKey,
                pushStatus == 0 ? PushStatus.ShowAndActive : PushStatus.ShowAndDeactive,
                new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                        "UpdateAdPushStatus(callbackId, userKey, pushStatus)", result);
                builder.build().SendUnityMessage();
            }
        });
    }

    public static void UpdatePushStatusWithLogout(final String callbackId, String userKey){
        JoypleLogger.v(TAG + "UpdatePushStatusWithLogout ( callbackId : %s, userKey : %s )", callbackId, userKey);

        // Only the user key is passed; the status applied is chosen inside
        // Joyple.Message.UpdatePushStatusWithLogout, and the reply carries no data.
        Joyple.Message.UpdatePushStatusWithLogout(userKey, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                        "UpdateAdPushStatus(callbackId, userKey, pushStatus)", result);
                builder.build().SendUnityMessage();
            }
        });
    }

    public static void RequestPushSettingInfo(String callbackId){
        JoypleLogger.v(TAG + "RequestPushSettingInfo ( callbackId : %s )", callbackId);
        // The callback is a lambda here. On success the reply data is whatever getJsonData()
        // returns for the settings content.
        Joyple.Message.RequestPushSettingInfo(getActivity(), (result) -> {
            UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                    "RequestPushStatus(callbackID, userKey)", result);

            if(result.isSuccess()){
                builder.responseData(result.getContent().getJsonData());
            }

            builder.build().SendUnityMessage();
        });
    }

    public static void UpdatePushSettingInfo(String callbackId, String data){
        JoypleLogger.v(TAG + "UpdatePushSettingInfo ( callbackId : %s, data : %s )", callbackId, data);
        // Starts empty, so a bad or missing payload still leads to an update call, with an empty
        // list.
        List<PushSettingInfo> pushSettingList = new ArrayList<>();

        // data 의 push_setting_infos 배열을 PushSettingInfo 목록으로 변환
        try{
            JSONObject jsonData = new JSONObject(data);
            // optJSONArray yields null for a missing key or a non-array value, and the loop
            // condition checks that null before every pass, which leaves the list empty. Example:
            // {"push_setting_infos":[{…},{…}]} produces two PushSettingInfo entries, one per
            // element in order.
            JSONArray pushSettingArray = jsonData.optJSONArray("push_setting_infos");

            for(int i = 0; pushSettingArray != null && i < pushSettingArray.length(); i++){
                pushSettingList.add(new PushSettingInfo(pushSettingArray.optJSONObject(i)));
            }
        }
        catch (JSONException e) { }

        // The update runs even when parsing failed. A JSONException is swallowed, so the list
        // holds only the entries added before it was thrown.
        Joyple.Message.UpdatePushSettingInfo(getActivity(), pushSettingList, (result) -> {
            UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                    "UpdatePushSettingInfo(callbackId, data)", result);

            builder.build().SendUnityMessage();
        });
    }

}
