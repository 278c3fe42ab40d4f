/*
 * Manages device push messaging for the app as a process-wide singleton. initialize picks Amazon
 * ADM on devices whose manufacturer is "Amazon" and Firebase Cloud Messaging otherwise, checks
 * that the chosen service can run, and obtains a registration token into shared state. The request
 * methods then send that token and push settings to the push server through JSONRequestRunner.
 * Registration must come first: requestUpdatePushStatus, requestPushStatus and requestSendMessage
 * fail until requestRegisterPushToken has run with a non-empty token. Local notifications are
 * shown at once or scheduled with AlarmManager, and their event ids are kept in shared preferences
 * so they can be cancelled later.
 */
package com.galvano.platform.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.GameInfoManager;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.push.local.JoypleLocalPushReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyplePushService implements RegistrationResultReceiver.IRegistrationReceiver
{
    /**
     * Prefix put in front of every log message and handed to the server response handlers as their
     * label.
     */
    private static final String TAG = JoypleUtil.GetClassTagName( JoyplePushService.class );

    public final static String PROPERTY_REG_ID = "registration_id";
    public final static String PROPERTY_SERVICE_TAG = "service_tag";
    /**
     * Static, so the activity lifecycle observer is registered at most once per process, even when
     * initialize runs again after a failed start.
     */
    private static AtomicBoolean REGISTER_ACTIVITY_LIFECYCLED = new AtomicBoolean( false );

    /**
     * Set to false only when initialize detects an Amazon device. It picks the token type returned
     * by getRegistrationID and the text of the missing-token error.
     */
    private boolean mbIsFCM = true;
    /**
     * Guards initialize against running twice. Failed FCM or ADM starts reset it to false so a
     * later initialize call can try again.
     */
    private boolean mbReceiverRegistered = false;
    /**
     * Set when requestRegisterPushToken finds a token. It does not mean the server accepted the
     * token. The status and send requests check it before doing any work.
     */
    private boolean mbPushAvailable = false;
    private String mFcmSenderId = "";
    /**
     * Token from FCM, ADM or onReceiveResult. It stays empty until one of those delivers a value.
     */
    private String mRegistrationId = "";

    private ADM mAmazonDeviceMessaging;
    private RegistrationResultReceiver mReceiver;

    private JoypleAppStatus mAppStatus = null;

    Context mContext;
    JoypleResultCallback<Void> mInitCallback;

    /**
     * Push on/off values as exchanged with the server's status APIs. The codes are 0 and 2, not
     * consecutive.
     */
    public enum PUSH_STATUS
    {
        PUSH_ON( 0 ),
        PUSH_OFF( 2 );

        private int mValue;

        // Constructor
        private PUSH_STATUS(int value)
        {
            mValue = value;
        }

        // Get Value
        public int getValue()
        {
            return mValue;
        }
    }

    /**
     * Holder class: INSTANCE is created when getInstance first loads this class, so no explicit
     * locking is needed.
     */
    private static final class JoyplePushServiceHolder
    {
        public static final JoyplePushService INSTANCE = new JoyplePushService();
    }

    public static JoyplePushService getInstance()
    {
        return JoyplePushServiceHolder.INSTANCE;
    }

    /**
     * Register the lifecycle observer first, outside the mbReceiverRegistered check. Then store
     * the callback and application context, which doErrorCallback and doSuccessCallback need,
     * before starting FCM or ADM. A repeat call after a successful start returns without using the
     * new callback.
     */
    public void initialize(Activity activity, final JoypleResultCallback<Void> InitCallback)
    {
        //액티비티 라이프 사이클을 추가한다.
        if (REGISTER_ACTIVITY_LIFECYCLED.compareAndSet(false, true))
        {
            mAppStatus = new JoypleAppStatus();
            activity.getApplication().registerActivityLifecycleCallbacks(mAppStatus);
        }
        if (mbReceiverRegistered)
        {
            return;
        }
        else
        {
            mInitCallback = InitCallback;
            mContext = activity.getApplicationContext();
            // The Handler is created on the calling thread's looper, so initialize must be called
            // from a thread that has one, normally the UI thread.
            mReceiver = new RegistrationResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            mbReceiverRegistered = true;

            if (Build.MANUFACTURER.equals("Amazon"))
            {
                mbIsFCM = false;
                startADMService();
            }
            else
            {
                startFCMService();
            }
        }
    }

    public void setNotificationIconStyle(Context context, String shapedIcon, String coloredIcon)
    {
        JoypleSharedPreferenceManager.setNotificationIconName(context, shapedIcon, coloredIcon);
    }

    /**
     * Delivers a registration result to the init callback. RESULT_OK stores the token from the
     * "registration_id" extra. RESULT_CANCELED and code 1 report failures. Code 1 is tested in a
     * separate if, but the codes are distinct, so at most one branch runs.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        if (mReceiver == null)
        {
            return;
        }

        if(resultCode == Activity.RESULT_OK)
        {
            JoypleLogger.d(TAG + "Registration is RESULT_OK");
            mRegistrationId = resultData.getString(PROPERTY_REG_ID);
            doSuccessCallback();
        }
        else if(resultCode == Activity.RESULT_CANCELED)
        {
            JoypleLogger.d(TAG + "Registration from FCM RESULT_CANCELED.");
            doErrorCallback("Registration from FCM RESULT_CANCELED.");
        }
        if(resultCode == 1)
        {
            JoypleLogger.d(TAG + "Registration from FCM was null or empty.");
            doErrorCallback("Registration from FCM was null or empty.");
        }
    }

    @Deprecated
    public void setGcmSenderId(Activity activity, String senderId)
    {
        setFcmSenderId(activity, senderId);
    }

    /**
     * The sender id has to be stored before initialize because startFCMService fails with "FCM
     * SenderId is null" when it is empty. If initialize has already succeeded, only the stored id
     * changes.
     */
    public void setFcmSenderId(Activity activity, String senderId)
    {
        mFcmSenderId = senderId;

        initialize(activity, new JoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
                if(result.isSuccess())
                {
                    JoypleLogger.d(TAG + "Joyple Push initialize Success");
                }
                else
                {
                    JoypleLogger.d(TAG + "Joyple Push initialize Fail.. Message : %s", result.getErrorMessage());
                }
            }
        });
    }

    /**
     * Returns false until initialize has registered the lifecycle observer.
     */
    public boolean IsForeground(){

        if(mAppStatus != null)
            return mAppStatus.isForeground();
        else {
            JoypleLogger.d(TAG + "AppStatus is null");
            return false;
        }
    }

    /**
     * Checks run in order, and the first failure returns false: Google and FCM libraries present,
     * Play services reporting SUCCESS, the c2dm RECEIVE permission valid, then a service in this
     * package that answers the firebase MESSAGING_EVENT intent.
     */
    private boolean isFCMAvailableServices()
    {
        if(!ApplicationUtils.existsGoogleLib() || !ApplicationUtils.existsFCMLib())
        {
            return false;
        }

        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        if(result != ConnectionResult.SUCCESS)
            return false;

        final PackageManager pm = mContext.getPackageManager();

        boolean result_permission = false;
        List<String> permissionchecklist = new ArrayList<String>();
        permissionchecklist.add("com.google.android.c2dm.permission.RECEIVE");
        result_permission = DeviceUtilsManager.isValidPermissions(mContext,permissionchecklist);
        JoypleLogger.d(TAG + "CheckPermissionsResult : " + result_permission);
        if(!result_permission)
        {
            return false;
        }

        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.addCategory(mContext.getPackageName());

        if (pm.queryIntentServices(intent, 0).isEmpty()) {
            JoypleLogger.d(TAG + "FCM Intent Service not set. : " + intent);
            return false;
        }
        return true;
    }

    /**
     * Each failure posts an error callback and clears mbReceiverRegistered so initialize can be
     * retried.
     */
    private void startFCMService()
    {
        if (!isFCMAvailableServices())
        {
            JoypleLogger.d(TAG + "FCM service is not available!");
            doErrorCallback("FCM service unavailable.");
            mbReceiverRegistered = false;
            return;
        }

        if(TextUtils.isEmpty(mFcmSenderId))
        {
            doErrorCallback("FCM SenderId is null");
            mbReceiverRegistered = false;
            return;
        }

        // The sender id is passed to FirebaseOptions as the application id.
        final FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(mFcmSenderId)
                .build();
        try {
            // Exceptions from initializeApp are only printed, so token lookup still goes ahead.
            FirebaseApp.initializeApp(mContext, options);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The token arrives asynchronously and is stored only when it is non-empty. This listener
        // posts no init callback; doSuccessCallback runs only from onReceiveResult.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
                {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult)
                    {
                        String newToken = instanceIdResult.getToken();
                        if (ObjectUtils.isEmpty(newToken) == false)
                        {
                            mRegistrationId = newToken;
                            JoypleLogger.d("FCM Token : " + newToken);
                        }
                    }
                });
    }

    /**
     * The callback is copied to a local before posting, so the main-thread runnable uses the
     * callback that was current at this moment. Needs mContext, which initialize sets before
     * either service starts.
     */
    private void doSuccessCallback()
    {
        if (mInitCallback == null)
            return;

        final JoypleResultCallback<Void> callback = mInitCallback;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(JoypleResult.getSuccessResult());
            }
        });
    }

    /**
     * Failures always reach the caller with code -500 and the given message, delivered on the main
     * thread.
     */
    private void doErrorCallback(final String ErrorMessage)
    {
        if (mInitCallback == null)
            return;

        final JoypleResultCallback<Void> callback = mInitCallback;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(JoypleResult.getFailResult(-500, ErrorMessage));
            }

        });
    }

    /**
     * Class.forName checks that the ADM library is on the classpath before startADMService
     * constructs ADM. After that, both the app-specific RECEIVE_ADM_MESSAGE permission and the
     * Amazon RECEIVE permission must be valid, and a broadcast receiver in this package must
     * handle the ADM RECEIVE intent.
     */
    private boolean isADMAvailableServices(){

        try
        {
            Class.forName("com.amazon.device.messaging.ADM");
        }
        catch (ClassNotFoundException e)
        {
            JoypleLogger.e( e, TAG + ", ADM Not Found %s", e.getMessage() );
            return false;
        }

        final PackageManager pm = mContext.getPackageManager();

        boolean result_permission = false;
        List<String> permissionchecklist = new ArrayList<String>();
        permissionchecklist.add(mContext.getPackageName() + ".permission.RECEIVE_ADM_MESSAGE");
        permissionchecklist.add("com.amazon.device.messaging.permission.RECEIVE");
        result_permission = DeviceUtilsManager.isValidPermissions(mContext,permissionchecklist);
        JoypleLogger.d(TAG + "CheckPermissionsResult : " + result_permission);
        if(!result_permission)
        {
            return false;
        }

        Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
        intent.addCategory(mContext.getPackageName());

        if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
            JoypleLogger.d(TAG + "ADM BroadcastReceiver not set. : " + intent);
            return false;
        }

        return true;
    }


    /**
     * Unlike the FCM path, an unavailable service here only clears mbReceiverRegistered. No error
     * callback is posted.
     */
    private void startADMService()
    {
        if (!isADMAvailableServices())
        {
            mbReceiverRegistered = false;
            return;
        }

        // An existing ADM instance is reused. If construction throws, the flag is cleared and the
        // null check below ends the start.
        if (mAmazonDeviceMessaging == null)
        {
            try
            {
                mAmazonDeviceMessaging = new ADM(mContext);
            }
            catch (Exception e)
            {
                mbReceiverRegistered = false;
                JoypleLogger.d(TAG + "ADM init fail!!");
            }
        }

        if(mAmazonDeviceMessaging == null)
        {
            return;
        }

        if (mAmazonDeviceMessaging.isSupported())
        {
            // A registration id cached by ADM is used directly. Registration is started only when
            // that id is empty, and until a result arrives mRegistrationId stays empty.
            mRegistrationId = mAmazonDeviceMessaging.getRegistrationId();
            if (TextUtils.isEmpty(mRegistrationId))
            {
                mAmazonDeviceMessaging.startRegister();
            }
        }
    }

    /**
     * Exposes the receiver that forwards registration results to onReceiveResult.
     */
    public RegistrationResultReceiver getReceiver()
    {
        return this.mReceiver;
    }

    @Deprecated
    public String getGcmSenderId()
    {
        return mFcmSenderId;
    }

    public String getFcmSenderId()
    {
        return mFcmSenderId;
    }

    /**
     * Returns null while no token is known. Otherwise the type follows the service chosen in
     * initialize.
     */
    public RegistrationID getRegistrationID()
    {
        if (ObjectUtils.isEmpty(mRegistrationId))
        {
            return null;
        }

        if (mbIsFCM)
        {
            return new RegistrationID(RegistrationID.TYPE.FCM, mRegistrationId);
        }
        else
        {
            return new RegistrationID(RegistrationID.TYPE.ADM, mRegistrationId);
        }
    }

    /**
     * mbPushAvailable is set before the check and cleared again when the token is empty, so it
     * stays true only after a token was found. A null callback is allowed here.
     */
    public void requestRegisterPushToken(String userKey, final JoypleResultCallback<Void> callback)
    {
        mbPushAvailable = true;
        if (TextUtils.isEmpty(mRegistrationId))
        {
            String error;
            if (mbIsFCM == false)
                error = "ADM RegId is NULL!";
            else
                error = "FCM RegId is NULL!";

            JoypleLogger.d(TAG + "%s", error);
            if(callback != null)
            {
                callback.onResult(JoypleResult.getFailResult(-500, error));
            }
            mbPushAvailable = false;
            return;
        }
        requestRegisterPushToken(userKey, mRegistrationId, callback);
    }

    /**
     * Sends the token with the game code, market code, MCC and language. This overload does not
     * touch mbPushAvailable. A JSONException is ignored, and the request is sent with whatever
     * fields were already added.
     */
    public void requestRegisterPushToken(String userKey, String pushToken, final JoypleResultCallback<Void> callback)
    {
        JSONObject params = new JSONObject();
        try {
            params.put("userkey", userKey);
            params.put("game_code", GameInfoManager.GetInstance().GetGameCode());
            params.put("market", GameInfoManager.GetInstance().GetMarket().GetMarketCode(false));
            params.put("token", pushToken);
            params.put("mcc", DeviceUtilsManager.getMcc(mContext));
            params.put("lan", GameInfoManager.GetInstance().GetJoypleLanguage());
        } catch (JSONException e) {
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_SETTING_API)
                .method(HttpMethod.POST)
                .params(params);

        (new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestRegisterPushToken", new JoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                if (result.isSuccess() == false)
                {
                    if(callback != null)
                    {
                        // The server's failure result is passed on to the caller unchanged.
                        callback.onResult(JoypleResult.getFailResult(result));
                    }
                    return;
                }
                if(callback != null)
                {
                    callback.onResult(JoypleResult.getSuccessResult());
                }
            }
        }));
    }

    /**
     * Sets status 1 for the logged-in user. That code matches neither PUSH_STATUS value. The
     * callback is invoked without a null check, so it must be non-null. mbPushAvailable is not
     * checked.
     */
    public void requestUnregisterPushToken(final JoypleResultCallback<Void> callback)
    {
        final String userKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(userKey))
        {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.getFailResult(-500, "UserKey is null!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", userKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode())
                .addParameters("status", 1);

        (new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestUnregisterPushToken", new JoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                if (result.isSuccess() == false)
                {
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }

                callback.onResult(JoypleResult.getSuccessResult());
            }
        }));
    }

    /**
     * Requires a prior successful requestRegisterPushToken and a logged-in user. Sends the enum's
     * wire value, 0 for on and 2 for off. The callback must be non-null.
     */
    public void requestUpdatePushStatus(final PUSH_STATUS pushStatus, final JoypleResultCallback<Void> callback)
    {
        if (mbPushAvailable == false)
        {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        final String userKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(userKey))
        {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.getFailResult(-500, "UserKey is null!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_UDATED_STATUS_API)
                .method(HttpMethod.POST)
                .addParameters("userkey", userKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode())
                .addParameters("status", pushStatus.getValue() );

        (new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestUpdatePushStatus", new JoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                if (result.isSuccess() == false)
                {
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }

                callback.onResult(JoypleResult.getSuccessResult());
            }
        }));
    }

    public void requestPushStatus(final JoypleResultCallback<PUSH_STATUS> callback)
    {
        if (mbPushAvailable == false)
        {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        final String userKey = Profile.getLoginUserKey();
        if (TextUtils.isEmpty(userKey))
        {
            JoypleLogger.d(TAG + "UserKey is null");
            callback.onResult(JoypleResult.getFailResult(-500, "UserKey is null!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_STATUS_API)
                .method(HttpMethod.GET)
                .addParameters("userkey", userKey)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode());

        (new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPushStatus", new JoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                if (result.isSuccess() == false)
                {
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }


                // Any server status other than 2 maps to PUSH_ON. For example, a response without
                // "status" gives optInt 0, which maps to ON, and a status of 1 also maps to ON.
                PUSH_STATUS status = PUSH_STATUS.PUSH_ON;

                JSONObject root = result.getContent();

                int serverStatus = root.optInt("status");
                if( serverStatus == 2 )
                    status = PUSH_STATUS.PUSH_OFF;

                callback.onResult(JoypleResult.getSuccessResult( status ));
            }
        }));
    }

    /**
     * userKeyList is sent as one string parameter exactly as given. Only the push-ready flag is
     * checked, not a logged-in user.
     */
    public void requestSendMessage( String userKeyList, String title, String body, final JoypleResultCallback<Void> callback)
    {
        if (mbPushAvailable == false)
        {
            JoypleLogger.d(TAG + "Push Serivce is not ready!!!");
            callback.onResult(JoypleResult.getFailResult(-500, "Push Serivce is not ready!!!"));
            return;
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_EACH_SEND_API)
                .method(HttpMethod.POST)
                .addParameters("userkey_list", userKeyList)
                .addParameters("game_code", GameInfoManager.GetInstance().GetGameCode())
                .addParameters("title", title)
                .addParameters("body", body );

        (new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestSendMessage", new JoypleResultCallback<JSONObject>()
        {
            @Override
            public void onResult(JoypleResult<JSONObject> result)
            {
                if (result.isSuccess() == false)
                {
                    callback.onResult(JoypleResult.getFailResult(result));
                    return;
                }

                callback.onResult(JoypleResult.getSuccessResult());
            }
        }));
    }

    /**
     * display_type is 1 for a dialog and 2 otherwise. delayData is in seconds. Zero or a negative
     * value shows the notification at once and records no event id.
     */
    public void sendLocalPush(Context context, int eventId, boolean isDialog, long delayData, String title, String body)
    {
        Bundle bundle = new Bundle();
        bundle.putInt( "display_type", isDialog ? 1 : 2 );
        bundle.putString( "title", title );
        bundle.putString( "body", body );
        bundle.putInt( "local_push_event_id", eventId );

        if( delayData <= 0 )
        {
            JoyplePushMessage pushMessage = new JoyplePushMessage( context, bundle );
            JoypleNotificationHandler.getInstance().onReceive( context, pushMessage );
        }
        else
        {
            Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
            intent.setClass(context, JoypleLocalPushReceiver.class);
            intent.putExtras(bundle);
            // eventId is the PendingIntent request code, so each event gets its own alarm.
            // Scheduling the same id again replaces its extras and its time because of
            // FLAG_UPDATE_CURRENT.
            PendingIntent sender = PendingIntent.getBroadcast(context, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if(am != null)
            {
                int SDK_INT = Build.VERSION.SDK_INT;
                // From KitKat on, set() may be deferred and batched, so setExact is used. Example:
                // delayData 60 fires 60000 ms after the current wall-clock time.
                if (SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delayData * 1000), sender);
                }
                else
                {
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delayData * 1000), sender);
                }
            }

            // The id is recorded even when no AlarmManager was available, so cancelAlllocalPush
            // will still try to cancel it.
            JoypleSharedPreferenceManager.addLocalPushEventID( context, eventId );
        }
    }

    /**
     * Intent matching ignores extras, so the same action, class and eventId rebuild the
     * PendingIntent created by sendLocalPush, and cancel removes its alarm. The stored id is
     * removed in every case.
     */
    public void cancelLocalPush(Context context, int eventId)
    {
        Intent intent = new Intent("com.galvano.platform.push.LOCAL_PUSH_RECEIVE");
        intent.setClass(context, JoypleLocalPushReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(am != null)
        {
            am.cancel( sender );
        }

        JoypleSharedPreferenceManager.removeLocalPushEventID(context, eventId);
    }

    /**
     * Cancels every event id stored by sendLocalPush for a delayed notification.
     */
    public void cancelAlllocalPush( Context context )
    {
        for( Integer i : JoypleSharedPreferenceManager.getLocalPushEventIDs( context ) )
        {
            cancelLocalPush( context, i );
        }
    }
}
