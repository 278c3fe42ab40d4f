package com.galvano.android.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ObjectUtils;

public class DeviceUtils {
    private static final int BAD_DEVICE_ID_LENGTH = 1;

    private static final String BAD_DEVICE_ID_PATTERN = "000000000000000";

    private static final String MDN_KEY = "addr_mdn";

    private static final String FRIENDS_NAME_KEY = "addr_name";

    private static final String EMPTY_PHONE_NUMBER = "-1";

    private static final String EMPTY_DEVICE_ID = "-1";

    @SuppressLint("SdCardPath")
    static final String[] ROOTING_PATHS = { "/system/bin/su", "/system/xbin/su",
            "/system/app/SuperUser.apk", "/data/data/com.noshufou.android.su" };

    private static String ROOTING_ROOT_PATH;

    private final String TAG = "[DeviceUtils]";

    public void setDeviceInfo(Context context) {
        TelephonyManager telephonyManager;
        String deviceId = null;
        try {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        deviceId = (telephonyManager.getDeviceId() == null) ? EMPTY_DEVICE_ID
                : telephonyManager.getDeviceId();

        String operatorName = telephonyManager.getNetworkOperatorName();

        String networkIsoCountry = telephonyManager.getNetworkCountryIso();

        String languageCode = context.getResources().getConfiguration().locale
                .getLanguage();
        if (languageCode.equals("zh")) {
            Locale.getDefault().toString();
        }

        String reserved = null;
        String hwAddress = null;

        if (!isDeviceId(deviceId)) {
            reserved = getDeviceSerialNumber();
            deviceId = Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID)
                    + ((reserved == null) ? "" : reserved);
        }

        if (!isDeviceId(deviceId)) {
            try {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                hwAddress = wifiInfo.getMacAddress();

            } catch (Exception e) {
                JoypleLogger.e(e, "%s", e.getMessage());
            }
        }

        setContactsInfo(context.getContentResolver());
    }

    private static final class DeviceUtilsHolder {
        public static final DeviceUtils instance = new DeviceUtils();
    }

    private DeviceUtils() {
    }

    public static DeviceUtils getInstance() {
        ROOTING_ROOT_PATH = Environment.getExternalStorageDirectory() + "";
        return DeviceUtilsHolder.instance;
    }

    private String getMcc(Context context) {
        String countryId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();
            if (networkOperator != null) {
                countryId = networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
        }
        return countryId;
    }

    public String getLocalIpAddress() {
        String LocalIP = "N/A";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (LocalIP.equals("N/A")) {
                            if (inetAddress instanceof Inet4Address) {
                                LocalIP = inetAddress.getHostAddress()
                                        .toString();
                            }
                        } else {
                            if (intf.getName().startsWith("eth")) {
                                LocalIP = inetAddress.getHostAddress()
                                        .toString();
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return LocalIP;
    }

    private String getDeviceSerialNumber() {
        try {
            return (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean isDeviceId(String deviceId) {
        boolean result = false;

        result = !ObjectUtils.isEmpty(deviceId)
                && deviceId.length() > BAD_DEVICE_ID_LENGTH
                && !deviceId.equals(BAD_DEVICE_ID_PATTERN)
                && !deviceId.equals(EMPTY_DEVICE_ID);

        return result;
    }

    private void setContactsInfo(ContentResolver resolver) {
        JSONArray addressBook = new JSONArray();

        Cursor mobileListCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.DATA1,
                        ContactsContract.CommonDataKinds.Phone.DATA2, },
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        + " COLLATE LOCALIZED ASC");

        if (mobileListCursor != null) {
            if (mobileListCursor.moveToFirst()) {
                do {
                    String number = null;
                    if (null == mobileListCursor.getString(1)) {
                        number = null;
                    } else {
                        number = mobileListCursor.getString(1).replaceAll("-",
                                "");
                    }

                    if (!isPhoneNumber(number))
                        number = null;

                    String name = mobileListCursor.getString(2);

                    if (number != null) {
                        JSONObject jsoFriendsInfo = new JSONObject();
                        try {
                            jsoFriendsInfo.put(MDN_KEY, number);
                            jsoFriendsInfo.put(FRIENDS_NAME_KEY, name);
                        } catch (JSONException e) {
                            JoypleLogger.e(e, "[DeviceUtils]%s", e.toString());
                        }
                        addressBook.put(jsoFriendsInfo);
                    }
                } while (mobileListCursor.moveToNext());
            }
            mobileListCursor.close();
        }
    }

    private boolean isRooted() {
        boolean bResult = true;
        try {
            Runtime.getRuntime().exec("su");
        } catch (Exception e) {
            bResult = false;
        }
        if (bResult == false) {
            bResult = checkRootingFiles(ROOTING_PATHS);
        }
        return bResult;
    }

    private boolean checkRootingFiles(String[] paths) {
        boolean bResult = false;
        for (String path : paths) {
            File f = new File(ROOTING_ROOT_PATH + path);
            if (f == null)
                continue;
            boolean fileExists = f.exists();
            boolean isFile = f.isFile();
            if (fileExists && isFile) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }

    private boolean isPhoneNumber(String phoneNumber) {
        if (phoneNumber == null)
            return false;
        return Pattern.matches("^01(?:0|1|[6-9])(\\d{7}|\\d{8})", phoneNumber);
    }
}
