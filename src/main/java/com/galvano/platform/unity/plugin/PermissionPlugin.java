/*
 * Bridges Unity calls to the Joyple Android permission API, always using
 * UnityPlayer.currentActivity. The flag setter and the boolean queries answer directly. Requests
 * and settings screens take a callbackID and pass a callback to the SDK. Each callback funnels its
 * result through SendMessage, which turns the permission info into a JSON payload, marks the reply
 * 1 or 0 and sends it to Unity under that id with the calling method's name.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionPlugin {
    /**
     * Prefixed to each log line and passed as the log tag of every reply built in SendMessage.
     */
    private static String TAG = JoypleUtil.GetClassTagName(PermissionPlugin.class);

    public static void SetAutoOpenPermissionView(boolean autoOpen){
        JoypleLogger.v(TAG + "SetAutoOpenPermissionView ( enabled : %s )", autoOpen);
        // Only forwards the flag; RequestPermission separately receives its own
        // autoOpenPermissionView argument on each call.
        Joyple.AndroidPermission.SetAutoOpenPermissionView(autoOpen);
    }

    public static boolean IsAutoOpenPermissionView(){
        JoypleLogger.v(TAG + "IsAutoOpenPermissionView ()");
        return Joyple.AndroidPermission.IsAutoOpenPermissionView();
    }

    public static boolean IsPermissionGranted(String permission){
        JoypleLogger.v(TAG + "IsPermissionGranted ( permissionsJson : %s )", permission);
        // Answers synchronously as a boolean, with no callback id and no Unity message.
        return Joyple.AndroidPermission.IsPermissionGranted(UnityPlayer.currentActivity, permission);
    }

    public static boolean ShouldShowRequestPermissionRationale(String permission){
        JoypleLogger.v(TAG + "IsPermissionGranted ( permission : %s )", permission);
        // Follows the same synchronous pattern as IsPermissionGranted, returning the SDK's boolean
        // for the given permission string.
        return Joyple.AndroidPermission.ShouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
    }

    public static void RequestPermission(final String callbackID, String permission, boolean autoOpenPermissionView){
        JoypleLogger.v(TAG + "RequestPermission ( callbackID : %s, permission : %s, enableChoiceStr : %s )", callbackID, permission, autoOpenPermissionView);
        // Each callback method hands its own label to SendMessage, where it becomes the reply's
        // method name. The captured callbackID lets Unity match the reply to this call.
        Joyple.AndroidPermission.RequestPermission(UnityPlayer.currentActivity, permission, autoOpenPermissionView, new IJoypleResultCallback<JoyplePermissionInfo>() {
            @Override
            public void onResult(JoypleResult<JoyplePermissionInfo> result) {
                SendMessage("RequestPermission", callbackID, result);
            }
        });
    }

    public static void ShowDetailPermissionView(final String callbackID, String permission, boolean autoOpenPermissionSetting){
        JoypleLogger.v(TAG + "ShowDetailPermissionView ( callbackID : %s, permission : %s, enableChoiceStr : %s )", callbackID, permission, autoOpenPermissionSetting);
        Joyple.AndroidPermission.ShowDetailPermissionView(UnityPlayer.currentActivity, permission, autoOpenPermissionSetting, new IJoypleResultCallback<JoyplePermissionInfo>() {
            @Override
            public void onResult(JoypleResult<JoyplePermissionInfo> result) {
                SendMessage("ShowDetailPermissionView", callbackID, result);
            }
        });
    }

    public static void ShowPermissionSnack(final String callbackID, String permission, boolean autoOpenPermissionSetting, long duration){
        JoypleLogger.v(TAG + "ShowPermissionSnack ( callbackID : %s, permission : %s, enableChoiceStr : %s, lDuration : %d )", callbackID, permission, autoOpenPermissionSetting, duration);
        // duration is forwarded as a long alongside the other arguments, with no unit conversion
        // here.
        Joyple.AndroidPermission.ShowPermissionSnack(UnityPlayer.currentActivity, permission, autoOpenPermissionSetting, duration, new IJoypleResultCallback<JoyplePermissionInfo>() {
            @Override
            public void onResult(JoypleResult<JoyplePermissionInfo> result) {
                SendMessage("ShowPermissionSnack", callbackID, result);
            }
        });
    }

    public static void ShowApplicationDetailSetting(final String callbackID, String permission){
        JoypleLogger.v(TAG + "ShowApplicationDetailSetting ( callbackID : %s, permission : %s)", callbackID, permission);
        Joyple.AndroidPermission.ShowApplicationDetailSetting(UnityPlayer.currentActivity, permission, new IJoypleResultCallback<JoyplePermissionInfo>() {
            @Override
            public void onResult(JoypleResult<JoyplePermissionInfo> result) {
                SendMessage("ShowApplicationDetailSetting", callbackID, result);
            }
        });
    }

    public static void ShowAlarmReminderSetting(final String callbackID){
        JoypleLogger.v(TAG + "ShowAlarmReminderSetting ( callbackID : %s)", callbackID);
        // Takes no permission name, yet its reply still goes through SendMessage and carries
        // whatever permission info the result content holds.
        Joyple.AndroidPermission.ShowAlarmReminderSetting(UnityPlayer.currentActivity, new IJoypleResultCallback<JoyplePermissionInfo>() {
            @Override
            public void onResult(JoypleResult<JoyplePermissionInfo> result) {
                SendMessage("ShowAlarmReminderSetting", callbackID, result);
            }
        });
    }

    /**
     * Turns every permission result into one Unity reply. The data is a JSON object with
     * permission_name and permission_status, the status is 1 or 0, and error fields are filled
     * only on failure.
     */
    private static void SendMessage(String method, String callbackId, JoypleResult<JoyplePermissionInfo> result){
        // The content is read before success is checked, so failure replies also carry
        // permission_name and permission_status.
        JoyplePermissionInfo permissionInfo = result.getContent();

        Integer code = null;
        String message = null;

        JSONObject jsonContent = new JSONObject();

        try{
            jsonContent.put("permission_name", permissionInfo.getPermissionName());
            // The status is sent as the enum constant's name() text rather than its ordinal, so
            // Unity compares strings.
            jsonContent.put("permission_status", permissionInfo.getPermissionStatus().name());
        }
        catch (JSONException e){
            // A JSON failure is only logged. The reply is still sent with whichever fields were
            // put before the exception.
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
        }

        // Starts at 1 for success. A failed result switches it to 0 and fills code and message,
        // which otherwise stay null when handed to the builder.
        int result_status = 1;
        if(!result.isSuccess()){
            code = result.getErrorCode();
            message = result.getErrorMessage();
            result_status = 0;
        }

        new UnitySendObject.Builder(callbackId, result_status)
                .methodName(method)
                .responseData(jsonContent)
                .errorCode(code)
                .errorMessage(message)
                .logTag(TAG)
                .build().SendUnityMessage();
    }

}
