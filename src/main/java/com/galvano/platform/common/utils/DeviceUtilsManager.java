package com.galvano.platform.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvano.android.utils.DeviceUtils;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtilsManager {
    private static final String TAG = JoypleUtil.GetClassTagName(DeviceUtilsManager.class);

    public static final String DEVICE_MODEL = Build.MODEL;

    private static final String JOYPLE_DEVICE_ID_KEY = "joyple_device_id";
    // 여러 기기에서 같은 값이 나오는 잘못된 ANDROID_ID
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";
    private static final String[] ROOTING_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/system/app/SuperUser.apk", "/data/data/com.noshufou.android.su"};

    private Context mContext;
    private String mTestMcc = "";
    private String mUnityVersion = "";

    private static final class DeviceUtilsManagerHolder {
        public static final DeviceUtilsManager instance = new DeviceUtilsManager();
    }

    public static DeviceUtilsManager GetInstance() {
        return DeviceUtilsManagerHolder.instance;
    }

    private DeviceUtilsManager() {
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 통신사의 MCC. 테스트 MCC 가 설정되어 있으면 그 값을 쓴다.
     */
    public static String getMcc(Context context) {
        String testMcc = GetInstance().mTestMcc;
        if (!ObjectUtils.isEmpty(testMcc)) {
            return testMcc;
        }

        String networkOperator = getNetworkOperator(context);
        return networkOperator.length() >= 3 ? networkOperator.substring(0, 3) : "";
    }

    public String getMcc() {
        return getMcc(mContext);
    }

    /**
     * 통신사의 MNC.
     */
    public static String getMnc(Context context) {
        String networkOperator = getNetworkOperator(context);
        return networkOperator.length() > 3 ? networkOperator.substring(3) : "";
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        String carrier = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        return carrier == null ? "" : carrier;
    }

    /**
     * 기기 언어를 조이플 언어 코드로. 중국어 번체(대만, 홍콩, 마카오)는 "zt".
     */
    public static String getDeviceLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();

        if (language.equals("zh")) {
            String country = locale.getCountry();
            if ("Hant".equals(locale.getScript()) || country.equals("TW") || country.equals("HK") || country.equals("MO")) {
                return "zt";
            }
        } else if (language.equals("in")) {
            return "id";
        }

        return language;
    }

    /**
     * 조이플 기기 ID (jdid). ANDROID_ID 를 쓰고, 쓸 수 없으면 만들어 저장해 둔 ID 를 쓴다.
     */
    public static String getJoypleDeviceId(Context context) {
        if (context == null) {
            return "";
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!ObjectUtils.isEmpty(androidId) && !androidId.equals(BAD_ANDROID_ID)) {
            return androidId;
        }

        SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String deviceId = prefs.getString(JOYPLE_DEVICE_ID_KEY, "");
        if (ObjectUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(JOYPLE_DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    public String getJoypleDeviceId() {
        return getJoypleDeviceId(mContext);
    }

    public String getDeviceId() {
        return getJoypleDeviceId(mContext);
    }

    /**
     * 모든 요청의 Device-Info 헤더 값 (JSON).
     */
    public String getEntireDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("os", "android");
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("model", DEVICE_MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("unity_version", mUnityVersion);
            if (mContext != null) {
                deviceInfo.put("jdid", getJoypleDeviceId());
                deviceInfo.put("mcc", getMcc());
                deviceInfo.put("language", getDeviceLanguage(mContext));
                deviceInfo.put("package_name", mContext.getPackageName());
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                deviceInfo.put("app_version", packageInfo.versionName);
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + "getEntireDeviceInfo : %s", e.getMessage());
        }
        return deviceInfo.toString();
    }

    public String getLocalIpAddress() {
        return DeviceUtils.getInstance().getLocalIpAddress();
    }

    /**
     * 기기 국가 코드. ex) "KR"
     */
    public String getLocale() {
        return Locale.getDefault().getCountry();
    }

    public boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }

        for (String path : ROOTING_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public void setTestMcc(String mcc) {
        mTestMcc = mcc == null ? "" : mcc;
    }

    public void setUnityVersion(String unityVersion) {
        mUnityVersion = unityVersion == null ? "" : unityVersion;
    }

    /**
     * AndroidManifest.xml 에 선언된 권한인지 확인한다.
     */
    public static boolean isExistPermission(Activity activity, String permissionName) {
        return getRequestedPermissions(activity).contains(permissionName);
    }

    /**
     * 모든 권한이 AndroidManifest.xml 에 선언되어 있는지 확인한다.
     */
    public static boolean isValidPermissions(Context context, List<String> permissions) {
        List<String> requestedPermissions = getRequestedPermissions(context);
        for (String permission : permissions) {
            if (!requestedPermissions.contains(permission)) {
                JoypleLogger.d(TAG + "permission not declared : %s", permission);
                return false;
            }
        }
        return true;
    }

    private static List<String> getRequestedPermissions(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                return Arrays.asList(packageInfo.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            JoypleLogger.d(TAG + "getRequestedPermissions : %s", e.getMessage());
        }
        return Arrays.asList();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        String networkOperator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
        return networkOperator == null ? "" : networkOperator;
    }
}
