package com.galvano.platform.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.ActivityResultHelper.ActivityResultListener;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.snackbar.Snackbar;
import com.galvano.platform.common.permission.snackbar.SnackbarManager;
import com.galvano.platform.common.permission.snackbar.enums.SnackbarType;
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener;
import com.galvano.platform.common.permission.snackbar.listeners.EventListener;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

public class JoyplePermissionHelper {

    private static String TAG = JoypleUtil.GetClassTagName(JoyplePermissionHelper.class);

    private static final String PERMISSION_REQUEST_KEY = "permission_request_key";
    private static final String PERMISSION_ENABLE_CHOICE_KEY = "permission_enable_choice";
    private static final String PERMISSION_PREFIX = "android.permission.";

    public static final String PERMISSION_ENALBE_DONT_SHOW_PERMISSION = "is_dont_show_permission";

    private static final int UI_PERMISSION_REQUEST_CODE = 25001;
    private static final int UI_PERMISSION_SETTING_REQUEST_CODE = 25002;

    private static Map<Integer, RequestPermission> requestPermissionList
            = new HashMap<Integer, RequestPermission>();
    private static final Object LOCK = new Object();
    private static boolean permissionFlag = false;
    private static boolean autoOpenPermissionView = true;
    private static boolean snackBarDetailClick = false;
    private static boolean preShowDetailView = false;

    private static boolean lastEnableChoice = false;
    private static final String PERMISSIONS_NAME_KEY = "permissions_name_key";
    private static final String PERMISSION_ACTIVITY = "com.galvano.platform.common.permission.ui.PermissionActivity";
    private static int settingRequestCode = -1;

    public static void SetAutoOpenPermissionView(boolean enable) {
        autoOpenPermissionView = enable;
    }

    public static boolean IsAutoOpenPermissionView() {
        return autoOpenPermissionView;
    }

    /**
     * @param context 현재 Context 객체
     * @param permissionName <b><i>Permission</i></b> android.Manifest
     */
    public static boolean IsPermissionGranted(Context context, String permissionName){
        permissionName = PERMISSION_PREFIX + GetPermissionName(permissionName);

        int checkPermission = ContextCompat.checkSelfPermission(context, permissionName);

        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean IsPermissionGranted(Context context, String[] permissionsName){

        int checkPermission = 0;
        String permissionName = null;

        for(int i=0;i<permissionsName.length;i++){
            permissionName = PERMISSION_PREFIX + GetPermissionName(permissionsName[i]);

            checkPermission = ContextCompat.checkSelfPermission(context, permissionName);

            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param context 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @return 권한 체크  (Permission 설정없으면 false, 설정있으면 true)
     */
    private static boolean IsExistPermission(Context context, String permissionName){

        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] appPerms = appInfo.requestedPermissions;

            for (String perm : appPerms) {
                if(perm.compareTo(permissionName) == 0){
                        return true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     */
    public static boolean ShouldShowRequestPermissionRationale(Activity activity, String permissionName) {

        permissionName = PERMISSION_PREFIX + GetPermissionName(permissionName);

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
    }

    /**
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param callback Permission 결과에 따른 콜백
     */
    public static void RequestPermission(Activity activity, String permissionName, IPermissionCallback callback) {
        String[] permisssions = new String[1];
        permisssions[0] = permissionName;
        RequestPermission(activity, permisssions, false, callback);
    }

    /**
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param callback Permission 결과에 따른 콜백
     */
    public static void RequestPermission(Activity activity, String permissionName, boolean enableChoice, IPermissionCallback callback) {
        String[] permisssions = new String[1];
        permisssions[0] = permissionName;
        RequestPermission(activity, permisssions, enableChoice, callback);
    }

    /**
     * @param activity 현재 Activity 객체
     * @param permissionsName android.Manifest 이름
     * @param callback Permission 결과에 따른 콜백
     */
    public static void RequestPermission(Activity activity, String[] permissionsName, IPermissionCallback callback) {
        RequestPermission(activity, permissionsName, false, callback);
    }

    /**
     * @param activity 현재 Activity 객체
     * @param permissionsName android.Manifest 이름
     * @param callback Permission 결과에 따른 콜백
     */
    public static void RequestPermission(Activity activity, String[] permissionsName, boolean enableChoice, IPermissionCallback callback) {

        if(callback == null){
            JoypleLogger.d(TAG + "permission callback is null");
        }

        if(permissionsName == null){
            JoypleLogger.d(TAG + "String permissions is null");
            return;
        }

        RuntimePermissions[] permissions = new RuntimePermissions[permissionsName.length];

        for(int i = 0; i < permissionsName.length; i++){
            permissions[i] = RuntimePermissions.getRuntimePermissions(permissionsName[i]);
        }

        RequestPermission requestPermission = new RequestPermission(activity, permissions, callback);

        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType;

        if (activity == null) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL;

            if (callback != null)
                callback.callback(PermissionStatus.NOT_OPEND, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return;
        }


        if (!requestPermission.isExist()) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;

            if (callback != null)
                callback.callback(PermissionStatus.PERMISSION_NOT_EXIST, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return;
        }

        if (requestPermission.isAllowed()) {
            if (callback != null)
                callback.callback(PermissionStatus.USER_ALLOWED, permissions, null);
            return;
        }

        JoypleLogger.d(TAG + "RequestPermission : " + requestPermission.toString());

        lastEnableChoice = enableChoice;

        requestPermissionList.put(requestPermission.getRequestCode(), requestPermission);
        ActivityCompat.requestPermissions(activity, requestPermission.getNeedPermissionsWithStr(), requestPermission.getRequestCode());
    }


    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * SnackBar Onscreen Duration은 Short가 된다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param callback Permission Snack의 이벤트 리스너
     * @see PermissionStatus
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     *
     */
    public static void ShowPermissionSnack(Activity activity, String permissionName, IPermissionCallback callback) {
        ShowPermissionSnack(activity, permissionName, false, Snackbar.SnackbarDuration.LENGTH_SHORT, -1, callback);
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * SnackBar Onscreen Duration은 Short가 된다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param callback Permission Snack의 이벤트 리스너
     * @see PermissionStatus
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     *
     */
    public static void ShowPermissionSnack(Activity activity, String permissionName, boolean enableChoice, IPermissionCallback callback) {
        ShowPermissionSnack(activity, permissionName, enableChoice, Snackbar.SnackbarDuration.LENGTH_SHORT, -1, callback);
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param onscreenDuratoin SnackBar 화면에 떠있는 시간
     * @param callback Permission Snack의 이벤트 리스너
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     *
     */
    public static void ShowPermissionSnack(Activity activity, String permissionName, long onscreenDuratoin, IPermissionCallback callback) {
        ShowPermissionSnack(activity, permissionName, false, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, onscreenDuratoin, callback);
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param onscreenDuratoin SnackBar 화면에 떠있는 시간
     * @param callback Permission Snack의 이벤트 리스너
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     *
     */
    public static void ShowPermissionSnack(Activity activity, String permissionName, boolean enableChoice, long onscreenDuratoin, IPermissionCallback callback) {
        ShowPermissionSnack(activity, permissionName, enableChoice, Snackbar.SnackbarDuration.LENGTH_INDEFINITE, onscreenDuratoin, callback);
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param duration SnackBar 화면에 떠있는 시간
     * @param callback Permission Snack의 이벤트 리스너
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     *
     */
    public static void ShowPermissionSnack(Activity activity, String permissionName, Snackbar.SnackbarDuration duration, IPermissionCallback callback) {
        ShowPermissionSnack(activity, permissionName, false, duration, -1, callback);
    }

    /**
     * Permission에 대한 설명이 나오는 SnackBar를 표시한다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param duration SnackBar 화면에 떠있는 시간
     * @param onscreenDuration SnackBar 화면에 떠있는 시간
     * @param permissionCallback Permission Snack의 이벤트 리스너
     *
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     */
    private static void ShowPermissionSnack(Activity activity, String permissionName, boolean enableChoiceStr,
                                           Snackbar.SnackbarDuration duration, long onscreenDuration,
                                           final IPermissionCallback permissionCallback) {

        permissionName = GetPermissionName(permissionName);
        final RuntimePermissions runtimePermission = RuntimePermissions.getRuntimePermissions(permissionName);
        runtimePermission.setPermissionStatus(PermissionStatus.NONE);
        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType;

        if (activity == null) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.ACTIVITY_NULL;

            JoypleLogger.d(TAG + jpExceptionType.getErrorMessage());

            if (permissionCallback != null)
                permissionCallback.callback(PermissionStatus.NOT_OPEND
                        , new RuntimePermissions[]{runtimePermission}
                        , JoyplePermissionException.getExceptionTemplate(jpExceptionType));

            return;
        }

        if (!IsExistPermission(activity, runtimePermission.getPermissionName())) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;

            JoypleLogger.d(TAG + permissionName + " " + jpExceptionType.getErrorMessage());
            runtimePermission.setPermissionStatus(PermissionStatus.PERMISSION_NOT_EXIST);

            if (permissionCallback != null)
                permissionCallback.callback(PermissionStatus.PERMISSION_NOT_EXIST
                        , new RuntimePermissions[]{runtimePermission}
                        , JoyplePermissionException.getExceptionTemplate(jpExceptionType));

            return;
        }

        if (!PermissionUtils.existDescription(runtimePermission.getPermission())) {
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC;
            JoypleLogger.d(TAG + permissionName + " " + jpExceptionType.getErrorMessage());
            if (permissionCallback != null)
                permissionCallback.callback(PermissionStatus.SNACKBAR_NOT_OPEN
                        , new RuntimePermissions[]{runtimePermission}
                        , JoyplePermissionException.getExceptionTemplate(jpExceptionType));

            return;
        }

        if (IsPermissionGranted(activity, permissionName)) {

            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.SNACKBAR_ALREADY_PERMISSION;
            JoyplePermissionException jException = new JoyplePermissionException(jpExceptionType);
            JoypleLogger.d(TAG + permissionName + " " + jException.getErrorMessage());
            if (permissionCallback != null)
                permissionCallback.callback(PermissionStatus.SNACKBAR_NOT_OPEN, new RuntimePermissions[]{runtimePermission}, jException);
            return;
        }

        String contentText = "";
        if (runtimePermission.getPermission() == RuntimePermissions.Permission.WRITE_EXTERNAL_STORAGE
                || runtimePermission.getPermission() == RuntimePermissions.Permission.READ_EXTERNAL_STORAGE) {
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

                    @Override
                    public void onDismissed(Snackbar snackbar) {
                        if (snackBarDetailClick) {
                            snackBarDetailClick = false;
                            return;
                        }

                        if (permissionCallback != null)
                            permissionCallback.callback(PermissionStatus.SNACKBAR_DISMISSED
                                    , new RuntimePermissions[]{runtimePermission}
                                    , null);
                    }
                })
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        JoypleLogger.v(TAG, "snackbar autoOpenPermissionView " + autoOpenPermissionView);
                        snackBarDetailClick = true;
                        RuntimePermissions[] permissions = new RuntimePermissions[]{runtimePermission};

                        if (!autoOpenPermissionView) {
                            if (permissionCallback != null)
                                permissionCallback.callback(PermissionStatus.SNACKBAR_DETAIL, permissions, null);
                            return;
                        }

                        RequestPermission requestPermission = new RequestPermission(activity, permissions, permissionCallback);
                        requestPermissionList.put(requestPermission.getRequestCode(), requestPermission);

                        Bundle bundles = new Bundle();
                        bundles.putInt(PERMISSION_REQUEST_KEY, requestPermission.getRequestCode());
                        bundles.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoiceStr);
                        bundles.putStringArray(PERMISSIONS_NAME_KEY, requestPermission.getRequestPermissionWithStr());

                        synchronized (LOCK) {
                            if (permissionFlag) {
                                return;
                            }

                            permissionFlag = true;
                        }

                        try {
                            Intent intent = new Intent(activity, Class.forName(PERMISSION_ACTIVITY));
                            intent.putExtras(bundles);
                            ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_REQUEST_CODE, intent, new ActivityResultListener() {

                                @Override
                                public void onActivityResult(int requestCode, Intent data) {

                                    permissionFlag = false;

                                    if(data == null) return;
                                    if(data.getExtras() == null) return;

                                    int uiRequestCode = data.getExtras().getInt(PERMISSION_REQUEST_KEY, -1);
                                    RequestPermission mRequestPermission = null;

                                    if (requestPermissionList.containsKey(uiRequestCode)) {
                                        mRequestPermission = requestPermissionList.get(uiRequestCode);
                                        if(mRequestPermission == null)
                                            return;
                                        if (permissionCallback != null)
                                            permissionCallback.callback(PermissionStatus.DETAIL_VIEW_CLOSE, mRequestPermission.getRequestPermissions(), null);
                                    }

                                }
                            });
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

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

        activity.runOnUiThread(showPermissionSnack);
    }

    /**
     * Permission 설명의 Activity를 보여준다.
     * @param activity 현재 Activity 객체
     * @param permissionName android.Manifest 이름
     * @param callback  Permission 설명의 Activity에서 발생하는 이벤트 리스너
     * @see PermissionStatus
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     */
    public static void ShowDetailPermissionView(Activity activity, String permissionName, boolean enableChoice, IPermissionCallback callback) {
        String[] permissions = new String[1];
        permissions[0] = permissionName;
        ShowDetailPermissionView(activity, permissions, enableChoice, callback);
    }

    /**
     * Permission 설명의 Activity를 보여준다.
     * @param activity 현재 Activity 객체
     * @param permissionsName android.Manifest 이름
     * @param callback  Permission 설명의 Activity에서 발생하는 이벤트 리스너
     * @see PermissionStatus
     * @see IPermissionCallback#callback(PermissionStatus, RuntimePermissions[], JoyplePermissionException)
     */
    public static void ShowDetailPermissionView(Activity activity, String[] permissionsName, boolean enableChoice, IPermissionCallback callback) {

        RuntimePermissions[] permissions = new RuntimePermissions[permissionsName.length];

        for(int i = 0; i < permissionsName.length; i++){
            permissions[i] = RuntimePermissions.getRuntimePermissions(permissionsName[i]);
        }

        RequestPermission requestPermission = new RequestPermission(activity, permissions, callback);

        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType;

        if(!requestPermission.isExist()){
            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.PERMISSION_NOT_EXIST;
            if (callback != null)
                callback.callback(PermissionStatus.PERMISSION_NOT_EXIST
                        , permissions
                        , JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return;
        }

        if (!requestPermission.getExistDesc()) {

            jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.NOT_DESC;

            JoypleLogger.d(TAG + "DetailView not open" + jpExceptionType.getErrorMessage());
            if (callback != null)
                callback.callback(PermissionStatus.DETAIL_NOT_OPEN, permissions, JoyplePermissionException.getExceptionTemplate(jpExceptionType));
            return;
        }

        requestPermissionList.put(requestPermission.getRequestCode(), requestPermission);
        Bundle bundles = new Bundle();
        bundles.putInt(PERMISSION_REQUEST_KEY, requestPermission.getRequestCode());
        bundles.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, enableChoice);
        bundles.putStringArray(PERMISSIONS_NAME_KEY, requestPermission.getRequestPermissionWithStr());

        preShowDetailView = true;

        ShowDetailPermissionView(activity, false, bundles);
    }

    public static void ShowApplicationDetailSetting(final Activity activity, final String permission, final IPermissionCallback permissionCallback){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_SETTING_REQUEST_CODE, intent, new ActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, Intent data) {

                RuntimePermissions[] permissions = new RuntimePermissions[1];
                permissions[0] = RuntimePermissions.getRuntimePermissions(permission);
                RequestPermission requestPermission = new RequestPermission(activity, permissions, permissionCallback);

                if(IsPermissionGranted(activity, permission)){
                    permissionCallback.callback(PermissionStatus.USER_ALLOWED, requestPermission.getRequestPermissions(), null);
                }
                else{
                    JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                    permissionCallback.callback(PermissionStatus.USER_DENIED, requestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                }
            }
        });
    }

    /**
     * Activity가 호출하는 Activity.onRequestPermissionResult 메소드를 Override하고 해당 기능을 호출
     * @param activity 현재 Activity 객체
     * @param requestCode Permission콜백의 RequestCode
     * @param permissions Permission의 스트링 목록
     * @param grantResults Permission 결과값
     * @see PermissionStatus
     */
    public static void OnRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {

        if (requestPermissionList.containsKey(requestCode)) {
            RequestPermission requestPermission = requestPermissionList.get(requestCode);
            requestPermission.setRequestResult(permissions, grantResults);


            if (requestPermission.getGrantResult() == PackageManager.PERMISSION_GRANTED) {

                if (requestPermission.getCallback() != null)
                    requestPermission.getCallback().callback(PermissionStatus.USER_ALLOWED, requestPermission.getRequestPermissions(), null);

                requestPermissionList.remove(requestCode);

            } else {
                if(preShowDetailView){

                    if(PermissionUtils.isPermissionCheck(activity, requestPermission.getDontShowPermissionNames())) {

                        preShowDetailView = false;
                        settingRequestCode = requestCode;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_SETTING_REQUEST_CODE, intent, new ActivityResultListener() {

                            @Override
                            public void onActivityResult(int requestCode, Intent data) {
                                RequestPermission requestPermission = requestPermissionList.get(settingRequestCode);

                                if (requestPermission == null)
                                    return;

                                requestPermissionList.remove(settingRequestCode);

                                if (requestPermission.getCallback() != null) {
                                    RuntimePermissions mPermission = requestPermission.getRequestPermissions()[0];
                                    if (IsPermissionGranted(activity, mPermission.getSimplePermissionName())) {
                                        requestPermission.getCallback().callback(PermissionStatus.USER_ALLOWED, requestPermission.getRequestPermissions(), null);
                                    } else {
                                        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                        requestPermission.getCallback().callback(PermissionStatus.USER_DENIED, requestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                                    }
                                }

                            }
                        });

                        return;
                    }
                }

                preShowDetailView = false;

                if (autoOpenPermissionView && requestPermission.getExistDesc()) {
                    Bundle bundles = new Bundle();
                    bundles.putInt(PERMISSION_REQUEST_KEY, requestPermission.getRequestCode());
                    bundles.putBoolean(PERMISSION_ENABLE_CHOICE_KEY, lastEnableChoice);
                    bundles.putStringArray(PERMISSIONS_NAME_KEY, requestPermission.getNeedPermissionsWithStr());
                    bundles.putBoolean(PERMISSION_ENALBE_DONT_SHOW_PERMISSION, requestPermission.isDontShowPermission());

                    PermissionUtils.saveLocalPermissionCheck(activity, requestPermission.getDontShowPermissionNames());
                    ShowDetailPermissionView(activity, true, bundles);

                } else {
                    requestPermissionList.remove(requestCode);
                    if (requestPermission.getCallback() != null) {
                        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;

                        if (requestPermission.isDontShowPermission()) {
                            requestPermission.getCallback().callback(PermissionStatus.USER_DENIED_DONT_ASK, requestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                        } else {
                            requestPermission.getCallback().callback(PermissionStatus.USER_DENIED, requestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                        }
                    }
                }


            }
        }
    }

    private static String GetPermissionName(String fullPermissionName){

        int lastIndex = fullPermissionName.lastIndexOf(".");

        return fullPermissionName.substring(lastIndex + 1, fullPermissionName.length());
    }

    private static void ShowDetailPermissionView(Activity activity, boolean isRequestPermission, Bundle... imfo) {

        synchronized (LOCK) {
            if (permissionFlag) {
                return;
            }

            permissionFlag = true;
        }

        try {
            Intent intent = new Intent(activity, Class.forName(PERMISSION_ACTIVITY));
            if(imfo != null && imfo.length != 0){
                intent.putExtras(imfo[0]);
            }

            ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_REQUEST_CODE, intent, new ActivityResultListener() {

                @Override
                public void onActivityResult(int requestCode, Intent data) {

                    permissionFlag = false;

                    if(data == null) return;
                    if(data.getExtras() == null) return;

                    int uiRequestCode = data.getExtras().getInt(PERMISSION_REQUEST_KEY, -1);
                    int resultCode = requestCode;
                    RequestPermission mRequestPermission = null;

                    if (requestPermissionList.containsKey(uiRequestCode)) {
                        mRequestPermission = requestPermissionList.get(uiRequestCode);
                        if(mRequestPermission == null)
                            return;
                        if (mRequestPermission.getCallback() != null) {
                            if(isRequestPermission){
                                if(mRequestPermission.isDontShowPermission()) {
                                    settingRequestCode = uiRequestCode;
                                    preShowDetailView = false;

                                    // result 1: report the denial without opening the app settings
                                    if(resultCode == 1){
                                        requestPermissionList.remove(uiRequestCode);
                                        JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                        mRequestPermission.getCallback().callback(PermissionStatus.USER_DENIED_DONT_ASK, mRequestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                                        return;
                                    }

                                    PermissionUtils.saveLocalPermissionCheck(activity, mRequestPermission.getDontShowPermissionNames());
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                    ActivityResultHelper.startActivityForResult(activity, UI_PERMISSION_SETTING_REQUEST_CODE, intent, new ActivityResultListener() {

                                        @Override
                                        public void onActivityResult(int requestCode, Intent data) {
                                            RequestPermission requestPermission = requestPermissionList.get(settingRequestCode);

                                            if (requestPermission == null)
                                                return;

                                            requestPermissionList.remove(settingRequestCode);

                                            if (requestPermission.getCallback() != null) {
                                                RuntimePermissions mPermission = requestPermission.getRequestPermissions()[0];
                                                if (IsPermissionGranted(activity, mPermission.getSimplePermissionName())) {
                                                    requestPermission.getCallback().callback(PermissionStatus.USER_ALLOWED, requestPermission.getRequestPermissions(), null);
                                                } else {
                                                    JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                                    requestPermission.getCallback().callback(PermissionStatus.USER_DENIED_DONT_ASK, requestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    requestPermissionList.remove(uiRequestCode);
                                    JoyplePermissionException.JoyplePermissionExceptionType jpExceptionType = JoyplePermissionException.JoyplePermissionExceptionType.USER_DENIED;
                                    mRequestPermission.getCallback().callback(PermissionStatus.USER_DENIED, mRequestPermission.getRequestPermissions(), JoyplePermissionException.getExceptionTemplate(jpExceptionType));
                                }
                            } else{
                                requestPermissionList.remove(uiRequestCode);
                                mRequestPermission.getCallback().callback(PermissionStatus.DETAIL_VIEW_CLOSE, mRequestPermission.getRequestPermissions(), null);
                            }

                        }
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
