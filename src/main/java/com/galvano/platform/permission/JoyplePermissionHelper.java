/*
 * Runs Android runtime permission requests for an activity and reports each outcome to an
 * IPermissionCallback as a PermissionStatus. Entry points turn permission names into
 * RuntimePermissions, wrap them in a RequestPermission and store it in a static map keyed by its
 * request code. They then either show the system dialog or open a detail activity, loaded by class
 * name through ActivityResultHelper. The host must pass system results to
 * OnRequestPermissionsResult, which finds the stored request and, on denial, may open the detail
 * view or the app's settings screen; results from those screens resolve the same map entry. Static
 * flags carry state from a request to its later results: permissionFlag, preShowDetailView,
 * _enableChoiceStr, settingRequestCode and snackBarDetailClick.
 */
package com.galvano.platform.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galvano.android.database.LanguageDataAdapter;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.ActivityResultHelper;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Every field and method is static, so the pending-request map and the flags are shared by all
 * callers in the process.
 */
public class JoyplePermissionHelper {

    /**
     * Public extras key telling the detail activity whether the request held permissions the user
     * had set to "don't ask again"; filled from RequestPermission.isDontShowPermission.
     */
    public static final String PERMISSION_ENALBE_DONT_SHOW_PERMISSION = "is_dont_show_permission";

    private static String TAG = "[JoyplePermissionHelper] ";
    /**
     * Request codes given to ActivityResultHelper for the detail screen and the settings screen.
     * They are separate from RequestPermission's own request codes, which key
     * requestPermissionList.
     */
    private static final int UI_PERMISSION_REQUEST_CODE = 25001;
    private static final int UI_PERMISSION_SETTING_REQUEST_CODE = 25002;

    /**
     * Resolved with Class.forName when the detail view opens; a ClassNotFoundException is caught
     * and printed, and then no screen opens and no callback fires.
     */
    private static final String PERMISSION_ACTIVITY = "com.galvano.platform.permission.ui.PermissionActivity";
    /**
     * Prepended to short names, so "CAMERA" becomes "android.permission.CAMERA".
     */
    private static final String PERMISSION_PREFIX = "android.permission.";

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, RequestPermission> requestPermissionList = new HashMap<>();

    /**
     * LOCK makes the check-and-set of permissionFlag atomic, so two callers cannot both open the
     * detail activity. The result listeners reset the flag to false.
     */
    private static final Object LOCK = new Object();
    private static boolean permissionFlag = false;
    /**
     * When false, a denial and a snackbar detail click are reported straight to the callback
     * instead of opening the detail view.
     */
    private static boolean autoOpenPermissionView = true;
    /**
     * Set when the snackbar action is clicked, so the dismissal that follows is not also reported
     * as SNACKBAR_DISMISSED.
     */
    private static boolean snackBarDetailClick = false;
    /**
     * Set by the public ShowDetailPermissionView. OnRequestPermissionsResult reads it to decide
     * whether a denial should go straight to the settings screen.
     */
    private static boolean preShowDetailView = false;

    /**
     * Extras keys shared with the detail activity; the activity sends PERMISSION_REQUEST_KEY back
     * in its result so the listener can find the map entry.
     */
    private static final String PERMISSION_REQUEST_KEY = "permission_request_key";
    private static final String PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice";

    private static final String PERMISSIONS_NAME_KEY = "permissions_name_key";

    /**
     * The enableChoice of the latest RequestPermission call. It is held until the system result
     * arrives, where it goes into the detail view extras, so a newer call overwrites it.
     */
    private static boolean _enableChoiceStr = false;
    /**
     * Map key to resolve when the settings screen returns; it is kept statically because the
     * listener runs later. It is -1 until first set.
     */
    private static int settingRequestCode = -1;


    public static void SetAutoOpenPermissionView(boolean autoOpen){
        autoOpenPermissionView = autoOpen;
    }


    /**
     * Accepts either the full or the short name, because GetPermissionName keeps only the text
     * after the last dot; "android.permission.CAMERA" and "CAMERA" both check
     * "android.permission.CAMERA".
     */
    public static boolean IsPermissionGranted(Context context, String requestPermission){
        String permissionStr = PERMISSION_PREFIX + GetPermissionName(requestPermission);
        return (ContextCompat.checkSelfPermission(context, permissionStr)
                == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * True only if every name is granted; it stops at the first one that isn't, and an empty array
     * yields true.
     */
    public static boolean IsPermissionGranted(Context context, String[] requestPermissions){
        String permssionStr;
        for(String requestPerssion : requestPermissions){
            permssionStr = PERMISSION_PREFIX + GetPermissionName(requestPerssion);
            if(ContextCompat.checkSelfPermission(context, permssionStr)
                    != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }



    /**
     * Looks for an exact match of the name, as given, in the permissions the app's manifest
     * requests. It returns false when the manifest requests none or the package lookup fails.
     */
    private static boolean IsExistPermission(Context context, String requestPermission) {
        try {
            String[] androidPermissionList
                    = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (androidPermissionList == null) {
                return false;
            }
            for(String permission : androidPermissionList){
                if(permission.compareTo(requestPermission) == 0){
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Normalises the name the same way as IsPermissionGranted before asking the platform whether
     * to show a rationale.
     */
    public static boolean ShouldShowRequestPermissionRationale(Activity activity, String requestPermission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION_PREFIX + GetPermissionName(requestPermission));
    }

    /**
     * Convenience overloads that wrap a single name in an array and/or default enableChoice to
     * false.
     */
    public static void RequestPermission(Activity activity, String requestPermission, IPermissionCallback callback){
        RequestPermission(activity, new String[]{requestPermission}, false, callback);
    }
    public static void RequestPermission(Activity activity, String requestPermission, boolean enableChoice, IPermissionCallback callback){
        RequestPermission(activity, new String[]{requestPermission}, enableChoice, callback);
    }
    public static void RequestPermission(Activity activity, String[] requestPermissions, IPermissionCallback callback){
        RequestPermission(activity, requestPermissions, false, callback);
    }
    /**
     * Checks run in order: null activity (NOT_OPEND), not declared (PERMISSION_NOT_EXIST), already
     * granted (USER_ALLOWED). Each reports at once and stores nothing. Only after all three pass
     * is the request stored and the system dialog shown, with the answer coming back through
     * OnRequestPermissionsResult.
     */
    public static void RequestPermission(Activity activity, String[] requestPermissions, boolean enableChoice, IPermissionCallback callback){
        // A null callback is only logged; the request still runs, and results are then dropped
        // silently.
        if(callback == null){
            JoypleLogger.d(TAG + "permission callback is null");
        }

        // A null array returns with no callback at all.
        if(requestPermissions == null){
            JoypleLogger.d(TAG + "String permissions is null");
            return;
        }

        RuntimePermissions[] requestRuntimePermissionList = new RuntimePermissions[requestPermissions.length];
        for(int i = 0; i < requestRuntimePermissionList.length; ++i){
            requestRuntimePermissionList[i] = RuntimePermissions.getRuntimePermissions(requestPermissions[i]);
        }

        // Built before the activity check because isExist and isAllowed, used below, are asked of
        // this object.
        RequestPermission permission = new RequestPermission(activity, requestRuntimePermissionList, callback);
        JoyplePermissionException.JoyplePermissionExceptionType exceptionType = null;

        if(activity == null) {
            exceptionType = JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL;
            if (callback != null) {
                callback.callback(PermissionStatus.NOT_OPEND, requestRuntimePermissionList, JoyplePermissionException.getExceptionTemplate(exceptionType));
            }
            return;
        }

        if(!permission.isExist()) {
            exceptionType = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;
            if (callback != null) {
                callback.callback(PermissionStatus.PERMISSION_NOT_EXIST, requestRuntimePermissionList, JoyplePermissionException.getExceptionTemplate(exceptionType));
            }
            return;
        }

        if(permission.isAllowed()){
            if(callback != null){
                callback.callback(PermissionStatus.USER_ALLOWED, requestRuntimePermissionList, null);
            }
            return;
        }

        JoypleLogger.d(TAG + "RequestPermission : " + permission.toString());

        // Stored statically because the detail extras are built only later, in
        // OnRequestPermissionsResult, from this value.
        _enableChoiceStr = enableChoice;

        // Stored before the dialog opens so that OnRequestPermissionsResult can find it by the
        // same request code.
        requestPermissionList.put(permission.getRequestCode(), permission);
        // Asks the system only for the names RequestPermission reports as needed, under its own
        // request code.
        ActivityCompat.requestPermissions(activity, permission.getNeedPermissionsWithStr(), permission.getRequestCode());
    }

    /**
     * Overloads without a long duration pass -1, which makes the private method use the
     * SnackbarDuration given (LENGTH_SHORT by default). Overloads with a long duration pass
     * LENGTH_INDEFINITE, but the long value replaces it.
     */
    public static void ShowPermissionSnack(final Activity activity, String requestPermission, IPermissionCallback callback){
        ShowPermissionSnack(activity, requestPermission, false, Snackbar.SnackbarDuration.LENGTH_SHORT, -1, callback);
    }
    public static void ShowPermissionSnack(final Activity activity, String requestPermission, boolean enableChoice, IPermissionCallback callback){
        ShowPermissionSnack(activity, requestPermission, enableChoice, Snackbar.SnackbarDuration.LENGTH_SHORT, -1, callback);
    }
    public static void ShowPermissionSnack(final Activity activity, String requestPermission, long duration, IPermissionCallback callback){
        ShowPermissionSnack(activity, requestPermission, false, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, duration, callback);
    }
    public static void ShowPermissionSnack(final Activity activity, String requestPermission, boolean enableChoice, long duration, IPermissionCallback callback){
        ShowPermissionSnack(activity, requestPermission, enableChoice, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, duration, callback);
    }
    public static void ShowPermissionSnack(final Activity activity, String requestPermission, Snackbar.SnackbarDuration duration, IPermissionCallback callback){
        ShowPermissionSnack(activity, requestPermission, false, duration, -1, callback);
    }
    /**
     * Shows a snackbar explaining one permission, with a detail action. It checks, in order, for a
     * null activity, a name not declared in the manifest, a missing description and a permission
     * already granted; each of these reports and returns without showing anything.
     */
    private static void ShowPermissionSnack(final Activity activity, String requestPermission, final boolean enableChoiceStr, final Snackbar.SnackbarDuration duration, long durationLong, final IPermissionCallback permissionCallback){
        String simpletPermissionName = GetPermissionName(requestPermission);
        final RuntimePermissions runtimePermission = RuntimePermissions.getRuntimePermissions(simpletPermissionName);
        String message;
        // Resets the status before the checks; of the failure branches, only the not-declared one
        // sets a different status.
        runtimePermission.setPermissionStatus(PermissionStatus.NONE);

        JoyplePermissionException.JoyplePermissionExceptionType exception = null;

        if(activity == null){
            exception = JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL;
            JoypleLogger.d(TAG + exception.getErrorMessage());

            if(permissionCallback != null) {
                permissionCallback.callback(PermissionStatus.NOT_OPEND, new RuntimePermissions[]{runtimePermission},
                        JoyplePermissionException.getExceptionTemplate(exception));
            }
            return;
        }

        if(!IsExistPermission(activity, runtimePermission.getPermissionName())){
            exception = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;
            JoypleLogger.d(TAG + simpletPermissionName + " " + exception.getErrorMessage());

            runtimePermission.setPermissionStatus(PermissionStatus.PERMISSION_NOT_EXIST);
            if(permissionCallback != null){
                permissionCallback.callback(PermissionStatus.PERMISSION_NOT_EXIST, new RuntimePermissions[]{runtimePermission},
                        JoyplePermissionException.getExceptionTemplate(exception));
            }

            return;
        }

        if(!PermissionUtils.existDescription(runtimePermission.getPermission())){
            exception = JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC;
            JoypleLogger.d(TAG +simpletPermissionName + " " + exception.getErrorMessage());

            if(permissionCallback != null){
                permissionCallback.callback(PermissionStatus.SNACKBAR_NOT_OPEN, new RuntimePermissions[]{runtimePermission},
                        JoyplePermissionException.getExceptionTemplate(exception));
            }

            return;
        }

        // Already granted counts as the snackbar not opening. The exception is a new instance
        // rather than a template, so its message can be logged.
        if(IsPermissionGranted(activity, simpletPermissionName)){
            exception = JoyplePermissionException.JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION;
            JoyplePermissionException e_callback = new JoyplePermissionException(exception);
            JoypleLogger.d(TAG +simpletPermissionName + " " + e_callback.getErrorMessage());

            if(permissionCallback != null){
                permissionCallback.callback(PermissionStatus.SNACKBAR_NOT_OPEN, new RuntimePermissions[]{runtimePermission},
                        e_callback);
            }

            return;
        }


        // Both external-storage permissions share the storage text; every other permission gets
        // the account text.
        if(runtimePermission.getPermission() == RuntimePermissions.Permission.WRITE_EXTERNAL_STORAGE
                || runtimePermission.getPermission() == RuntimePermissions.Permission.READ_EXTERNAL_STORAGE){
            message = LanguageDataAdapter.getInstance().getLocalizeString("permission_writestore_simple_desc");
        }
        else{
            message = LanguageDataAdapter.getInstance().getLocalizeString("permission_account_simple_desc");
        }

        final Snackbar snackbar = Snackbar.with(activity)
                .text(message)
                .type(SnackbarType.MULTI_LINE)
                .actionLabel(LanguageDataAdapter.getInstance().getLocalizeString("permission_detail"))
                .actionColor(Color.RED)
                .eventListener(new EventListener(){
                    @Override
                    public void onShow(Snackbar snackbar) {

                    }

                    @Override
                    public void onShown(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismiss(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissed(Snackbar snackbar) {
                        // A dismissal caused by the detail click is swallowed once, and the flag
                        // is cleared so the next snackbar reports its dismissal normally.
                        if(snackBarDetailClick){
                            snackBarDetailClick = false;
                            return;
                        }
                        if(permissionCallback != null){
                            permissionCallback.callback(PermissionStatus.SNACKBAR_DISMISSED, new RuntimePermissions[]{runtimePermission}, null);
                        }
                    }
                })
                .actionListener(new ActionClickListener(){

                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        JoypleLogger.v(TAG, "snackbar autoOpenPermissionView " + autoOpenPermissionView);
                        // Set first so that the dismissal which follows the click is skipped,
                        // whichever branch runs below.
                        snackBarDetailClick = true;
                        RuntimePermissions[] requestRuntimePermissionList = {runtimePermission};
                        // With auto-open, the request is registered and the detail activity is
                        // opened directly from here. Without it, the caller gets SNACKBAR_DETAIL
                        // and decides what to do.
                        if(autoOpenPermissionView) {
                            RequestPermission permission = new RequestPermission(activity, requestRuntimePermissionList, permissionCallback);
                            // Registered before the lock check, so it stays in the map even if
                            // another detail screen is already open and this one returns early.
                            requestPermissionList.put(permission.getRequestCode(), permission);

                            Bundle permissionExtras = new Bundle();
                            permissionExtras.putInt(PERMISSION_REQUEST_KEY, permission.getRequestCode());
                            permissionExtras.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoiceStr);
                            permissionExtras.putStringArray(PERMISSIONS_NAME_KEY, permission.getRequestPermissionWithStr());

                            // Only one detail screen at a time: if one is already open, this click
                            // opens nothing.
                            synchronized (LOCK) {
                                if (permissionFlag) {
                                    return;
                                }
                                permissionFlag = true;
                            }

                            try {
                                Intent intent = new Intent(activity, Class.forName(PERMISSION_ACTIVITY));
                                intent.putExtras(permissionExtras);
                                ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int requestCode, Intent data) {
                                        // Cleared before the null checks, so a result without data
                                        // still lets the next screen open.
                                        permissionFlag = false;

                                        if(data == null){
                                            return;
                                        }

                                        if(data.getExtras() == null){
                                            return;
                                        }

                                        // The activity echoes back the request code; -1 when it is
                                        // missing, which matches no map entry, so nothing is
                                        // reported.
                                        int key = data.getExtras().getInt(PERMISSION_REQUEST_KEY, -1);
                                        if(requestPermissionList.containsKey(key)){
                                            RequestPermission permission = requestPermissionList.get(key);
                                            if(permission == null){
                                                return;
                                            }
                                            if(permissionCallback != null){
                                                permissionCallback.callback(PermissionStatus.DETAIL_VIEW_CLOSE, permission.getRequestPermissions(), null);
                                            }
                                        }
                                    }
                                });
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                        else{
                            if(permissionCallback != null){
                                permissionCallback.callback(PermissionStatus.SNACKBAR_DETAIL, requestRuntimePermissionList, null);
                            }
                        }
                    }
                });

        if(durationLong == -1){
            snackbar.duration(duration);
        }
        else{
            snackbar.duration(durationLong);
        }

        // Shown on the UI thread so callers can invoke this from any thread.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                SnackbarManager.show(snackbar);
            }
        });
    }

    //상세설명 보기
    public static void ShowDetailPermissionView(Activity activity, String requestPermission, boolean enableChoice, final IPermissionCallback callback){
        ShowDetailPermissionView(activity, new String[]{requestPermission}, enableChoice, callback);
    }
    /**
     * Opens the detail view without asking the system first. It checks the manifest
     * (PERMISSION_NOT_EXIST) and a description (DETAIL_NOT_OPEN), then stores the request and
     * opens the view with isRequestPermission false. When the view closes, the listener reports
     * DETAIL_VIEW_CLOSE for the stored entry.
     */
    public static void ShowDetailPermissionView(Activity activity, String[] requestPermissions, boolean enableChoice, final IPermissionCallback callback) {
        RuntimePermissions[] requestRuntimePermissionList = new RuntimePermissions[requestPermissions.length];
        for(int i = 0; i < requestRuntimePermissionList.length; ++i){
            requestRuntimePermissionList[i] = RuntimePermissions.getRuntimePermissions(requestPermissions[i]);
        }

        RequestPermission permission = new RequestPermission(activity, requestRuntimePermissionList, callback);
        JoyplePermissionException.JoyplePermissionExceptionType exception = null;
        if(!permission.isExist()){
            exception = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;
            if(callback != null){
                callback.callback(PermissionStatus.PERMISSION_NOT_EXIST, requestRuntimePermissionList,
                        JoyplePermissionException.getExceptionTemplate(exception));
            }
            return;
        }

        if(!permission.getExistDesc()){
            exception = JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC;
            JoypleLogger.d(TAG + "DetailView not open" + exception.getErrorMessage());

            if(callback != null){
                callback.callback(PermissionStatus.DETAIL_NOT_OPEN, requestRuntimePermissionList,
                        JoyplePermissionException.getExceptionTemplate(exception));
            }
            return;
        }

        requestPermissionList.put(permission.getRequestCode(), permission);
        Bundle permissionExtras = new Bundle();
        permissionExtras.putInt(PERMISSION_REQUEST_KEY, permission.getRequestCode());
        permissionExtras.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoice);
        permissionExtras.putStringArray(PERMISSIONS_NAME_KEY, permission.getRequestPermissionWithStr());
        // Marks that the detail view came before any system dialog; OnRequestPermissionsResult
        // reads it and then clears it.
        preShowDetailView = true;
        ShowDetailPermissionView(activity, false, permissionExtras);
    }

    /**
     * Must be called from the host activity's onRequestPermissionsResult; codes not in the map are
     * ignored. Granted reports USER_ALLOWED. A denial after the detail view opens app settings
     * when PermissionUtils.isPermissionCheck agrees. Otherwise, with auto-open and a description,
     * it opens the detail view, or else it reports USER_DENIED or USER_DENIED_DONT_ASK.
     */
    public static void OnRequestPermissionsResult(final Activity activity, int requestCode, final String[] permissions, int[] grantResults){
        if(requestPermissionList.containsKey(requestCode)) {
            final RequestPermission permission = requestPermissionList.get(requestCode);
            // RequestPermission combines the per-permission arrays into the single grant result
            // checked next.
            permission.setRequestResult(permissions, grantResults);
            if(permission.getGrantResult() == PackageManager.PERMISSION_GRANTED){
                if(permission.getCallback() != null){
                    permission.getCallback().callback(PermissionStatus.USER_ALLOWED, permission.getRequestPermissions(), null);
                }
                requestPermissionList.remove(requestCode);
                return;
            }

            if(preShowDetailView
                    && PermissionUtils.isPermissionCheck(activity, permission.getDontShowPermissionNames())
                    ) {
                //안드로이드 권한 이후 다시 보지 않기 클릭시
                preShowDetailView = false;
                // The settings listener runs later and reads this static field to find the entry
                // again.
                settingRequestCode = requestCode;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_SETTING_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent intent) {
                        // The settings screen returns no grant data, so the outcome is decided by
                        // re-checking all the request's permissions on return.
                        RequestPermission permission = requestPermissionList.get(settingRequestCode);
                        if(permission == null){
                            return;
                        }

                        // Removed before the callback, so this request is resolved once even if
                        // the callback starts a new one.
                        requestPermissionList.remove(settingRequestCode);
                        if(permission.getCallback() != null) {
                            if(IsPermissionGranted(activity, permission.getRequestPermissionWithStr())){
                                permission.getCallback().callback(PermissionStatus.USER_ALLOWED, permission.getRequestPermissions(), null);
                            }
                            else{
                                JoyplePermissionException.JoyplePermissionExceptionType exception = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                permission.getCallback().callback(PermissionStatus.USER_DENIED, permission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(exception));
                            }
                        }
                    }
                });
            }
            else{
                // Cleared so that a later denial, without a new ShowDetailPermissionView call,
                // does not take the settings path.
                preShowDetailView = false;
                JoyplePermissionException.JoyplePermissionExceptionType exception;
                if(autoOpenPermissionView && permission.getExistDesc()){
                    Bundle permissionExtras = new Bundle();
                    permissionExtras.putInt(PERMISSION_REQUEST_KEY, permission.getRequestCode());
                    // Uses the enableChoice stored by the latest RequestPermission call, and only
                    // the permissions still needed.
                    permissionExtras.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, _enableChoiceStr);
                    permissionExtras.putStringArray(PERMISSIONS_NAME_KEY, permission.getNeedPermissionsWithStr());
                    permissionExtras.putBoolean(PERMISSION_ENALBE_DONT_SHOW_PERMISSION, permission.isDontShowPermission());
                    // Records the "don't ask again" permission names through PermissionUtils
                    // before the detail view opens.
                    PermissionUtils.saveLocalPermissionCheck(activity, permission.getDontShowPermissionNames());

                    // isRequestPermission true makes the view's result go through the denial and
                    // settings handling instead of DETAIL_VIEW_CLOSE.
                    ShowDetailPermissionView(activity, true, permissionExtras);
                }
                else{
                    // With no detail view to show, the request ends here: it is removed, and the
                    // don't-ask flag picks which denial status is reported.
                    requestPermissionList.remove(requestCode);
                    if(permission.getCallback() != null){
                        exception = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                        if(permission.isDontShowPermission()){
                            permission.getCallback().callback(PermissionStatus.USER_DENIED_DONT_ASK, permission.getRequestPermissions(),
                                    JoyplePermissionException.getExceptionTemplate(exception));
                        }
                        else {
                            permission.getCallback().callback(PermissionStatus.USER_DENIED, permission.getRequestPermissions(),
                                    JoyplePermissionException.getExceptionTemplate(exception));
                        }
                    }
                }
            }
        }
    }




    /**
     * Opens the detail activity at most once at a time and uses only the first bundle. When
     * isRequestPermission is true and a "don't ask" permission is involved, RESULT_FIRST_USER
     * reports USER_DENIED_DONT_ASK; any other result code opens app settings and re-checks on
     * return. Without "don't ask" it reports USER_DENIED, and for a pure detail view it reports
     * DETAIL_VIEW_CLOSE.
     */
    private static void ShowDetailPermissionView(final Activity activity, final boolean isRequestPermission, Bundle... bundles){
        synchronized(LOCK){
            if(permissionFlag){
                return;
            }
            permissionFlag = true;
        }

        try {
            Intent intent = new Intent(activity, Class.forName(PERMISSION_ACTIVITY));
            // The varargs array may be empty, in which case the activity starts with no extras and
            // its result carries no key to match.
            if(bundles != null) {
                if (bundles.length != 0)
                    intent.putExtras(bundles[0]);
            }
            ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Cleared on every result, even one without data.
                    permissionFlag = false;

                    if(data == null){
                        return;
                    }

                    if(data.getExtras() == null){
                        return;
                    }

                    int key = data.getExtras().getInt(PERMISSION_REQUEST_KEY, -1);
                    if(requestPermissionList.containsKey(key)){

                        final RequestPermission permission = requestPermissionList.get(key);
                        if(permission == null){
                            return;
                        }

                        if(permission.getCallback() != null){
                            if(isRequestPermission) {
                                if(permission.isDontShowPermission()){
                                    // Saved so the nested settings listener below can find this
                                    // entry after the user returns.
                                    settingRequestCode = key;
                                    preShowDetailView = false;
                                    if(resultCode == Activity.RESULT_FIRST_USER){
                                        //취소 선택시
                                        requestPermissionList.remove(key);
                                        JoyplePermissionException.JoyplePermissionExceptionType exception = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                        permission.getCallback().callback(PermissionStatus.USER_DENIED_DONT_ASK, permission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(exception));
                                    }
                                    else{
                                        //설정하러 가기 선택시
                                        PermissionUtils.saveLocalPermissionCheck(activity, permission.getDontShowPermissionNames());

                                        // Opens this app's system settings page by package URI,
                                        // where the user can grant permissions that can no longer
                                        // be requested by dialog.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                        ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_SETTING_REQUEST_CODE, intent, new ActivityResultHelper.ActivityResultListener() {
                                            @Override
                                            public void onActivityResult(int resultCode, Intent intent) {
                                                // Reads the static key at return time; the entry is
                                                // removed before reporting, so it resolves only
                                                // once.
                                                RequestPermission permission = requestPermissionList.get(settingRequestCode);
                                                if(permission == null){
                                                    return;
                                                }
                                                requestPermissionList.remove(settingRequestCode);
                                                if(permission.getCallback() != null) {
                                                    if(IsPermissionGranted(activity, permission.getRequestPermissionWithStr())){
                                                        permission.getCallback().callback(PermissionStatus.USER_ALLOWED, permission.getRequestPermissions(), null);
                                                    }
                                                    else{
                                                        JoyplePermissionException.JoyplePermissionExceptionType exception = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                                        // On this path a permission still denied after
                                                        // settings is reported as USER_DENIED_DONT_ASK,
                                                        // whereas the settings path in
                                                        // OnRequestPermissionsResult reports USER_DENIED.
                                                        permission.getCallback().callback(PermissionStatus.USER_DENIED_DONT_ASK, permission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(exception));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                else{
                                    // Without a "don't ask" permission, the user's choice in the
                                    // detail view ends the request as a plain denial.
                                    requestPermissionList.remove(key);
                                    JoyplePermissionException.JoyplePermissionExceptionType exception = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                    permission.getCallback().callback(PermissionStatus.USER_DENIED, permission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(exception));
                                }

                            }
                            else{
                                // Not part of a system request, so closing the view is reported as
                                // DETAIL_VIEW_CLOSE and the entry is dropped.
                                requestPermissionList.remove(key);
                                permission.getCallback().callback(PermissionStatus.DETAIL_VIEW_CLOSE, permission.getRequestPermissions(), null);
                            }
                        }
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last dot, e.g. "android.permission.CAMERA" becomes "CAMERA". A
     * name without a dot gives lastIndexOf -1 and so is returned whole.
     */
    private static String GetPermissionName(String requestPermission){
        return requestPermission.substring(requestPermission.lastIndexOf(".") + 1, requestPermission.length());
    }
}
