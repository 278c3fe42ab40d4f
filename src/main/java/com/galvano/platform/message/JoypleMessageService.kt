/*
 * Registers the app for Firebase Cloud Messaging, keeps the resulting token, and exposes server
 * calls that register that token and read or change a user's push and ad-push consent status. The
 * process-wide instance must be initialized with an Activity before a token exists, because the
 * token arrives asynchronously and every token-dependent call fails until then. Settings calls
 * take one of two paths: a policy path when the game language is "ko" and no custom user key is
 * set, and a plain status-endpoint path otherwise. Local pushes are shown at once or scheduled
 * with AlarmManager, and their IDs are recorded in shared preferences so they can be cancelled in
 * bulk.
 */
package com.galvano.platform.message

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AlignmentSpan
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.galvano.platform.account.api.Profile
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.IJoypleResultCallback
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.ServerResponseHandler
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.policy.JoyplePolicyManager
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo
import com.galvano.platform.common.policy.model.PolicyType
import com.galvano.platform.common.utils.ApplicationUtils
import com.galvano.platform.common.utils.DeviceUtilsManager
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.message.internal.JoypleNotificationHandler
import com.galvano.platform.message.internal.RegistrationResultReceiver
import com.galvano.platform.message.local.JoypleLocalPushReceiver
import com.galvano.platform.message.model.AdPushInfo
import com.galvano.platform.message.model.JoyplePushMessage
import com.galvano.platform.message.model.PushSettingInfo
import com.galvano.platform.message.model.PushStatus
import com.galvano.platform.message.model.PushStatusInfo
import com.galvano.platform.message.model.PushType
import com.galvano.platform.message.model.RegistrationID
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Process-wide singleton that also acts as the callback target for RegistrationResultReceiver, so
 * registration results flow back into the same instance that holds the token.
 */
class JoypleMessageService : RegistrationResultReceiver.IRegistrationReceiver {

    companion object {
        @JvmStatic
        fun GetInstance(): JoypleMessageService {
            return MessageImplHolder.instance
        }

        private val TAG = JoypleUtil.GetClassTagName(JoypleMessageService::class.java)

        /**
         * Shared-preferences key under which a JSON object with the user key and push token is
         * stored and later cleared.
         */
        private const val PUSH_INFO = "push_info"

        const val PROPERTY_SERVICE_TAG = "service_tag"
        /**
         * Bundle key that onReceiveResult reads the registration ID from.
         */
        const val PROPERTY_REG_ID = "registration_id"

    }

    private object MessageImplHolder {
        /**
         * Created by JVM class initialization the first time GetInstance touches the holder, which
         * makes creation lazy and thread-safe without explicit locking.
         */
        val instance = JoypleMessageService()
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    private var mbPushAvailable: Boolean = false

    /**
     * Non-null only after initialize has run; onReceiveResult ignores all results while it is
     * null.
     */
    private var mReceiver: RegistrationResultReceiver? = null
    /**
     * Empty until the FCM token listener or a RESULT_OK registration result fills it;
     * getRegistrationID and requestRegisterPushToken treat empty as "no token yet".
     */
    private var mRegistrationId: String = ""
    /**
     * Guards initialize from running twice; startFCMService sets it back to false when FCM is
     * unavailable, which lets a later initialize call retry.
     */
    private var mbReceiverRegistered = false
    /**
     * When non-empty this key replaces the logged-in user key for status calls, and it also forces
     * the settings APIs off the policy path.
     */
    private var _customUserKey: String? = null


    //------------------------------------------------------------------------------------------//
    //Initialize function
    fun initialize(activity: Activity) {
        // Later calls are no-ops once this flag is true, so only the first successful setup
        // creates the receiver and requests a token.
        if (!mbReceiverRegistered) {
            // The handler is bound to the main looper so results delivered through the receiver
            // are handled on the main thread.
            mReceiver = RegistrationResultReceiver(Handler(Looper.getMainLooper()))
            mReceiver!!.setReceiver(this)

            mbReceiverRegistered = true

            this.startFCMService(activity)
        }

    }

    //------------------------------------------------------------------------------------------//
    //APIs

    /**
     * 유저 기본값이 아닌 별도 고객키를 설정합니다.
     * @param userKey 별도로 사용할 고객키
     */
    fun setPushUserKey(userKey: String?) {
        _customUserKey = userKey
    }

    /**
     * NotificationIcon 의 이미지를 변경할 수 있습니다.
     * @param context 호출한 액티비티
     * @param smallIconResName Small Icon 에 변경할 이미지 리소스 이름 ex)ic_notification_small
     * @param largeIconResName Large Icon 에 변경할 이미지 리소스 이름 ex)ic_notification_large
     */
    fun setNotificationIconStyle(context: Context, smallIconResName: String?, largeIconResName: String?) {
        JoypleSharedPreferenceManager.setNotificationIconName(context, smallIconResName, largeIconResName)
    }

    /**
     * userkey와 FCM Token 값을 업데이트합니다.
     *
     * @param activity of inherited activity.
     * @param userKey of target user
     * @param callback of request result.
     */
    fun requestRegisterPushToken(activity: Activity, userKey: String?, callback: IJoypleResultCallback<Void>? = null) {
        mbPushAvailable = true

        // The token is filled asynchronously, so a call made before the FCM listener completes
        // ends here with code -500 and sends no request.
        if (TextUtils.isEmpty(mRegistrationId)) {
            JoypleLogger.d(TAG + "%s", "FCM RegId is NULL!")
            callback?.onResult(JoypleResult.GetFailResult(-500, "FCM RegId is NULL!"))
            mbPushAvailable = false
            return
        }

        this.requestRegisterPushToken(activity, userKey, mRegistrationId, callback)
    }

    /**
     * userkey와 FCM Token 값을 업데이트합니다.
     *
     * @param activity of inherited activity.
     * @param userKey of target user
     * @param pushToken to register push. (FCM)
     * @param callback of request result.
     */
    fun requestRegisterPushToken(activity: Activity, userKey: String?, pushToken: String?, callback: IJoypleResultCallback<Void>?) {
        // Sends the user key and token together with game code, market code, device MCC and
        // language so the server can map this device to the user.
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_SETTING_API)
                .method(HttpMethod.POST)
                .addParameter("userkey", userKey)
                .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
                .addParameter("market", JoypleGameInfoManager.GetInstance().market.getMarketCode(false))
                .addParameter("token", pushToken)
                .addParameter("mcc", DeviceUtilsManager.getMcc(activity))
                .addParameter("lan", JoypleGameInfoManager.GetInstance().joypleLanguage)

        // The server result is reduced to a plain success or a failure that carries the server
        // result; no content is returned.
        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "RequestRegisterPushToken") { result ->
            if (result.isSuccess) {
                callback?.onResult(JoypleResult.GetSuccessResult())
            } else {
                callback?.onResult(JoypleResult.GetFailResult(result))
            }
        })
    }

    /**
     * AD, JOY, GALVANO 패치노트 푸시 정보를 제공합니다.
     * 국내 게임일 경우 AD용 푸시 제어를 위해 국가별 푸시 약관을 조회하여 사용 선택상태에 따라 전달해줍니다.
     * @param activity of inherited activity.
     * @param callback of request result.
     */
    fun requestPushSettingInfo(activity: Activity, callback: (JoypleResult<PushStatusInfo>) -> Unit) {
        //한국에서 AD 수신 동의여부 체크해야 하는 대상
        if (JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ko", ignoreCase = true) && ObjectUtils.isEmpty(_customUserKey)) {

            // Policy path: consent for ad and night pushes is read from the user's policy records
            // rather than from the push status endpoint.
            JoyplePolicyManager.GetInstance().checkUserPolicy(activity) { result ->
                //조회 실패시 실패 응답 전달
                if (!result.isSuccess) {
                    return@checkUserPolicy JoypleResult.onError(callback, result)
                }

                //푸시 정보 설정
                val policyInfoList = result.content?.joypleUserPolicyInfoList

                // 한국 정책이 조회되지 않은경우(notNull 이 나올 수 없는 경우)
                if (policyInfoList == null) {
                    // With no policy list, ad push is shown as inactive and night push is hidden.
                    return@checkUserPolicy JoypleResult.onSuccess(callback, PushStatusInfo(PushStatus.ShowAndDeactive, PushStatus.Hide))
                }

                //광고 정책 수신상태
                val adPushStatus = if(policyInfoList.find { it.type == PolicyType.AD }?.isAgreePolicy == true) {
                    PushStatus.ShowAndActive
                } else {
                    PushStatus.ShowAndDeactive
                }

                //야간 정책 사용상태
                val nightPushStatus = policyInfoList.find { it.type == PolicyType.NIGHT_PUSH }?.let {
                    if(it.isAgreePolicy == true) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive
                } ?: run {
                    PushStatus.Hide
                }

                //광고 푸시 설정 상태 변경
                updateAdPushStatus(activity, false, adPushStatus) {}

                return@checkUserPolicy JoypleResult.onSuccess(callback, PushStatusInfo(adPushStatus, nightPushStatus))
            }
        } else {
            // Non-policy path: the status endpoint decides the ad status and night push is always
            // hidden.
            requestPushStatus { result ->
                if (!result.isSuccess) {
                    return@requestPushStatus JoypleResult.onError(callback, result)
                }

                // A success with no content is treated as inactive.
                val pushStatus = result.content ?: PushStatus.ShowAndDeactive
                return@requestPushStatus JoypleResult.onSuccess(callback, PushStatusInfo(pushStatus, PushStatus.Hide))
            }
        }
    }

    /**
     * AD, JOY, GALVANO 패치노트 푸시 정보를 업데이트 합니다.
     * 국내 게임일 경우 AD용 푸시 제어를 위해 국가별 푸시 약관을 업데이트를 요청해줍니다.
     *
     * @param activity of inherited activity.
     * @param pushSettingInfoList to apply update push info.
     * @param callback of request result.
     */
    fun updatePushSettingInfo(activity: Activity, pushSettingInfoList: List<PushSettingInfo>, callback: (JoypleResult<Void>) -> Unit) {
        //한국에서 AD 수신 동의여부 체크해야 하는 대상
        if (JoypleGameInfoManager.GetInstance().getJoypleLanguage().equals("ko", ignoreCase = true) && ObjectUtils.isEmpty(_customUserKey)) {
            // Converts each setting to a policy record: AD maps to AD and every other push type
            // maps to NIGHT_PUSH, so a list of AD enabled and night disabled becomes (AD, true)
            // and (NIGHT_PUSH, false).
            val infoList = pushSettingInfoList.map { pushSettingInfo ->
                val policyType: PolicyType = when(pushSettingInfo.pushType) {
                    PushType.AD -> PolicyType.AD
                    else -> PolicyType.NIGHT_PUSH
                }

                JoypleUserPolicyInfo(policyType, pushSettingInfo.isPushEnabled)
            }.toList()

            // The server-side ad status is only touched after the policy update succeeds; a policy
            // failure ends the call with that error.
            JoyplePolicyManager.GetInstance().updateUserPolicy(activity, infoList) { result ->
                //업데이트를 실패한 경우 여기서 끝냅니다.
                if (!result.isSuccess) {
                    return@updateUserPolicy JoypleResult.onError(callback, result)
                }

                //광고 푸시 설정값이 포함된 경우에 한하여 상태값을 업데이트 합니다.
                val adPushSetting = pushSettingInfoList.firstOrNull {
                    it.pushType == PushType.AD
                } ?: return@updateUserPolicy JoypleResult.onSuccess(callback)

                //푸시 설정값 업데이트
                val pushStatus = if(adPushSetting.isPushEnabled) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive

                //AD 푸시 설정 업데이트
                return@updateUserPolicy updateAdPushStatus(activity, adPushSetting.isToastEnabled, pushStatus) {
                    if (!it.isSuccess) {
                        return@updateAdPushStatus JoypleResult.onError(callback, it)
                    }

                    //여기까지 왔다면 업데이트 성공
                    return@updateAdPushStatus JoypleResult.onSuccess(callback)
                }
            }

        } else {

            //광고 푸시 설정값이 포함된 경우에 한하여 상태값을 업데이트 합니다.
            val adPushSetting = pushSettingInfoList.firstOrNull {
                // Same AD-entry rule as the policy path; a list without AD succeeds without any
                // request.
                it.pushType == PushType.AD
            } ?: return JoypleResult.onSuccess(callback)

            //푸시 설정값 업데이트
            val pushStatus = if(adPushSetting.isPushEnabled) PushStatus.ShowAndActive else PushStatus.ShowAndDeactive

            //AD 푸시 설정 업데이트
            this.updatePushStatus(pushStatus) {
                if (!it.isSuccess) {
                    return@updatePushStatus JoypleResult.onError(callback, it)
                }

                //여기까지 왔다면 업데이트 성공
                return@updatePushStatus JoypleResult.onSuccess(callback)
            }
        }
    }

    /**
     * 별도 고객키 또는 로그인 유저키로 푸시 상태를 변경합니다.
     */
    fun updatePushStatus(pushStatus: PushStatus, callback: IJoypleResultCallback<Void>? = null) {
        // The custom key wins when non-empty; otherwise the logged-in key is used, and if both are
        // empty the call fails with -540 without a request.
        val userKey = if (_customUserKey.isNullOrEmpty()) Profile.getLoginUserKey() else _customUserKey
        if (userKey.isNullOrEmpty()) {
            callback?.onResult(JoypleResult.GetFailResult(-540, "UserKey is null!!!"))
            return
        }

        this.updatePushStatus(userKey, pushStatus, callback)
    }

    fun updatePushStatus(userKey: String?, pushStatus: PushStatus, callback: IJoypleResultCallback<Void>? = null) {
        // Sends the numeric value of the given PushStatus for the user and game.
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UPDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameter("userkey", userKey)
                .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
                .addParameter("status", pushStatus.value)

        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "UpdatePushStatus") { result ->
            if (result.isSuccess) {
                callback?.onResult(JoypleResult.GetSuccessResult())
            } else {
                callback?.onResult(JoypleResult.GetFailResult(result))
            }
        })
    }

    /**
     * 지정한 UserKey 에 대한 PUSH SEND STATUS 값을 1 로 전송합니다.
     * 로그인 되어 있지 않은 UserKey 의 PUSH STATUS 를 변경해야 할 때 사용됩니다.
     */
    fun updatePushStatusWithLogout(userKey: String?, callback: IJoypleResultCallback<Void>? = null) {
        // Always sends status 1 regardless of any PushStatus, for a user key supplied by the
        // caller instead of the logged-in one.
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_UPDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameter("userkey", userKey)
                .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
                .addParameter("status", 1)
        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "UpdatePushStatusWithLogout") { result ->
            if (result.isSuccess) {
                callback?.onResult(JoypleResult.GetSuccessResult())
            } else {
                callback?.onResult(JoypleResult.GetFailResult(result))
            }
        })
    }

    /**
     * Joyple 광고 푸시 수신 상태를 전송합니다.
     *
     * @param pushStatus Push State
     */
    fun updateAdPushStatus(activity: Activity, isShowToast: Boolean, pushStatus: PushStatus, callback: IJoypleResultCallback<AdPushInfo>? = null) {
        // Uses only the logged-in user key, ignoring any custom key, because the request is sent
        // as an authorized call for the signed-in user.
        val userKey = Profile.getLoginUserKey()
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null")
            callback?.onResult(JoypleResult.GetFailResult(-540, "UserKey is null!!!"))
            return
        }

        // Only ShowAndActive sends "on"; ShowAndDeactive and Hide both send "off", tagged as an
        // in-game action.
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UPDATED_STATUS_API)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("status", if (pushStatus == PushStatus.ShowAndActive) "on" else "off")
                .addParameter("time_type", "ad")
                .addParameter("location_type", "in_game_action")
        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "requestSendMessage") { result ->
            if (result.isSuccess) {
                // The content is cast to a JSONObject; when it is absent adPushInfo stays null, no
                // toast is shown and the success result carries null.
                val hashResult = result.content as JSONObject?
                val adPushInfo = if (hashResult != null) AdPushInfo(hashResult) else null

                if (isShowToast && adPushInfo != null) {
                    // The toast is built on the UI thread via runOnUiThread, since Toast needs a
                    // thread with a Looper and the response handler's thread is not guaranteed to
                    // be it.
                    activity.runOnUiThread {
                        val messageBuilder = StringBuilder()
                        if (pushStatus == PushStatus.ShowAndActive) {
                            // The message states agreement or refusal according to pushStatus,
                            // followed by the server's change date in parentheses on a second
                            // line.
                            messageBuilder.append("광고성 정보 알림에 대해 수신 동의하셨습니다.\n(")
                        } else {
                            messageBuilder.append("광고성 정보 알림에 대해 수신 거부하셨습니다.\n(")
                        }

                        // changedTime is passed as seconds and formatted by timeStampToDate.
                        messageBuilder.append(this.timeStampToDate(adPushInfo.changedTime))
                        messageBuilder.append(")")
                        val spannableString = SpannableString(messageBuilder.toString())
                        // The alignment span centers the text inside the toast.
                        spannableString.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, messageBuilder.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        Toast.makeText(activity, spannableString, Toast.LENGTH_SHORT).show()
                    }
                }

                // Also mirrors the same status to the general status endpoint; that result is
                // ignored and the caller's callback fires without waiting for it.
                this.updatePushStatus(pushStatus) {}
                callback?.onResult(JoypleResult.GetSuccessResult(adPushInfo))
            } else {
                callback?.onResult(JoypleResult.GetFailResult(result))
            }
        })
    }

    /**
     * Joyple 광고 푸시 수신 상태를 정기적으로 갱신 합니다.
     */
    fun updateAdPushStatusByRegularly() {
        // Without a logged-in user nothing is sent.
        val userKey = Profile.getLoginUserKey()
        if (TextUtils.isEmpty(userKey)) {
            JoypleLogger.d(TAG + "UserKey is null")
            return
        }

        // Periodic refresh always reports "on" with location "regularly"; the response is not
        // used.
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_AD_PUSH_UPDATED_STATUS_API)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("status", "on")
                .addParameter("time_type", "ad")
                .addParameter("location_type", "regularly")
        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "requestSendMessage") { result ->

        })
    }

    /**
     * Get push status.
     */
    fun requestPushStatus(callback: IJoypleResultCallback<PushStatus>?) {
        // Same key choice as updatePushStatus: custom key first, then the logged-in key, and -540
        // when both are empty.
        val userKey = if (_customUserKey.isNullOrEmpty()) Profile.getLoginUserKey() else _customUserKey
        if (userKey.isNullOrEmpty()) {
            callback?.onResult(JoypleResult.GetFailResult(-540, "UserKey is null!!!"))
            return
        }

        this.requestPushStatus(userKey, callback)
    }

    fun requestPushStatus(userKey: String?, callback: IJoypleResultCallback<PushStatus>?) {
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_STATUS_API)
                .method(HttpMethod.GET)
                .addParameter("userkey", userKey)
                .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "requestPushStatus") { result ->
            if (result.isSuccess) {
                val hashResult = result.content as JSONObject?
                val statusCode: Int? = hashResult?.optInt("status")
                // Only a server status of 2 maps to ShowAndDeactive; any other value, including 0
                // from a missing field or a null body, maps to ShowAndActive.
                val pushStatus = if (statusCode != null && statusCode == 2) PushStatus.ShowAndDeactive else PushStatus.ShowAndActive
                if (callback != null) {
                    callback.onResult(JoypleResult.GetSuccessResult(pushStatus))
                }
            } else {
                callback?.onResult(JoypleResult.GetFailResult(result))
            }
        })
    }

    /**
     * 유저 단위로 푸쉬 메시지 발송을 요청합니다.
     *
     * @param userKey of the target user
     * @param title of message to display
     * @param message to display
     * @param callback of request result.
     */
    fun requestSendMessage(userKey: String?, title: String?, message: String?, callback: IJoypleResultCallback<Void>? = null) {
        // The single user key is sent under "userkey_list" with the title and body of the message.
        val builder = JoypleHttpRequest.Builder(JoypleMessageAPI.GALVANO_PUSH_EACH_SEND_API)
                .method(HttpMethod.POST)
                .addParameter("userkey_list", userKey)
                .addParameter("game_code", JoypleGameInfoManager.GetInstance().gameCode)
                .addParameter("title", title)
                .addParameter("body", message)

        JoypleHttpCall.call(builder.build(), ServerResponseHandler(TAG + "requestSendMessage") { result ->
            if (result.isSuccess) {
                callback?.onResult(JoypleResult.GetSuccessResult())
            } else {
                callback?.onResult(JoypleResult.GetFailResult(result))
            }
        })


    }

    /**
     * 로컬(EventType) 푸쉬 알림
     * 같은 ID의 푸쉬를 명령할 경우 덮어 씌우기 되니 게임 내부적으로 식별값을 정하여 사용
     *
     * @param context of inherited activity.
     * @param eventID of push notification
     * @param alwaysIsShown show when an app is in foreground
     * @param delaySeconds 예약 설정시 딜레이 초
     * @param title of message to display
     * @param content to display
     */
    fun sendLocalPush(context: Context, eventID: Int, alwaysIsShown: Boolean, delaySeconds: Long, title: String?, content: String?) {
        val data = Bundle()
        // The display type is 1 when the push should show even in the foreground and 2 otherwise;
        // the notification handler reads this value.
        data.putInt(JoyplePushMessage.DISPLAY_TYPE_TAG, if (alwaysIsShown) 1 else 2)
        data.putString(JoyplePushMessage.TITLE_TAG, title)
        data.putString(JoyplePushMessage.MESSAGE_TAG, content)
        // The event ID travels in the extras so the receiver and handler can tell pushes apart.
        data.putInt("local_push_event_id", eventID)

        //즉시 푸시 호출
        if (delaySeconds <= 0) {
            // A delay of zero or less skips AlarmManager and hands the message straight to the
            // notification handler, and such IDs are not recorded for cancellation.
            val pushMessage = JoyplePushMessage(context, data)
            JoypleNotificationHandler.GetInstance().onReceive(context, pushMessage)
            return
        }

        //예약 푸시 호출
        val newIntent = Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE")
        // An explicit component plus this action is what cancelLocalPush rebuilds, so both produce
        // matching PendingIntents.
        newIntent.setClass(context, JoypleLocalPushReceiver::class.java)
        newIntent.putExtras(data)
        // The event ID is the request code, so a second push with the same ID matches the existing
        // PendingIntent and FLAG_UPDATE_CURRENT replaces its extras, overwriting the earlier push.
        val pendingIntent = PendingIntent.getBroadcast(context, eventID, newIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            try {
                // Delay is in seconds on wall-clock time; a delay of 30 fires at now plus 30000
                // ms, and RTC_WAKEUP wakes the device at that time.
                val time = System.currentTimeMillis() + (delaySeconds * 1000)
                // Any exception from scheduling, such as a SecurityException when exact alarms are
                // not permitted, is printed and swallowed.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }

        // The ID is recorded even if AlarmManager was null or scheduling threw, so
        // cancelAllLocalPush can still reach it.
        JoypleSharedPreferenceManager.addLocalPushEventID(context, eventID)
    }

    /**
     * ID값에 대응하는 자동 전송 예정인 로컬 푸쉬 취소
     *
     * @param context of inherited activity.
     * @param eventId of target push
     */
    fun cancelLocalPush(context: Context, eventId: Int) {
        val newIntent = Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE")
        newIntent.setClass(context, JoypleLocalPushReceiver::class.java)
        // PendingIntent matching ignores extras, so a bare intent with the same action, class and
        // request code finds the one created by sendLocalPush.
        val pendingIntent = PendingIntent.getBroadcast(context, eventId, newIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.cancel(pendingIntent)

        // The stored ID is removed whether or not an alarm was actually pending.
        JoypleSharedPreferenceManager.removeLocalPushEventID(context, eventId)
    }

    /**
     * 로컬 푸쉬 알림 삭제
     *
     * @param context of inherited activity.
     */
    fun cancelAllLocalPush(context: Context) {
        // Cancels every ID recorded by sendLocalPush; each cancelLocalPush call also removes that
        // ID from preferences.
        val localPushEventIDs = JoypleSharedPreferenceManager.getLocalPushEventIDs(context)
        for (id in localPushEventIDs) {
            this.cancelLocalPush(context, id!!)
        }
    }

    /**
     * 푸쉬 관련 등록 ID 반환함.
     *
     * @return RegistrationID
     */
    fun getRegistrationID(): RegistrationID? {
        // Returns null until a token has been stored, so callers must handle the
        // not-yet-registered case.
        if (ObjectUtils.isEmpty(mRegistrationId)) {
            return null
        }

        return RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId)
    }

    //------------------------------------------------------------------------------------------//

    fun getReceiver(): RegistrationResultReceiver? {
        return mReceiver
    }

    /**
     * Clear the previous push information
     *
     * @param context of inherited activity.
     */
    fun pushInfoClear(context: Context) {
        try {
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val editor = pref.edit()
            editor.remove(PUSH_INFO)
            editor.apply()
        } catch (ignore: Exception) {
        }
    }


    //------------------------------------------------------------------------------------------//

    /**
     * RegistrationResultReceiver Callback
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // Results that arrive before initialize created the receiver are dropped.
        if (mReceiver == null) {
            return
        }

        when (resultCode) {
            Activity.RESULT_OK -> {
                JoypleLogger.d("${TAG}Registration is RESULT_OK")
                // A RESULT_OK without a registration ID keeps the previously stored token.
                val registrationId = resultData.getString(PROPERTY_REG_ID)
                if (registrationId != null) {
                    mRegistrationId = registrationId
                }
            }
            Activity.RESULT_CANCELED -> JoypleLogger.d("${TAG}Registration from FCM RESULT_CANCELED.")
            // Result code 1 is only logged; the stored token is not changed.
            1 -> JoypleLogger.d("${TAG}Registration from FCM was null or empty.")
            else -> {

            }
        }
    }

    // Start Google Firebase Cloud Messaging Service
    private fun startFCMService(context: Context) {
        //FCM 사용가능 여부 체크
        if (!this.isFCMAvailableServices(context)) {
            // Resetting the guard flag lets a later initialize call try again; note the receiver
            // created in initialize remains set.
            JoypleLogger.d("${TAG}FCM service is not available!")
            mbReceiverRegistered = false
            return
        }

        try {
            //Firebase 앱이 선언되어있는지 체크
            val isFirebaseAppLibExist = run {
                val fireBaseApps = FirebaseApp.getApps(context)
                if (fireBaseApps.isNotEmpty()) {
                    fireBaseApps.any { it.getName() == FirebaseApp.DEFAULT_APP_NAME }
                } else {
                    false
                }
            }

            //Firebase 초기화
            if(!isFirebaseAppLibExist) {
                FirebaseApp.initializeApp(context)
            }

            // The token request completes asynchronously; until this listener runs mRegistrationId
            // stays empty and token-dependent calls fail.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    JoypleLogger.d("$TAG${task.exception}")
                } else {
                    val token = task.result
                    // An empty or null token leaves the stored value unchanged.
                    if(!token.isNullOrEmpty()) {
                        mRegistrationId = token
                        JoypleLogger.d("FCM Token : $mRegistrationId")
                    }
                }
            }

        } catch (e: Exception) {
            JoypleLogger.d("${TAG}FirebaseApp init failed!!!")
            e.printStackTrace()
        }
    }

    /**
     * Checks run in order and stop at the first failure: FCM and Google libraries present, Google
     * Play services available, the receive permission granted, then a messaging service resolvable
     * in this package.
     */
    private fun isFCMAvailableServices(context: Context): Boolean {
        //FCM 관련 라이브러리 확인
        if(!ApplicationUtils.existsGoogleLib() || !ApplicationUtils.existsFCMLib()) {
            return false
        }

        //구글 플레이 서비스 설치 여부
        val resultCode = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
        // Any result other than SUCCESS, for example a missing or outdated Play services install,
        // disables FCM setup.
        if(resultCode != ConnectionResult.SUCCESS) {
            return false
        }

        val packageManager = context.packageManager
        val checkPermissions: MutableList<String> = ArrayList()

        checkPermissions.add("com.google.android.c2dm.permission.RECEIVE")
        val checkPermissionsResult = DeviceUtilsManager.isValidPermissions(context, checkPermissions)
        JoypleLogger.d("${TAG}CheckPermissionsResult : $checkPermissionsResult")
        if (!checkPermissionsResult) {
            return false
        }

        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        // An intent with a category only matches filters that declare that category, so only
        // services declaring the app's own package name as a category are found.
        intent.addCategory(context.packageName)
        val resolveInfo = packageManager.queryIntentServices(intent, 0)
        if (resolveInfo.isEmpty()) {
            JoypleLogger.d("${TAG}FCM Intent Service not set. : $intent")
            return false
        }

        // With more than one messaging service, any whose class name contains "push.fcm" raises a
        // RuntimeException; this check runs outside the try in startFCMService, so the exception
        // reaches the caller of initialize.
        if (resolveInfo.size > 1) {
            JoypleLogger.d("${TAG}Multiple FCM Intent Service is set.!!!!!!!!")
            for (info in resolveInfo) {
                if (info.serviceInfo.name.contains("push.fcm")) {
                    val errMsg = "JoypleSDK does not allow " + info.serviceInfo.name + ".  Delete that value from AndroidManifest.xml"
                    JoypleLogger.d("$TAG$errMsg")
                    throw RuntimeException(errMsg)
                }
            }
        }
        return true
    }

    /**
     * Takes a timestamp in seconds and multiplies by 1000 for Date, formatting it as year, month
     * and day in the Korean locale.
     */
    private fun timeStampToDate(timeStamp: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA)
        return simpleDateFormat.format(Date(timeStamp * 1000))
    }

    /**
     * Returns true only when the stored JSON holds the same user key and token as given; empty
     * storage, differing values or any parsing exception all give false.
     */
    private fun isDuplicatePushInfo(context: Context, userkey: String?, pushToken: String?): Boolean {
        try {
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context)
            val pushInfo = pref.getString(PUSH_INFO, "")

            if (TextUtils.isEmpty(pushInfo)) {
                return false
            }

            val jsonObject = JSONObject(pushInfo)
            val infoUserKey = jsonObject.optString("userkey")
            val infoPushToken = jsonObject.optString("push_token")
            if (TextUtils.equals(userkey, infoUserKey) && TextUtils.equals(pushToken, infoPushToken)) {
                return true
            }
        } catch (ignore: Exception) {
        }
        return false
    }

    /**
     * Stores the user key and token as one JSON string under PUSH_INFO, the same key that
     * pushInfoClear removes; failures are silently ignored.
     */
    private fun savePushInfo(context: Context, userkey: String?, pushToken: String?) {
        try {
            val pref = JoypleSharedPreferenceManager.getCommonPreferences(context)

            val jsonObject = JSONObject()
            jsonObject.put("userkey", userkey)
            jsonObject.put("push_token", pushToken)

            val editor = pref.edit()
            editor.putString(PUSH_INFO, jsonObject.toString())
            editor.apply()
        } catch (ignore: Exception) {
        }
    }
}
