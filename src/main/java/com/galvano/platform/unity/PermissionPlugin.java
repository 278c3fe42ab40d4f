/*
 * Bridges Unity's static calls to the permission helper, passing it the current Unity activity.
 * Each entry point parses a JSON parameter string and reads the callback id and other arguments
 * from it. Results arrive in anonymous callbacks that hand them to SendMessage. SendMessage packs
 * the overall status, each permission's status and any error into one JSON envelope and delivers
 * it to a Unity object. The method name and callback id in the envelope tell the Unity side which
 * request a reply belongs to. The query methods return their booleans directly instead.
 */
package com.galvano.platform.unity;

import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.permission.IPermissionCallback;
import com.galvano.platform.permission.JoyplePermissionException;
import com.galvano.platform.permission.JoyplePermissionHelper;
import com.galvano.platform.permission.PermissionStatus;
import com.galvano.platform.permission.RuntimePermissions;
import com.nispok.snackbar.Snackbar;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>PermissionPlugin</h1>
 *
 * Unity용 Permission Plugin Class<br/>
 * 결과는 UnitySendMessage로 JoyplePluginObject에 전달한다.
 *
 */

public class PermissionPlugin {

    /**
     * Ends with a space so that text appended in the log calls reads as a separate word.
     */
    private static String TAG = "JoyplePermissionPlugin ";
    /**
     * UnitySendMessage addresses a GameObject by this name and invokes the method named by
     * CALL_METHOD on it, so every result from this class goes to one receiver.
     */
    private static String PLUGIN_NAME         = "JoyplePluginObject";
    private static String CALL_METHOD         = "onPermissionComplete";

    /**
     * Key read from each request's JSON; its value is echoed back unchanged in the result envelope
     * so Unity can match the reply to its request.
     */
    private static String CALLBACK_ID         = "callback_id";

    /**
     * Produces {status, is_keep_callback, method_name, callback_id,
     * result:{data:{permisison_status, permissions:{name:status}}, error:{...}}} and sends it as
     * one string.
     */
    private static void SendMessage(final String method_name, final String callback_id, final boolean is_keep, final PermissionStatus status, final RuntimePermissions[] permissions, final JoyplePermissionException error){

        JSONObject result_response = new JSONObject();

        try {

            JSONObject response = new JSONObject();
            JSONObject response_data = new JSONObject();
            JSONObject response_error = new JSONObject();

            JSONObject response_permissions = new JSONObject();

            response_data.put("permisison_status", status.name());

            // Keys are simple permission names, so two entries with the same simple name leave
            // only the later status; an empty array yields an empty permissions object.
            for(RuntimePermissions runtimePermissions : permissions) {
                response_permissions.put(runtimePermissions.getSimplePermissionName(), runtimePermissions.getStatus().name());
            }

            response_data.put("permissions", response_permissions);

            // With no error the error object is still included, just empty.
            if(error != null) {
                response_error.put("error_code", error.getErrorCode());
                response_error.put("error_message", error.getErrorMessage());
            }

            response.put("data", response_data);
            response.put("error", response_error);

            // Fixed at 1 whatever the outcome; a failure shows only through the error object.
            result_response.put("status", 1);

            result_response.put("is_keep_callback", is_keep);

            result_response.put("method_name", method_name);
            result_response.put("callback_id", callback_id);

            result_response.put("result", response);

        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
        }

        JoypleLogger.d(TAG + method_name + " callback + " + result_response.toString());

        // 콜백함수
        UnityPlayer.UnitySendMessage(PLUGIN_NAME, CALL_METHOD, result_response.toString());

    }

    /**
     * Registers a standing callback whose replies carry is_keep_callback true, unlike the one-shot
     * requests below, which send false.
     */
    public static void SetPermissionCallback(final String params) {

        JoypleLogger.v(TAG + " SetPermissionCallback (" + params + ")");

        UnityParams unityParmas = UnityParams.parse(params);

        final String callbackId = unityParmas.getString(CALLBACK_ID);

        JoyplePermissionHelper.SetPermissionCallback(new IPermissionCallback() {

            @Override
            public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException error) {

                PermissionPlugin.SendMessage("SetPermissionCallback", callbackId, true, status, permissions, error);

            }
        });

    }

    /**
     * Passes the flag straight to the helper; IsAutoOpenPermissionView reads it back.
     */
    public static void SetAutoOpenPermissionView(boolean is_auto) {

        JoypleLogger.v(TAG + " SetAutoOpenPermissionView (" + is_auto + ")");

        JoyplePermissionHelper.SetAutoOpenPermissionView(is_auto);

    }

    public static boolean IsAutoOpenPermissionView() {

        JoypleLogger.v(TAG + " IsAutoOpenPermissionView");

        return JoyplePermissionHelper.IsAutoOpenPermissionView();

    }

    public static boolean IsPermissionGranted(String params) {

        JoypleLogger.v(TAG + " IsPermissionGranted (" + params + ")");

        UnityParams unityParams = UnityParams.parse(params);

        // Expects a "permissions" string array in the JSON; the helper checks them against the
        // current Unity activity.
        String[] permissions = unityParams.getStringArray("permissions");

        return JoyplePermissionHelper.IsPermissionGranted(UnityPlayer.currentActivity, permissions);

    }

    /**
     * Takes a raw permission string rather than a JSON parameter string, unlike the other entry
     * points.
     */
    public static boolean ShouldShowRequestPermissionRationale(String permission) {

        JoypleLogger.v(TAG + " ShouldShowRequestPermissionRationale (" + permission + ")");

        return JoyplePermissionHelper.ShouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);

    }

    public static void RequestPermission(String params) {

        JoypleLogger.v(TAG + " RequestPermission (" + params + ")");

        UnityParams unityParams = UnityParams.parse(params);

        final String callbackId = unityParams.getString(CALLBACK_ID);

        String[] permissions = unityParams.getStringArray("permissions");
        // Forwarded as the helper's choice flag; its effect is decided inside the helper.
        boolean enableChoice = unityParams.getBoolean("permission_enable_choice");

        JoyplePermissionHelper.RequestPermission(UnityPlayer.currentActivity, permissions, enableChoice, new IPermissionCallback() {

            @Override
            public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException error) {

                PermissionPlugin.SendMessage("RequestPermission", callbackId, false, status, permissions, error);

            }
        });

    }

    /**
     * Same parameters and reply shape as RequestPermission, but routed to the detail view.
     */
    public static void ShowDetailPermissionView(String params) {

        JoypleLogger.v(TAG + " ShowDetailPermissionView (" + params + ")");

        UnityParams unityParams = UnityParams.parse(params);

        final String callbackId = unityParams.getString(CALLBACK_ID);

        String[] permissions = unityParams.getStringArray("permissions");
        boolean enableChoice = unityParams.getBoolean("permission_enable_choice");

        JoyplePermissionHelper.ShowDetailPermissionView(UnityPlayer.currentActivity, permissions, enableChoice, new IPermissionCallback() {

            @Override
            public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException error) {

                PermissionPlugin.SendMessage("ShowDetailPermissionView", callbackId, false, status, permissions, error);

            }
        });

    }

    public static void ShowPermissionSnack(String params) {

        JoypleLogger.v(TAG + " ShowPermissionSnack (" + params + ")");

        UnityParams unityParams = UnityParams.parse(params);

        final String callbackId = unityParams.getString(CALLBACK_ID);

        String permission = unityParams.getString("permission");
        boolean enableChoice = unityParams.getBoolean("permission_enable_choice");

        // These defaults mean "no explicit duration"; the branch at the end picks a helper
        // overload from which of them the caller overrides.
        long lDuration = 0;
        Snackbar.SnackbarDuration duration = Snackbar.SnackbarDuration.LENGTH_INDEFINITE;

        if(unityParams.has("l_duration")) {
            lDuration = unityParams.getLong("l_duration");
        }

        if(unityParams.has("duration")) {
            String duration_str = unityParams.getString("duration");
            // The string must match a SnackbarDuration constant name exactly; otherwise
            // Enum.valueOf throws IllegalArgumentException before any snack is shown.
            duration = Snackbar.SnackbarDuration.valueOf(duration_str);
        }

        IPermissionCallback callback = new IPermissionCallback() {

            @Override
            public void callback(PermissionStatus status, RuntimePermissions[] permissions, JoyplePermissionException error) {

                PermissionPlugin.SendMessage("ShowPermissionSnack", callbackId, false, status, permissions, error);

            }
        };

        // Example: {"duration":"LENGTH_LONG"} takes the enum overload; {"l_duration":3000} with no
        // duration takes the millisecond overload; neither key falls through to the choice-flag
        // overload.
        if(duration != Snackbar.SnackbarDuration.LENGTH_INDEFINITE) {

            JoyplePermissionHelper.ShowPermissionSnack(UnityPlayer.currentActivity, permission, duration, callback);

        } else {

            // A duration of LENGTH_INDEFINITE sent explicitly is handled the same as leaving it
            // out; enableChoice is used only when l_duration is also absent or not positive.
            if(lDuration > 0) {
                JoyplePermissionHelper.ShowPermissionSnack(UnityPlayer.currentActivity, permission, lDuration, callback);
            } else {
                JoyplePermissionHelper.ShowPermissionSnack(UnityPlayer.currentActivity, permission, enableChoice, callback);
            }

        }

    }

}
