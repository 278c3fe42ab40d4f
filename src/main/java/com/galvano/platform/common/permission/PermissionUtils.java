/*
 * Keeps a persisted set of "don't ask again" permission-check strings in the common
 * SharedPreferences. They are stored under one key as a JSON array of objects, each holding a
 * "permission_check" field. The save, remove and query methods each read and parse the whole array
 * and scan it from the end; save and remove then write the entire array back with a synchronous
 * commit. The single-string overloads wrap their value in a one-element array and delegate to the
 * array versions. The two predicates at the top only classify enum values and never touch storage.
 */
package com.galvano.platform.common.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtils {
    private static final String TAG = "[GalvanoCommonService]";

    /**
     * Preference key whose value is the JSON array text, for example [{"permission_check":"x"}]; a
     * missing key reads as "", which every method treats as no stored entries.
     */
    private static final String LOCAL_SAVE_PERMISSION_CHECK_KEY = "local_save_permission_check";

    /**
     *
     * @param permission
     * @return 런타임 권한 설명 유무 반환
     */
    public static boolean ExistDescription(RuntimePermission.Permission permission) {
        // Only the storage read/write permissions and phone state count as having a description;
        // every other enum value falls through to false.
        if(IsStoragePermission(permission) ||       //외부 저장소 쓰기, 읽기
            permission == RuntimePermission.Permission.READ_PHONE_STATE ) {             //전화
            return true;
        }

        return false;
    }

    /**
     *
     * @param permission
     * @return 저장소 권한 여부 반환
     */
    public static boolean IsStoragePermission(RuntimePermission.Permission permission) {
        // Identity comparison is enough here because enum constants are singletons.
        return permission == RuntimePermission.Permission.WRITE_EXTERNAL_STORAGE
                || permission == RuntimePermission.Permission.READ_EXTERNAL_STORAGE;
    }

    /**
     *
     * @param context
     * @param permissionCheck 저장할 런타임 권한 체크 (다시 묻지 않기로 한 권한)
     */
    public static void SaveDontShowPermission(Context context, String permissionCheck) {
        // Null or empty input is dropped here, so this overload never stores a blank entry.
        if(permissionCheck == null || permissionCheck.length() <= 0) {
            return;
        }

        saveLocalPermissionCheck(context, new String[]{permissionCheck});
    }

    /**
     *
     * @param context
     * @param permissionChecks 저장할 런타임 권한 체크들
     */
    public static void saveLocalPermissionCheck(Context context, String[] permissionChecks) {
        if(permissionChecks == null || permissionChecks.length <= 0) {
            return;
        }

        // Every call re-reads the stored string, so all methods see whatever the last commit
        // wrote.
        SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String permissionCheckRequestJSONStr = prefs.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "");

        try {
            JSONArray permissionCheckRequestJSONArray;
            if(TextUtils.isEmpty(permissionCheckRequestJSONStr)) {
                permissionCheckRequestJSONArray = new JSONArray();
            } else {
                permissionCheckRequestJSONArray = new JSONArray(permissionCheckRequestJSONStr);
            }

            for(String permissionCheck : permissionChecks) {
                // Each incoming string is checked against the array as it grows, so repeats are
                // skipped both against stored entries and within the input; for example, stored
                // ["a"] plus input {"a","b","b"} yields ["a","b"].
                boolean preParsed = false;
                for(int i = permissionCheckRequestJSONArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = permissionCheckRequestJSONArray.optJSONObject(i);

                    // getString throws JSONException when an object lacks "permission_check",
                    // which jumps to the catch so that nothing is written for the whole call.
                    if(jsonObject != null && jsonObject.getString("permission_check").equals(permissionCheck)) {
                        preParsed = true;
                        break;
                    }
                }

                if(!preParsed) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("permission_check", permissionCheck);

                    permissionCheckRequestJSONArray.put(jsonObject);
                }
            }

            //공통 정보 갱신
            SharedPreferences.Editor edit = prefs.edit();

            edit.putString(LOCAL_SAVE_PERMISSION_CHECK_KEY, permissionCheckRequestJSONArray.toString());

            // commit writes synchronously, so an isPermissionCheck call made right after this one
            // already sees the new entries.
            edit.commit();
        } catch (JSONException e) {
            // Reached when the stored text is not a JSON array or an entry is malformed; the
            // preference is left as it was and only a debug line is logged.
            JoypleLogger.d(TAG + " exception: " + e);
        }
    }

    /**
     *
     * @param context
     * @param permissionCheck 제거할 런타임 권한 체크
     */
    public static void removeLocalPermissionCheck(Context context, String permissionCheck) {
        if(permissionCheck == null || permissionCheck.length() <= 0) {
            return;
        }

        removeLocalPermissionCheck(context, new String[]{permissionCheck});
    }

    /**
     *
     * @param context
     * @param permissionChecks 제거할 런타임 권한 체크들
     */
    public static void removeLocalPermissionCheck(Context context, String[] permissionChecks) {
        if(permissionChecks == null || permissionChecks.length <= 0) {
            return;
        }

        SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String permissionCheckRequestJSONStr = prefs.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "");

        // With nothing stored there is nothing to remove, so the preferences are not rewritten.
        if(TextUtils.isEmpty(permissionCheckRequestJSONStr)) {
            return;
        }

        try {
            JSONArray permissionCheckRequestJSONArray = new JSONArray(permissionCheckRequestJSONStr);

            for(String permissionCheck : permissionChecks) {
                // The first match from the end is removed and the scan stops, so only one
                // occurrence is removed per requested string.
                for(int i = permissionCheckRequestJSONArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = permissionCheckRequestJSONArray.optJSONObject(i);

                    if(jsonObject != null && jsonObject.getString("permission_check").equals(permissionCheck)) {
                        permissionCheckRequestJSONArray.remove(i);
                        break;
                    }
                }
            }

            //공통 정보 갱신
            SharedPreferences.Editor edit = prefs.edit();

            // The array is written back even when no entry matched.
            edit.putString(LOCAL_SAVE_PERMISSION_CHECK_KEY, permissionCheckRequestJSONArray.toString());

            edit.commit();
        } catch (JSONException e) {
            JoypleLogger.d(TAG + " exception: " + e);
        }
    }

    /**
     *
     * @param context
     * @param permissionCheck 확인 할 런타임 권한 체크
     * @return 로컬에 저장된 권한 체크인지 여부 반환
     */
    public static boolean IsDontShowPermission(Context context, String permissionCheck) {
        // A null or empty string is reported as not stored without reading preferences.
        if(permissionCheck == null || permissionCheck.length() <= 0) {
            return false;
        }

        return isPermissionCheck(context, new String[]{permissionCheck});
    }

    /**
     *
     * @param context
     * @param permissionChecks 확인 할 런타임 권한 체크
     * @return 로컬에 저장된 권한 체크인지 여부 반환
     */
    public static boolean isPermissionCheck(Context context, String[] permissionChecks) {
        if(permissionChecks == null || permissionChecks.length <= 0) {
            return false;
        }

        SharedPreferences prefs = JoypleSharedPreferenceManager.getCommonPreferences(context);
        String permissionCheckRequestJSONStr = prefs.getString(LOCAL_SAVE_PERMISSION_CHECK_KEY, "");

        if(TextUtils.isEmpty(permissionCheckRequestJSONStr)) {
            return false;
        }

        try {
            JSONArray permissionCheckRequestJSONArray = new JSONArray(permissionCheckRequestJSONStr);

            // This is an any-match: the method returns true as soon as one given string is stored;
            // for example, stored ["a"] and query {"b","a"} gives true.
            for(String permissionCheck : permissionChecks) {
                for(int i = permissionCheckRequestJSONArray.length() - 1; i >= 0; i--) {
                    JSONObject jsonObject = permissionCheckRequestJSONArray.optJSONObject(i);

                    if(jsonObject != null && jsonObject.getString("permission_check").equals(permissionCheck)) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are logged and the method falls through to false, as if nothing
            // matched.
            JoypleLogger.d(TAG + " exception: " + e);
        }

        return false;
    }
}
