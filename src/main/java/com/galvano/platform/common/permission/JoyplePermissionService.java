/*
 * Checks, requests and explains Android runtime permissions for a process-wide singleton, and
 * reports each outcome as a JoyplePermissionInfo that carries the permission name and a
 * PermissionStatus. A request runs on a proxy activity. A denial can open the explanation screen
 * PermissionActivity, and from there the app's system settings page; when that page returns, the
 * grant is checked again. A snackbar offers a short explanation, and its detail action opens the
 * same screen. Every result passes through toPermissionCallback, and the permissionFlag guard
 * allows only one explanation screen to be open at a time across all callers.
 */
package com.galvano.platform.common.permission;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.ActivityResultHelper.ActivityResultListener;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.snackbar.Snackbar;
import com.galvano.platform.common.permission.snackbar.SnackbarManager;
import com.galvano.platform.common.permission.snackbar.enums.SnackbarType;
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener;
import com.galvano.platform.common.permission.snackbar.listeners.EventListener;
import com.galvano.platform.common.permission.ui.PermissionActivity;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

/**
 * Singleton whose instance fields are shared UI state for every caller: autoOpenPermissionView,
 * the snackbar click flag and the open-screen guard all live here.
 */
public class JoyplePermissionService {

    /**
     * Prefixed directly to every log message this class writes.
     */
    private static String TAG = JoypleUtil.GetClassTagName(JoyplePermissionService.class);

    /**
     * Every bundle built in this class puts false under this key.
     */
    private static final String PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice";
    /**
     * Re-added to the short name, so callers may pass either "CAMERA" or
     * "android.permission.CAMERA" and get the same full name.
     */
    private static final String PERMISSION_PREFIX = "android.permission.";
    private static final String SCHEDULE_EXACT_ALARM_PERMISSION = "android.permission.SCHEDULE_EXACT_ALARM";

    /**
     * Bundle flag for the detail screen. From a denied request it carries the don't-ask-again
     * state. From showDetailPermissionView it carries showSettingView.
     */
    public static final String PERMISSION_ENALBE_DONT_SHOW_PERMISSION = "is_dont_show_permission";

    /**
     * The three request codes differ, so each activity result reaches its own listener in
     * ActivityResultHelper.
     */
    private static final int UI_PERMISSION_REQUEST_CODE = 25001;
    private static final int UI_PERMISSION_SETTING_REQUEST_CODE = 25002;
    private static final int UI_ALARM_SETTING_REQUEST_CODE = 25003;

    /**
     * Guards the check-then-set of permissionFlag, so two callers cannot both pass the open-screen
     * test.
     */
    private final Object LOCK = new Object();
    /**
     * True while PermissionActivity is open. It is cleared when that activity returns a result or
     * when its class cannot be loaded.
     */
    private boolean permissionFlag = false;
    /**
     * Defaults to true. When false, a denied request and a snackbar detail click report back
     * without opening the detail screen, unless the call passed isForceCall.
     */
    private boolean autoOpenPermissionView = true;
    /**
     * Set by a snackbar action click, so the dismissal that follows does not also report
     * SNACKBAR_DISMISSED. It is a single field shared by all snackbars.
     */
    private boolean snackBarDetailClick = false;

    private static final String PERMISSIONS_NAME_KEY = "permissions_name_key";
    /**
     * Loaded by name through Class.forName when the detail screen is opened.
     */
    private static final String PERMISSION_ACTIVITY = "com.galvano.platform.common.permission.ui.PermissionActivity";

    /**
     * Receives the result code PermissionActivity returns when it closes.
     */
    private interface DetailViewListener {
        void onClosed(int resultCode);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first GetInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static final class JoyplePermissionServiceHolder {
        static final JoyplePermissionService INSTANCE = new JoyplePermissionService();
    }

    public static JoyplePermissionService GetInstance() {
        return JoyplePermissionServiceHolder.INSTANCE;
    }

    private JoyplePermissionService() {
    }

    /**
     * Affects only later denials and snackbar clicks; a flow already in progress reads the field
     * when its result arrives.
     */
    public void setAutoOpenPermissionView(boolean enable) {
        autoOpenPermissionView = enable;
    }

    public boolean getAutoOpenPermissionView() {
        return autoOpenPermissionView;
    }

    /**
     * @param context 현재 Context 객체
     * @param permissionName <b><i>Permission</i></b> android.Manifest
     */
    public boolean isPermissionGranted(Context context, String permissionName){
        // Example: "android.permission.CAMERA" becomes "CAMERA", then "android.permission.CAMERA"
        // again; a plain "CAMERA" gives the same full name.
        permissionName = PERMISSION_PREFIX + GetPermissionName(permissionName);

        // ContextCompat compares against PERMISSION_GRANTED, so any other value, including
        // PERMISSION_DENIED, returns false.
        int checkPermission = ContextCompat.checkSelfPermission(context, permissionName);

        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     */
    public boolean shouldShowRequestPermissionRationale(Activity activity, String permissionName) {

        // Same short-name normalisation as isPermissionGranted.
        permissionName = PERMISSION_PREFIX + GetPermissionName(permissionName);

        // ActivityCompat returns false both before the first request and after a don't-ask-again
        // denial, so false alone does not tell these two cases apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
    }

    /**
     * 권한을 요청한다. 거부되면 autoOpenPermissionView 또는 isForceCall 일 때 권한 설명 화면을 보여주고,
     * 다시 묻지 않기로 거부한 권한은 그 화면에서 앱 설정 화면으로 보낸다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param isForceCall 권한 설정화면 강제호출 여부
     * @param onResult Permission 결과에 따른 콜백
     */
    public void requestPermission(final Activity activity, final String permissionName, final boolean isForceCall, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
        // Each report through this callback also writes the status into the RuntimePermission
        // objects it is given.
        final IPermissionCallback callback = toPermissionCallback(permissionName, onResult);
        final RuntimePermission[] permissions = new RuntimePermission[]{RuntimePermission.getRuntimePermissions(permissionName)};

        // Null means createRequestPermission has already reported NOT_OPEND or
        // PERMISSION_NOT_EXIST, so there is nothing left to do.
        final RequestPermission requestPermission = createRequestPermission(activity, permissions, onResult, callback);
        if (requestPermission == null) {
            return;
        }

        // An already allowed permission is reported at once, with no proxy activity and no system
        // dialog.
        if (requestPermission.isAllowed()) {
            callback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
            return;
        }

        JoypleLogger.d(TAG + "RequestPermission : " + requestPermission.toString());

        // The proxy activity hosts the system dialog, so the grant result arrives in its
        // onRequestPermissionsResult rather than in the caller's activity.
        JoypleProxyActivity.RunJoypleActivity(activity, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
                // Exactly one permission is requested, with the request code that
                // RequestPermission supplies.
                ActivityCompat.requestPermissions(proxyActivity, new String[]{requestPermission.getRequestPermissionWithStr()}, requestPermission.getRequestCode());
            }

            // Not used, because only the permission dialog runs on this proxy.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
                // Passes the caller's activity, not the proxy, so the detail screen and settings
                // page that may follow are launched from the caller.
                handleRequestPermissionsResult(activity, requestPermission, isForceCall, permissionNames, grantResults, callback);
            }
        });
    }

    /**
     * Stores the grant result, reports an allowed result at once, and otherwise chooses between
     * the detail screen and a direct USER_DENIED or USER_DENIED_DONT_ASK report.
     */
    private void handleRequestPermissionsResult(final Activity activity, final RequestPermission requestPermission, boolean isForceCall,
                                                String[] permissionNames, int[] grantResults, final IPermissionCallback callback) {
        // Wraps the same RuntimePermission object the request holds, so the callback's status
        // update reaches it.
        final RuntimePermission[] permissions = new RuntimePermission[]{requestPermission.getRequestPermission()};

        // 요청이 중단되면 결과가 비어 있다 (거부로 처리)
        if (permissionNames.length > 0 && grantResults.length > 0) {
            // Only the first entry is read, because a single permission was requested.
            requestPermission.setRequestResult(permissionNames[0], grantResults[0]);
        }

        if (requestPermission.getRequestPermission().getStatus() == PermissionStatus.USER_ALLOWED) {
            callback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
            return;
        }

        // Every denial path below carries the USER_DENIED exception template, including those that
        // report the USER_DENIED_DONT_ASK status.
        final JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;

        // The detail screen opens only when auto-open or isForceCall is set and the permission has
        // a description; otherwise the denial is reported directly below.
        if ((autoOpenPermissionView || isForceCall) && requestPermission.getExistDesc()) {
            Bundle bundles = new Bundle();
            bundles.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, false);
            bundles.putString(PERMISSIONS_NAME_KEY, requestPermission.getRequestPermissionWithStr());
            bundles.putBoolean(PERMISSION_ENALBE_DONT_SHOW_PERMISSION, requestPermission.isDontShowPermission());

            // If another detail screen is already open, this call returns without running the
            // listener, and this request then gets no callback.
            showDetailPermissionView(activity, bundles, new DetailViewListener() {
                @Override
                public void onClosed(int resultCode) {
                    // For an ordinary denial the screen's result code does not matter: the outcome
                    // is always USER_DENIED.
                    if (!requestPermission.isDontShowPermission()) {
                        callback.callback(PermissionStatus.USER_DENIED, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                        return;
                    }

                    // result 1: report the denial without opening the app settings
                    if (resultCode == PermissionActivity.DETALVIEW_RESULT_CLOSED) {
                        callback.callback(PermissionStatus.USER_DENIED_DONT_ASK, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                        return;
                    }

                    // Any other result sends the user to app settings. On return the outcome is
                    // USER_ALLOWED if the permission is now granted, or else USER_DENIED_DONT_ASK.
                    showApplicationDetailSetting(activity, requestPermission.getRequestPermissionWithStr(), permissions, PermissionStatus.USER_DENIED_DONT_ASK, callback);
                }
            });
            return;
        }

        // Without the detail screen, the status alone tells the caller whether the system will
        // still show the dialog.
        if (requestPermission.isDontShowPermission()) {
            callback.callback(PermissionStatus.USER_DENIED_DONT_ASK, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
        } else {
            callback.callback(PermissionStatus.USER_DENIED, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
        }
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * SnackBar Onscreen Duration은 Short가 된다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param isForceCall 스낵바의 자세히 보기에서 권한 설명 화면 강제호출 여부
     * @param onResult Permission Snack의 이벤트 리스너
     * @see PermissionStatus
     */
    public void showPermissionSnack(Activity activity, String permissionName, boolean isForceCall, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
        // -1 means "use the enum duration", so this overload shows the snackbar for LENGTH_SHORT.
        showPermissionSnack(activity, permissionName, isForceCall, Snackbar.SnackbarDuration.LENGTH_SHORT, -1, onResult);
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param isForceCall 스낵바의 자세히 보기에서 권한 설명 화면 강제호출 여부
     * @param onscreenDuratoin SnackBar 화면에 떠있는 시간
     * @param onResult Permission Snack의 이벤트 리스너
     */
    public void showPermissionSnack(Activity activity, String permissionName, boolean isForceCall, long onscreenDuratoin, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
        // Because onscreenDuration is not -1, the millisecond value replaces LENGTH_INDEFINITE;
        // passing -1 here leaves the snackbar indefinite.
        showPermissionSnack(activity, permissionName, isForceCall, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, onscreenDuratoin, onResult);
    }

    private void showPermissionSnack(final Activity activity, final String fullPermissionName, final boolean isForceCall,
                                     Snackbar.SnackbarDuration duration, long onscreenDuration,
                                     final IJoypleResultCallback<JoyplePermissionInfo> onResult) {

        // Reports use the name exactly as given, while the lookup below uses the short name.
        final IPermissionCallback permissionCallback = toPermissionCallback(fullPermissionName, onResult);
        String permissionName = GetPermissionName(fullPermissionName);
        final RuntimePermission runtimePermission = RuntimePermission.getRuntimePermissions(permissionName);
        // Reset to NONE, so the status reads NONE while the snackbar is up and until an outcome is
        // reported.
        runtimePermission.setStatus(PermissionStatus.NONE);
        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType;

        // Checks run in order: activity, manifest declaration, description, already granted. The
        // first one that fails reports its outcome and no snackbar is built.
        if (activity == null) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL;

            JoypleLogger.d(TAG + jpExceptionType.getErrorMessage());

            permissionCallback.callback(PermissionStatus.NOT_OPEND
                    , new RuntimePermission[]{runtimePermission}
                    , JoyplePermissionException.getExceptionTemplate(jpExceptionType));

            return;
        }

        if (!DeviceUtilsManager.isExistPermission(activity, runtimePermission.getPermissionName())) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;

            JoypleLogger.d(TAG + permissionName + " " + jpExceptionType.getErrorMessage());

            permissionCallback.callback(PermissionStatus.PERMISSION_NOT_EXIST
                    , new RuntimePermission[]{runtimePermission}
                    , JoyplePermissionException.getExceptionTemplate(jpExceptionType));

            return;
        }

        // A permission without a description cannot be explained, so it gets SNACKBAR_NOT_OPEN
        // with NOT_DESC.
        if (!PermissionUtils.ExistDescription(runtimePermission.getPermission())) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC;
            JoypleLogger.d(TAG + permissionName + " " + jpExceptionType.getErrorMessage());
            permissionCallback.callback(PermissionStatus.SNACKBAR_NOT_OPEN
                    , new RuntimePermission[]{runtimePermission}
                    , JoyplePermissionException.getExceptionTemplate(jpExceptionType));

            return;
        }

        // A granted permission also gets SNACKBAR_NOT_OPEN, but with a SNACKBAR_ALREADY_PERMISSION
        // exception, so the caller receives a fail result.
        if (isPermissionGranted(activity, permissionName)) {

            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION;
            JoyplePermissionException jException = new JoyplePermissionException(jpExceptionType);
            JoypleLogger.d(TAG + permissionName + " " + jException.getErrorMessage());
            permissionCallback.callback(PermissionStatus.SNACKBAR_NOT_OPEN, new RuntimePermission[]{runtimePermission}, jException);
            return;
        }

        // Only storage permissions get their own text; every other permission uses the account
        // text.
        String contentText = "";
        if (PermissionUtils.IsStoragePermission(runtimePermission.getPermission())) {
            contentText = LanguageDataAdapter.GetInstance().getLocalizeString("permission_writestore_simple_desc");
        } else {
            contentText = LanguageDataAdapter.GetInstance().getLocalizeString("permission_account_simple_desc");
        }

        final Snackbar snackbar = Snackbar.with(activity)
                .text(contentText)
                .type(SnackbarType.MULTI_LINE)
                .actionLabel(LanguageDataAdapter.GetInstance().getLocalizeString("permission_detail"))
                .actionColor(Color.RED)
                .eventListener(new EventListener() {
                    @Override
                    public void onShow(Snackbar snackbar) {
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }

                    @Override
                    public void onDismiss(Snackbar snackbar) {
                    }

                    // onDismissed also runs after the action was clicked, and the flag check keeps
                    // that from producing a second report.
                    @Override
                    public void onDismissed(Snackbar snackbar) {
                        if (snackBarDetailClick) {
                            // Cleared here, so the next snackbar's dismissal is reported normally.
                            snackBarDetailClick = false;
                            return;
                        }

                        permissionCallback.callback(PermissionStatus.SNACKBAR_DISMISSED
                                , new RuntimePermission[]{runtimePermission}
                                , null);
                    }
                })
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        JoypleLogger.v(TAG + "snackbar autoOpenPermissionView " + autoOpenPermissionView);
                        // Set before any branch, so the dismissal that follows is skipped even
                        // when only SNACKBAR_DETAIL is reported.
                        snackBarDetailClick = true;
                        final RuntimePermission[] permissions = new RuntimePermission[]{runtimePermission};

                        // With neither auto-open nor isForceCall, the caller is told the detail
                        // action was clicked and handles it.
                        if (!autoOpenPermissionView && !isForceCall) {
                            permissionCallback.callback(PermissionStatus.SNACKBAR_DETAIL, permissions, null);
                            return;
                        }

                        Bundle bundles = new Bundle();
                        bundles.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, false);
                        // This bundle leaves out the don't-show flag that the request path sets.
                        bundles.putString(PERMISSIONS_NAME_KEY, runtimePermission.getPermissionName());

                        showDetailPermissionView(activity, bundles, new DetailViewListener() {
                            @Override
                            public void onClosed(int resultCode) {
                                // Any result code from the detail screen is reported as
                                // DETAIL_VIEW_CLOSE.
                                permissionCallback.callback(PermissionStatus.DETAIL_VIEW_CLOSE, permissions, null);
                            }
                        });
                    }
                });

        // Example: the short overload passes -1, so LENGTH_SHORT applies; the long overload with
        // 5000 passes 5000, so 5000 ms applies.
        if (onscreenDuration == -1) {
            snackbar.duration(duration);
        } else {
            snackbar.duration(onscreenDuration);
        }

        Runnable showPermissionSnack = new Runnable() {
            @Override
            public void run() {
                SnackbarManager.show(snackbar);
            }
        };

        // runOnUiThread lets this be called from any thread; on the UI thread the runnable runs at
        // once.
        activity.runOnUiThread(showPermissionSnack);
    }

    /**
     * Permission 설명의 Activity를 보여준다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param showSettingView TRUE : 확인을 누르면 앱 설정화면 전환, FALSE: 전환 안함
     * @param onResult  Permission 설명의 Activity에서 발생하는 이벤트 리스너
     * @see PermissionStatus
     */
    public void showDetailPermissionView(final Activity activity, final String permissionName, final boolean showSettingView, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
        // Reports through this callback carry the permission name as the caller passed it.
        final IPermissionCallback callback = toPermissionCallback(permissionName, onResult);
        final RuntimePermission[] permissions = new RuntimePermission[]{RuntimePermission.getRuntimePermissions(permissionName)};

        // A null result means the failure has already been reported.
        RequestPermission requestPermission = createRequestPermission(activity, permissions, onResult, callback);
        if (requestPermission == null) {
            return;
        }

        // Without a description there is nothing to show, so the outcome is DETAIL_NOT_OPEN with
        // NOT_DESC.
        if (!requestPermission.getExistDesc()) {

            JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC;

            JoypleLogger.d(TAG + "DetailView not open" + jpExceptionType.getErrorMessage());
            callback.callback(PermissionStatus.DETAIL_NOT_OPEN, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return;
        }

        Bundle bundles = new Bundle();
        bundles.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, false);
        bundles.putString(PERMISSIONS_NAME_KEY, requestPermission.getRequestPermissionWithStr());
        // showSettingView travels under the don't-show key.
        bundles.putBoolean(PERMISSION_ENALBE_DONT_SHOW_PERMISSION, showSettingView);

        showDetailPermissionView(activity, bundles, new DetailViewListener() {
            @Override
            public void onClosed(int resultCode) {
                // Only an OK result with showSettingView set leads to settings; a permission still
                // denied after settings is then reported as USER_DENIED.
                if (showSettingView && resultCode == PermissionActivity.DETALVIEW_RESULT_OK) {
                    showApplicationDetailSetting(activity, permissionName, permissions, PermissionStatus.USER_DENIED, callback);
                    return;
                }

                callback.callback(PermissionStatus.DETAIL_VIEW_CLOSE, permissions, null);
            }
        });
    }

    /**
     * 앱 설정 화면을 보여주고, 돌아오면 권한이 허용되었는지 알려준다.
     */
    public void showApplicationDetailSetting(final Activity activity, final String permission, final IJoypleResultCallback<JoyplePermissionInfo> onResult){
        // The public entry builds its own RuntimePermission and uses USER_DENIED as the status for
        // a permission that stays denied.
        RuntimePermission[] permissions = new RuntimePermission[]{RuntimePermission.getRuntimePermissions(permission)};
        showApplicationDetailSetting(activity, permission, permissions, PermissionStatus.USER_DENIED, toPermissionCallback(permission, onResult));
    }

    /**
     * deniedStatus lets each caller choose what a permission still denied after settings is
     * reported as.
     */
    private void showApplicationDetailSetting(final Activity activity, final String permission, final RuntimePermission[] permissions,
                                              final PermissionStatus deniedStatus, final IPermissionCallback permissionCallback){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings action at this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_SETTING_REQUEST_CODE, intent, new ActivityResultListener() {

            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The result code is ignored; the grant is read again, because the settings page
                // returns no grant result.
                if(isPermissionGranted(activity, permission)){
                    permissionCallback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
                }
                else{
                    JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                    permissionCallback.callback(deniedStatus, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                }
            }
        });
    }

    /**
     * 정확한 알람(로컬 푸시) 설정 화면을 보여주고, 돌아오면 허용되었는지 알려준다. (Android 12 미만은 항상 허용)
     */
    public void showAlarmReminderSetting(final Activity activity, IJoypleResultCallback<JoyplePermissionInfo> onResult) {
        // Uses the full exact-alarm permission name, so reports carry that name.
        final IPermissionCallback callback = toPermissionCallback(SCHEDULE_EXACT_ALARM_PERMISSION, onResult);
        final RuntimePermission[] permissions = new RuntimePermission[]{RuntimePermission.getRuntimePermissions(SCHEDULE_EXACT_ALARM_PERMISSION)};

        if (activity == null) {
            callback.callback(PermissionStatus.NOT_OPEND, permissions,
                    JoyplePermissionException.getExceptionTemplate(JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL));
            return;
        }

        final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Below Android 12 the call reports USER_ALLOWED without calling canScheduleExactAlarms,
        // because of the short-circuit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            callback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
            return;
        }

        // Opens the system exact-alarm page for this package.
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts("package", activity.getPackageName(), null));
        ActivityResultHelper.startActivityForResult(activity, UI_ALARM_SETTING_REQUEST_CODE, intent, new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Checked again on return, whatever result code the page gave.
                if (alarmManager.canScheduleExactAlarms()) {
                    callback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
                } else {
                    callback.callback(PermissionStatus.USER_DENIED, permissions,
                            JoyplePermissionException.getExceptionTemplate(JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED));
                }
            }
        });
    }

    /**
     * 요청할 수 있는 권한(Activity 가 있고 AndroidManifest.xml 에 선언된 권한)이면 RequestPermission 을,
     * 아니면 결과를 알리고 null 을 돌려준다.
     */
    private RequestPermission createRequestPermission(Activity activity, RuntimePermission[] permissions,
                                                      IJoypleResultCallback<JoyplePermissionInfo> onResult, IPermissionCallback callback) {
        // Holds whichever failure type is reported below.
        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType;

        if (activity == null) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL;
            callback.callback(PermissionStatus.NOT_OPEND, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return null;
        }

        // Only the first permission is wrapped; every caller passes a one-element array.
        RequestPermission requestPermission = new RequestPermission(activity, permissions[0], onResult);

        // A permission that RequestPermission reports as not existing cannot be requested, so it
        // gets PERMISSION_NOT_EXIST.
        if (!requestPermission.isExist()) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;
            callback.callback(PermissionStatus.PERMISSION_NOT_EXIST, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return null;
        }

        return requestPermission;
    }

    /**
     * 권한 상태와 오류를 JoyplePermissionInfo 결과로 바꿔 전달한다. (오류가 있으면 실패 결과)
     */
    private IPermissionCallback toPermissionCallback(final String permissionName, final IJoypleResultCallback<JoyplePermissionInfo> onResult) {
        return new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus status, RuntimePermission[] permissions, JoyplePermissionException exception) {
                // Statuses are written before the null check, so they update even when no listener
                // was given.
                for (RuntimePermission permission : permissions) {
                    permission.setStatus(status);
                }

                if (onResult == null) {
                    JoypleLogger.d(TAG + "permission callback is null");
                    return;
                }

                JoyplePermissionInfo permissionInfo = new JoyplePermissionInfo(permissionName, status);
                // A report without an exception counts as success; with one, it becomes a fail
                // result.
                if (exception == null) {
                    onResult.onResult(JoypleResult.GetSuccessResult(permissionInfo));
                } else {
                    // An exception without its own code falls back to PERMISSION_ERROR's code.
                    Integer errorCode = exception.getErrorCode();
                    onResult.onResult(JoypleResult.GetFailResult(permissionInfo,
                            errorCode != null ? errorCode : JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_ERROR.getErrorcode(),
                            exception.getErrorMessage()));
                }
            }
        };
    }

    private static String GetPermissionName(String fullPermissionName){

        // Example: "android.permission.CAMERA" has its last dot at index 18, so the substring is
        // "CAMERA". With no dot, lastIndexOf gives -1 and the whole string is kept.
        int lastIndex = fullPermissionName.lastIndexOf(".");

        return fullPermissionName.substring(lastIndex + 1, fullPermissionName.length());
    }

    /**
     * Opens PermissionActivity with the given extras, unless one is already open, and passes its
     * result code to the listener.
     */
    private void showDetailPermissionView(Activity activity, Bundle imfo, final DetailViewListener listener) {

        synchronized (LOCK) {
            // Any caller that finds the flag set returns here, so its listener never runs.
            if (permissionFlag) {
                return;
            }

            permissionFlag = true;
        }

        try {
            Intent intent = new Intent(activity, Class.forName(PERMISSION_ACTIVITY));
            intent.putExtras(imfo);

            ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_REQUEST_CODE, intent, new ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {

                    // Cleared before the listener runs, so a listener can open another detail
                    // screen.
                    permissionFlag = false;

                    listener.onClosed(resultCode);
                }
            });
        } catch (ClassNotFoundException e) {
            // If the activity class cannot be loaded, the flag is reset and the listener never
            // runs, so that flow reports nothing.
            permissionFlag = false;
            e.printStackTrace();
        }
    }
}
