/*
 * Bridges calls from the Unity side to Joyple.Common: each static method takes plain strings,
 * numbers or flags, logs the call, converts the arguments where needed and forwards them.
 * Asynchronous results come back through an IJoypleResultCallback and are packed into a
 * UnitySendObject that is sent back under the caller's callbackId. That message carries 1 or 0 for
 * success, the error code and message, and optional data as JSON or a map. Getters and setters
 * return or apply values directly, with no callback. Methods that need an Android context take it
 * from UnityCommon.getActivity(). The only mutable state of its own is the one-shot flag that
 * guards registration of the native event receiver.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlugin extends UnityCommon {
    /**
     * Prefix for every JoypleLogger line in this class, and the tag each UnitySendObject gets
     * through logTag, so messages from this bridge can be picked out.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(CommonPlugin.class);

    /**
     * Holder idiom: the nested class is loaded, and its instance created, only when GetInstance
     * first reads it. JVM class initialization runs that once, even if several threads call
     * GetInstance at the same time.
     */
    private static final class JoypleUnityPluginHolder {
        public static final CommonPlugin instance = new CommonPlugin();
    }

    /**
     * Returns the one CommonPlugin instance. The first call triggers its creation, and every later
     * call returns the same object.
     */
    public static CommonPlugin GetInstance()
    {
        return JoypleUnityPluginHolder.instance;
    }

    /**
     * Converts the integer codes to LogLevel and Market with their own lookup methods, then starts
     * Joyple.Common with the current activity. After that it records the Unity version with
     * DeviceUtilsManager, so that step comes after the core init.
     */
    public static void Init(String clientID, int gameCode, int marketType, int logLevelValue, String unityVersion) 
    {
        LogLevel logLevel = LogLevel.valueOf(logLevelValue);
        Market market = Market.ValueOf(marketType);
        Joyple.Common.Init(UnityCommon.getActivity(), clientID, gameCode, market, logLevel);
        DeviceUtilsManager.GetInstance().setUnityVersion(unityVersion);
        // The first format argument is a fixed mask, not the clientID passed in, so the ID never
        // reaches the log. The other arguments are logged as given.
        JoypleLogger.v(TAG + "Init ( clientSecretKey : %s, gameCode : %d, marketCode : %d, logLevel : %d, unityVersion : %s)",
                "****",gameCode,marketType,logLevelValue,unityVersion
                );
    }

    // Ensures the native event receiver is registered only once
    private static AtomicBoolean mAddJoypleStatus = new AtomicBoolean();
    /**
     * Only the first call registers a receiver. A later call still logs, but its callbackId is
     * dropped, so every event goes to the callbackId of that first call. The flag is never reset
     * in this class, so registration holds for as long as the class stays loaded.
     */
    public static void SetNativeEventReceiver(final String callbackId)
    {
        JoypleLogger.v(TAG + "SetNativeEventReceiver ( callbackId : %s )",
                callbackId
        );
        // compareAndSet tests and sets the flag as one atomic step, so two threads calling at the
        // same moment cannot both register a receiver.
        if (mAddJoypleStatus.compareAndSet(false, true)) {
            Joyple.Common.SetNativeEventReceiver(new IJoypleResultCallback<JoypleStatusManager.Status>() {
                @Override
                public void onResult(JoypleResult<JoypleStatusManager.Status> joypleResult) {
                    Map<String, Object> responseData = new HashMap<String, Object>();
                    // Each status change is forwarded as a one-key map, with "eventName" set to
                    // the status value. The message is always built with result 1 and carries no
                    // error code or message, because it reports an event rather than the outcome
                    // of a request.
                    responseData.put("eventName", joypleResult.getContent().getValue());

                    new UnitySendObject.Builder(callbackId, 1, true)
                            .methodName("SetNativeEventReceiver(callbackId)")
                            .responseData(responseData)
                            .logTag(TAG)
                            .build().SendUnityMessage();
                }
            });
        }
    }
    
    /**
     * Asks for the service URLs of the given branch URL. The JSONObject in the result is passed on
     * as the response data unchanged, and on failure the error code and message are passed on as
     * well.
     */
    public static void RequestJoypleServiceURL(final String callbackId, final String branchUrl)
    {
        JoypleLogger.v(TAG + "RequestJoypleServiceURL ( callbackId : %s, branchUrl : %s )",
                callbackId,branchUrl
        );
        Joyple.Common.RequestJoypleServiceURL(branchUrl, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> joypleResult) {
                int errorCode =  joypleResult.getErrorCode();
                String errorMessage =  joypleResult.getErrorMessage();

                // The Unity side expects an integer flag rather than a boolean: 1 when isSuccess()
                // is true, otherwise 0. The same mapping is used by every callback below.
                int result = joypleResult.isSuccess() ? 1 : 0;

                new UnitySendObject.Builder(callbackId, result)
                        .methodName("RequestJoypleServiceURL(callbackId, branchUrl)")
                        .responseData(joypleResult.getContent())
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG)
                        .build().SendUnityMessage();
            }
        });
    }

    /**
     * Overload that picks the target by integer server type. The number is turned into a Server
     * with Server.findByValue before the call. The log shows both forms; for an input of 3, the
     * logged text is "3(" plus the resolved Server's string form plus ")".
     */
    public static void RequestJoypleServiceURL(final String callbackId, int serverType)
    {
        JoypleLogger.v(TAG + "RequestJoypleServiceURL ( callbackId : %s, branchUrl : %s )",
                callbackId,
                serverType + "(" + Server.findByValue(serverType) + ")"
                );
        Joyple.Common.RequestJoypleServiceURL(Server.findByValue(serverType), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> joypleResult) {
                int errorCode =  joypleResult.getErrorCode();
                String errorMessage =  joypleResult.getErrorMessage();

                int result = joypleResult.isSuccess() ? 1 : 0;

                new UnitySendObject.Builder(callbackId, result)
                        .methodName("RequestJoypleServiceURL(callbackId, serverType)")
                        .responseData(joypleResult.getContent())
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG)
                        .build().SendUnityMessage();
            }
        });
    }

    /**
     * This getter and the four below it return the URL that Joyple.Common gives back,
     * synchronously. They make no request of their own and take no callback.
     */
    public static String GetAccountServiceURL()
    {
        JoypleLogger.v(TAG + "GetAccountServiceURL()");
        return Joyple.Common.GetAccountServiceURL();
    }

    public static String GetConentsServiceURL()
    {
        JoypleLogger.v(TAG + "GetConentsServiceURL()");
        return Joyple.Common.GetConentsServiceURL();
    }

    public static String GetBillingServiceURL()
    {
        JoypleLogger.v(TAG + "GetBillingServiceURL()");
        return Joyple.Common.GetBillingServiceURL();
    }

    public static String GetSystemServiceURL()
    {
        JoypleLogger.v(TAG + "GetSystemServiceURL()");
        return Joyple.Common.GetSystemServiceURL();
    }

    public static String GetMessageServiceURL()
    {
        JoypleLogger.v(TAG + "GetMessageServiceURL()");
        return Joyple.Common.GetMessageServiceURL();
    }

    /**
     * Requests maintenance information and sends back its raw JSON. A failed or empty result still
     * produces a message, just with no response data.
     */
    public static void RequestMaintenanceInfo(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestMaintenanceInfo ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.RequestMaintenanceInfo(new IJoypleResultCallback<MaintenanceInfo>() {
            @Override
            public void onResult(JoypleResult<MaintenanceInfo> joypleResult) {
                int errorCode =  joypleResult.getErrorCode();
                String errorMessage =  joypleResult.getErrorMessage();

                MaintenanceInfo maintenanceInfo = joypleResult.getContent();
                JSONObject result = null;
                // Without this guard a null content would throw inside the callback, and no
                // message would ever reach the Unity side. With it, result stays null and the
                // message is sent without data.
                if(maintenanceInfo != null ) {
                    result = maintenanceInfo.getRawData();
                }
                new UnitySendObject.Builder(callbackId, joypleResult.isSuccess() ? 1 : 0)
                        .methodName("RequestMaintenanceInfo(callbackId)")
                        .responseData(result)
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG)
                        .build().SendUnityMessage();
            }
        });
    }

    /**
     * Synchronous form that returns the current maintenance info as a JSON string, or null when
     * Joyple.Common returns none. The caller must treat null as "no info" and not as an empty
     * object.
     */
    public static String GetMaintenanceInfo()
    {
        JoypleLogger.v(TAG + "GetMaintenanceInfo()");
        MaintenanceInfo maintenanceInfo = Joyple.Common.GetMaintenanceInfo();
        if(maintenanceInfo == null ) {
            return null;
        }

        return maintenanceInfo.getRawData().toString();
    }

    /**
     * Shows the maintenance screen on the current activity. When the UI reports back, only the
     * status and any error are sent, with no response data.
     */
    public static void ShowMaintenanceInfoByUI(final String callbackId)
    {
        JoypleLogger.v(TAG + "ShowMaintenanceInfoByUI ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.ShowMaintenanceInfoByUi(UnityCommon.getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleResult) {
                int errorCode =  joypleResult.getErrorCode();
                String errorMessage =  joypleResult.getErrorMessage();

                new UnitySendObject.Builder(callbackId, joypleResult.isSuccess() ? 1 : 0)
                        .methodName("ShowMaintenanceInfoByUI(callbackId)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG)
                        .build().SendUnityMessage();
            }
        });
    }
    
    /**
     * Passes the flag straight to Joyple.Common. It returns nothing and sends no message to Unity.
     */
    public static void SetIgnoreEura(boolean isIgnoreEura)
    {
        JoypleLogger.v(TAG + "SetIgnoreEura ( enable : %s )",
                isIgnoreEura
        );
        Joyple.Common.SetIgnoreEura(isIgnoreEura);
    }

    /**
     * Requests the policy list and wraps it as {"info":[...]}, with one JSON entry per
     * JoyplePolicyInfo in list order. The message is sent whether or not data could be attached.
     */
    public static void RequestPolicyInfo(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestPolicyInfo ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.RequestPolicyInfo(UnityCommon.getActivity(), new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
            @Override
            public void onResult(JoypleResult<List<JoyplePolicyInfo>> joypleResult) {
                int errorCode =  joypleResult.getErrorCode();
                String errorMessage =  joypleResult.getErrorMessage();

                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, joypleResult.isSuccess() ? 1 : 0)
                        .methodName("RequestPolicyInfo(callbackId)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG);

                // A null list means no data is attached. An empty list still yields {"info":[]},
                // so the Unity side can tell "no policies" from "no content".
                if(joypleResult.getContent() != null ) {
                    try {
                        JSONObject content = new JSONObject();

                        JSONArray info = new JSONArray();
                        // Each policy's getJsonData() becomes one array element in the same order.
                        // With two policies p1 and p2, the data becomes {"info":[p1json,p2json]}.
                        for(JoyplePolicyInfo tempInfo : joypleResult.getContent()) {
                            info.put(tempInfo.getJsonData());
                        }

                        content.put("info",info);
                        builder.responseData(content);
                    } catch (JSONException e) 
                    { 

                    }
                }
                // This runs after the try block whatever happened in it. If building the JSON
                // threw, the message still goes out with its status and error fields but without
                // response data.
                builder.build().SendUnityMessage();

            }
        });
    }
    
    /**
     * Shows the policy UI. Its content is a list of JoypleUserPolicyInfo, which is packed into the
     * same {"info":[...]} shape as RequestPolicyInfo uses, so one parser on the Unity side can
     * read both.
     */
    public static void ShowPolicyUI(final String callbackId)
    {
        JoypleLogger.v(TAG + "ShowPolicyUI ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.ShowPolicyUI( UnityCommon.getActivity(),result -> 
        {
            int errorCode =  result.getErrorCode();
            String errorMessage =  result.getErrorMessage();

            UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                    .methodName("ShowPolicyUI(callbackId)")
                    .errorCode(errorCode)
                    .errorMessage(errorMessage)
                    .logTag(TAG);

            // The same null handling as in RequestPolicyInfo: null content means the message has
            // no data, and a JSONException drops only the data, never the message.
            if(result.getContent() != null ) {
                try {
                    JSONObject content = new JSONObject();

                    JSONArray info = new JSONArray();
                    for(JoypleUserPolicyInfo tempInfo : result.getContent()) {
                        info.put(tempInfo.getJsonData());
                    }

                    content.put("info",info);
                    builder.responseData(content);
                } catch (JSONException e)
                {

                }
            }
            builder.build().SendUnityMessage();

        });
    }
    
    /**
     * Checks the user's policy state. The result's raw data is forwarded as is; when the content
     * is null, responseData is given null explicitly.
     */
    public static void CheckUserPolicy(String callbackId)
    {
        JoypleLogger.v(TAG + "CheckUserPolicy ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.CheckUserPolicy(UnityCommon.getActivity(), new IJoypleResultCallback<JoypleCheckUserPolicyResult>() {
            @Override
            public void onResult(JoypleResult<JoypleCheckUserPolicyResult> result) {
                int errorCode =  result.getErrorCode();
                String errorMessage =  result.getErrorMessage();

                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("CheckUserPolicy(callbackId)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG);

                JoypleCheckUserPolicyResult content = result.getContent();
                builder.responseData(content != null ? content.getRawData() : null);
                builder.build().SendUnityMessage();
            }
        });
    }


    /**
     * Expects updateUserPolicyList to be a JSON object string with an array under
     * "agreedPolicyList". Each entry becomes a JoypleUserPolicyInfo, and the whole list is sent to
     * Joyple.Common.
     */
    public static void UpdateUserPolicy(final String callbackId, String updateUserPolicyList)
    {
        JoypleLogger.v(TAG + "UpdateUserPolicy ( callbackId : %s, data : %s )",
                callbackId, updateUserPolicyList
        );

        List<JoypleUserPolicyInfo> data = new ArrayList<JoypleUserPolicyInfo>();

        try {
            // optJSONArray returns null when the key is missing or not an array. That case adds
            // nothing, so data stays an empty list.
            JSONArray list = new JSONObject(updateUserPolicyList).optJSONArray("agreedPolicyList");

            if (list != null) {
                for(int i = 0 ; i < list.length();i++) {
                    data.add(new JoypleUserPolicyInfo(list.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // A string that is not valid JSON only prints the stack trace. Whatever entries were
            // added before the failure stay in data, and the update below still runs.
            e.printStackTrace();
        }

        // This runs even when data is empty, whether from parsing or from an empty array. The
        // outcome of the update then comes back to Unity through the callback.
        Joyple.Common.UpdateUserPolicy(UnityCommon.getActivity(), data,new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                int errorCode =  result.getErrorCode();
                String errorMessage =  result.getErrorMessage();

                new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("UpdateUserPolicy(callbackId)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG)
                        .build().SendUnityMessage();
            }
        });
    }

    /**
     * Fetches notices for the current activity and forwards getRawDataWithJson() as the response,
     * or null when there is no content.
     */
    public static void RequestNoticeInfos(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestNoticeInfos ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.RequestNoticeInfos(UnityCommon.getActivity(), new IJoypleResultCallback<JoypleNoticeInfos>() {
            @Override
            public void onResult(JoypleResult<JoypleNoticeInfos> result) {
                int errorCode =  result.getErrorCode();
                String errorMessage =  result.getErrorMessage();

                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("RequestNoticeInfos(callbackId)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG);

                JoypleNoticeInfos content = result.getContent();
                builder.responseData(content != null ? content.getRawDataWithJson() : null);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Same as RequestNoticeInfos, but passes the caller's lv and vip values on to Joyple.Common.
     * The response has the same shape, so the Unity side handles both the same way.
     */
    public static void RequestNoticeInfosWithUserData(final String callbackId, int lv, int vip)
    {
        JoypleLogger.v(TAG + "RequestNoticeInfosWithUserData ( callbackId : %s, lv : %d, vip : %d )",
                callbackId,lv,vip
        );
        Joyple.Common.RequestNoticeInfosWithUserData(UnityCommon.getActivity(), lv, vip,new IJoypleResultCallback<JoypleNoticeInfos>() {
            @Override
            public void onResult(JoypleResult<JoypleNoticeInfos> result) {
                int errorCode =  result.getErrorCode();
                String errorMessage =  result.getErrorMessage();

                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("RequestNoticeInfosWithUserData(callbackId, lv, vip)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG);
                JoypleNoticeInfos content = result.getContent();
                builder.responseData(content != null ? content.getRawDataWithJson() : null);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Opens a web view on the given URL, with an optional loading bar.
     */
    public static void ShowWebviewByUI(final String callbackId, boolean isEnableLoadingBar, String url)
    {
        JoypleLogger.v(TAG + "ShowWebviewByUI ( callbackId : %s, isEnableLoadingBar : %s, url : %s )",
                callbackId,isEnableLoadingBar,url
        );
        Joyple.Common.ShowWebview(UnityCommon.getActivity(), isEnableLoadingBar, url, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The message is built with result 1 whatever the callback's result holds. No
                // error code, error message or data is attached, so the Unity side only learns
                // that the web view returned.
                new UnitySendObject.Builder(callbackId, 1)
                        .methodName("ShowWebview")
                        .logTag(TAG)
                        .build().SendUnityMessage();
            }
        });
    }

    /**
     * Requests the country code. CreateDefaultSendObjectBuilder builds the message from the
     * callback result. Data is added only on success.
     */
    public static void RequestCountryCode(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestCountryCode ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.RequestCountryCode(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,"RequestCountryCode(callbackID)",result);

                if(result.isSuccess())
                {
                    // A one-entry map under "code". For example, a content of "KR" gives
                    // {"code":"KR"}. On failure no map is attached, and only the fields set by the
                    // default builder are sent.
                    Map<String, Object> temp = new LinkedHashMap<String, Object>();
                    temp.put("code",result.getContent());
                    builder.responseData(temp);
                }
                builder.build().SendUnityMessage();

            }
        });

    }


    /**
     * Same shape as RequestCountryCode, {"code":...} on success, but the code is derived from the
     * device's MCC through Joyple.Common. That call needs the activity.
     */
    public static void RequestCountryCodeByMcc(final String callbackId)
    {
        JoypleLogger.v(TAG + "RequestCountryCodeByMcc ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.RequestCountryCodeByMcc(UnityCommon.getActivity(), new IJoypleResultCallback<String> () {
            @Override
            public void onResult(JoypleResult<String> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,"RequestCountryCode(callbackID)",result);

                if(result.isSuccess())
                {
                    Map<String, Object> temp = new LinkedHashMap<String, Object>();
                    temp.put("code",result.getContent());
                    builder.responseData(temp);
                }
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Passes the language code on unchanged. GetJoypleLanguage below reads back whatever
     * Joyple.Common then holds.
     */
    public static void SetJoypleLanguage(String languageCode)
    {
        JoypleLogger.v(TAG + "SetJoypleLanguage ( languageCode : %s )",
                languageCode
        );
        Joyple.Common.SetJoypleLanguage(languageCode);
    }

    public static String GetJoypleLanguage()
    {
        JoypleLogger.v(TAG + "GetJoypleLanguage ( )");
        return Joyple.Common.GetJoypleLanguage();
    }

    /**
     * Stores the flag in Joyple.Common. GetVTCEnabled reads it back from there, not from a field
     * in this class.
     */
    public static void SetVTCEnabled(boolean isVtcEnabled)
    {
        JoypleLogger.v(TAG + "SetVTCEnabled ( enable : %s )",
                isVtcEnabled
        );
        Joyple.Common.SetVTCEnabled(isVtcEnabled);
    }

    public static boolean GetVTCEnabled()
    {
        JoypleLogger.v(TAG + "GetVTCEnabled()");
        return Joyple.Common.GetVTCEnabled();
    }

    /**
     * Asks whether a Google user exists and replies with {"is_exist":true/false} when the result
     * has content.
     */
    public static void CheckExistGoogleUser(final String callbackId)
    {
        JoypleLogger.v(TAG + "CheckExistGoogleUser ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.CheckExistGoogleUser(new IJoypleResultCallback<Boolean>() {
            @Override
            public void onResult(JoypleResult<Boolean> result) {
                int errorCode =  result.getErrorCode();
                String errorMessage =  result.getErrorMessage();

                UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("CheckExistGoogleUser(callbackId)")
                        .errorCode(errorCode)
                        .errorMessage(errorMessage)
                        .logTag(TAG);

                Boolean content = result.getContent();
                // Data is attached only when content is non-null. A null content sends no map,
                // even on success. CheckEmulator below keys on success instead.
                if(content != null ) {
                    Map<String, Object> responseData = new HashMap<String, Object>();
                    responseData.put("is_exist", content);
                    builder.responseData(responseData);
                }
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Release-mode flags are applied through Joyple.Common. Only the first store's flag has a
     * matching getter in this class.
     */
    public static void SetIsOneStoreIapReleaseMode(boolean isOneStoreIapReleaseMode)
    {
        JoypleLogger.v(TAG + "SetIsOneStoreIapReleaseMode ( isRelease : %s )",
                isOneStoreIapReleaseMode
        );
        Joyple.Common.SetOneStoreIapReleaseMode(isOneStoreIapReleaseMode);

    }

    public static boolean IsOneStoreIapReleaseMode()
    {
        JoypleLogger.v(TAG + "IsOneStoreIapReleaseMode");
        return Joyple.Common.IsOneStoreIapReleaseMode();
    }

    public static void SetGalaxyStoreIapReleaseMode(boolean isGalaxyStoreIapReleaseMode)
    {
        JoypleLogger.v(TAG + "SetGalaxyStoreIapReleaseMode ( isRelease : %s )",
                isGalaxyStoreIapReleaseMode
        );
        Joyple.Common.SetGalaxyStoreIapReleaseMode(isGalaxyStoreIapReleaseMode);
    }

    /**
     * This setter and the two after it pass a flag to Joyple.Common with no callback. IsChinaBuild
     * reads the China-build flag back from there.
     */
    public static void SetChinaBuild(boolean enable)
    {
        JoypleLogger.v(TAG + "SetChinaBuild ( enable : %s )",
                enable
        );
        Joyple.Common.SetChinaBuild(enable);
    }

    public static boolean IsChinaBuild()
    {
        JoypleLogger.v(TAG + "IsChinaBuild ()");
        return Joyple.Common.IsChinaBuild();
    }


    public static void SetUseChineseRealNameDuplicate(boolean enable)
    {
        JoypleLogger.v(TAG + "SetUseChineseRealNameDuplicate ( enable : %s )",
                enable
        );
        Joyple.Common.SetUseChineseRealNameDuplicate(enable);
    }

    public static void SetActiveGuestTypeInLoginUI(boolean enable)
    {
        JoypleLogger.v(TAG + "SetActiveGuestTypeInLoginUI ( enable : %s )",
                enable
        );
        Joyple.Common.SetActiveGuestTypeInLoginUI(enable);
    }
    
    /**
     * These device getters return strings synchronously. Those that need a context get the current
     * activity; GetDeviceModel takes none.
     */
    public static String GetDeviceMCC()
    {
        JoypleLogger.v(TAG + "GetDeviceMCC ()");

        return Joyple.Common.GetDeviceMcc(UnityCommon.getActivity());
    }
    
    public static String GetDeviceLanguage()
    {
        JoypleLogger.v(TAG + "GetDeviceLanguage ()");

        return Joyple.Common.GetDeviceLanguage(UnityCommon.getActivity());
    }

    public static String GetDeviceId()
    {
        JoypleLogger.v(TAG + "GetDeviceId ()");

        return Joyple.Common.GetDeviceId(UnityCommon.getActivity());
    }   
    public static String GetDeviceModel()
    {
        JoypleLogger.v(TAG + "GetDeviceModel ()");

        return Joyple.Common.GetDeviceModel();
    }

    /**
     * Shows a toast on the activity returned by the inherited getActivity(). No callback is
     * involved, so nothing is sent back to Unity.
     */
    public static void ShowToast(String message)
    {
        JoypleLogger.v(TAG + "ShowToast ( message : %s )", message);
        MessageUtils.toast(getActivity(), message);
    }

    /**
     * Opens the share UI with the given text. The reply is built entirely by
     * CreateDefaultSendObjectBuilder from the callback result, with no extra data.
     */
    public static void ShowShareUI(final String callbackId,  final String text)
    {
        JoypleLogger.v(TAG + "ShowShareUI ( callbackId : %s, text : %s )",
                callbackId,text
        );
        Joyple.Common.ShowShareUI(UnityCommon.getActivity(), text, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {

                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowShareUI(callbackId, text)",result).build().SendUnityMessage();
            }
        });
    }
    /**
     * Copies the text through Joyple.Common. The outcome is reported with the default builder and
     * no response data.
     */
    public static void CopyText(final String callbackId, final String text)
    {
        JoypleLogger.v(TAG + "CopyText ( callbackId : %s, message : %s )",
                callbackId,text
        );
        Joyple.Common.CopyText(UnityCommon.getActivity(), text, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {

                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "CopyText(callbackId, text)",result).build().SendUnityMessage();
            }
        });
    }

    /**
     * Checks whether the app is running on an emulator. On success the reply carries
     * {"is_emulator":value}.
     */
    public static void CheckEmulator(final String callbackId)
    {
        JoypleLogger.v(TAG + "CheckEmulator ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.CheckEmulator(UnityCommon.getActivity(), new IJoypleResultCallback<Boolean>() {
            @Override
            public void onResult(JoypleResult<Boolean> result) {
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,"CheckEmulator(callbackId)",result);

                // On success the map is added even if the content is null, so the Unity side must
                // handle a null "is_emulator" value. On failure there is no data.
                if(result.isSuccess())
                {
                    Map<String, Object> responseData = new HashMap<String, Object>();
                    responseData.put("is_emulator", result.getContent());
                    builder.responseData(responseData);
                }
                builder.build().SendUnityMessage();
            }
        });

    }

    /**
     * Submits the coupon code. The reply carries only what the default builder takes from the
     * result: its status and error information.
     */
    public static void RegisterCoupon(final String callbackId, String couponCode)
    {
        JoypleLogger.v(TAG + "RegisterCoupon ( callbackId : %s, couponCode : %s )",
                callbackId,couponCode
        );
        Joyple.Common.RegisterCoupon(couponCode, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RegisterCoupon(callbackId, couponCode)",result).build().SendUnityMessage();

            }
        });
    }

    /**
     * Opens the coupon UI on the current activity. When it reports back, the outcome goes to Unity
     * through the default builder, with no extra data.
     */
    public static void ShowCouponByUI(final String callbackId)
    {
        JoypleLogger.v(TAG + "ShowCouponByUI ( callbackId : %s )",
                callbackId
        );
        Joyple.Common.ShowCouponByUI(UnityCommon.getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ShowCouponByUI(callbackId)",result).build().SendUnityMessage();
            }
        });
    }
}
