/*
 * Static helpers that read and write login tokens, login state, consent flags, advertising and
 * user hashes, notification icon names and local push event ids in one private SharedPreferences
 * file. Every accessor except getCommonPreferences goes through getPreference, which opens that
 * file once and caches it in a static field. Writes use apply(), so later reads see the new value
 * at once while the disk write happens in the background. Getters return fixed defaults when a key
 * is absent.
 */
package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoypleSharedPreferenceManager {
    /**
     * Prefix for this class's log messages.
     */
    static final String TAG = "[JoypleSharedPreferenceManager] ";

    /**
     * Name of the separate file returned by getCommonPreferences; no other accessor uses it.
     */
    static final String GALVANO_COMMON_PREF_KEY = "com.galvano.platform.pref";
    static final String SHORT_TOKEN_NAME = "accessToken";
    static final String LONG_TOKEN_NAME = "refreshToken";
    static final String AGREEMENT_STATUS_NAME = "agreementStatus";
    static final String AGREEMENT_PUSH_MARKETING_NAME = "agreementPushMarketing";
    static final String GAME_LANGUAGE_NAME = "gameLanguage";
    static final String HASH_ADVERTISING_ID = "hashAdvertisingId";
    static final String HASH_USER_KEY = "hashUserkey";
    static final String LOGIN_EMAIL_NAME = "loginEmail";
    static final String COLLECT_ADVERTISING_ID_STATE = "collectAdvertisingIdState";
    static final String LOGIN_TYPE_NAME = "loginType";
    static final String ALREADY_LOGIN_NAME = "alreadyLogin";
    static final String CONNECTED_PLAYGAMES = "connected_pgs";
    static final String IS_GUEST = "isguest";
    static final String NOTIFICATION_SMALL_ICON_NAME = "notification_small_icon_name";
    static final String NOTIFICATION_LARGE_ICON_NAME = "notification_large_icon_name";
    static final String NOTIFICATION_LOCAL_EVEND_IDS = "local_push_event_ids";

    /**
     * File name used by every cached accessor.
     */
    static final String TOKEN_LOCAL_STORE_KEY = "com.galvano.platform.account.sdk.PreferenceKey";
    /**
     * Set on first use and reused afterwards, whatever context later calls pass.
     */
    private static SharedPreferences mPreferences;

    private static SharedPreferences getPreference(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(TOKEN_LOCAL_STORE_KEY, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * Removes both token keys in one edit, so both token getters return null afterwards.
     */
    public static void clearTokens(Context context) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.remove(SHORT_TOKEN_NAME);
        editor.remove(LONG_TOKEN_NAME);

        editor.apply();

        JoypleLogger.d(TAG + "%s", "access_token & refresh_token preferences has been removed.");
    }

    /**
     * Writes both tokens in one edit. Putting a null string removes that key.
     */
    public static void setTokens(
            Context context, String strAccessToken,
            String strRefreshToken) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(SHORT_TOKEN_NAME, strAccessToken);
        editor.putString(LONG_TOKEN_NAME, strRefreshToken);

        editor.apply();

        JoypleLogger.d(TAG + "%s", "access_token/refresh_token has been stored to preferences.");
    }

    public static String getAccessToken(Context context) {
        return getPreference(context).getString(SHORT_TOKEN_NAME, null);
    }

    public static String getRefreshToken(Context context) {
        return getPreference(context).getString(LONG_TOKEN_NAME, null);
    }

    public static void setHashAdvertisingId(Context context, String hashAdvertisingId) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(HASH_ADVERTISING_ID, hashAdvertisingId);
        editor.apply();
    }

    public static String getHashAdvertisingId(Context context) {
        return getPreference(context).getString(HASH_ADVERTISING_ID, null);
    }

    public static void setHashUserkey(Context context, String hashUserkey) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(HASH_USER_KEY, hashUserkey);
        editor.apply();
    }

    public static String getHashUserkey(Context context) {
        return getPreference(context).getString(HASH_USER_KEY, null);
    }

    public static void setLoginEmail(Context context, String loginEmail) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(LOGIN_EMAIL_NAME, loginEmail);
        editor.apply();
    }

    public static String getLoginEmail(Context context) {
        // Returns an empty string, not null, when no email is stored.
        return getPreference(context).getString(LOGIN_EMAIL_NAME, "");
    }

    public static void setCollectAdvertisingIdState(Context context, int state) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt(COLLECT_ADVERTISING_ID_STATE, state);
        editor.apply();
    }

    public static int getCollectAdvertisingIdState(Context context) {
        // Returns -1 when the state was never set, so callers can tell unset apart from a stored
        // state.
        return getPreference(context).getInt(COLLECT_ADVERTISING_ID_STATE, -1);
    }

    /**
     * Stores the enum's name, which getLoginType returns as a string, or null if none was saved. A
     * null loginType throws NullPointerException here.
     */
    public static void setLoginType(Context context, AuthType loginType) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(LOGIN_TYPE_NAME, loginType.name());
        editor.apply();
    }

    public static String getLoginType(Context context) {
        return getPreference(context).getString(LOGIN_TYPE_NAME, null);
    }

    public static void setAgreementStatus(Context context, boolean strAgreementStatus) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_STATUS_NAME, strAgreementStatus);
        editor.apply();
    }

    public static boolean getAgreementStatus(Context context) {
        return getPreference(context).getBoolean(AGREEMENT_STATUS_NAME, false);
    }

    public static void setAgreementPushMarketing(Context context, boolean strAgreementPushMarketing) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_PUSH_MARKETING_NAME, strAgreementPushMarketing);
        editor.apply();
    }

    public static void setAlreadyLoginStatus(Context context, boolean alreadyLogin) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(ALREADY_LOGIN_NAME, alreadyLogin);
        editor.apply();
    }

    public static boolean getAlreadyLoginStatus(Context context) {
        return getPreference(context).getBoolean(ALREADY_LOGIN_NAME, false);
    }

    public static void setAllowedPlayGames(Context context, boolean isConnected_pgs) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(CONNECTED_PLAYGAMES, isConnected_pgs);
        editor.apply();
    }

    public static boolean getAllowedPlayGames(Context context) {
        return getPreference(context).getBoolean(CONNECTED_PLAYGAMES, false);
    }

    public static void setIsGuest(Context context, boolean isGuest) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(IS_GUEST, isGuest);
        editor.apply();
    }

    public static boolean getIsGuest(Context context) {
        return getPreference(context).getBoolean(IS_GUEST, false);
    }

    /**
     * Null or empty names are stored as "", matching the getters' default.
     */
    public static void setNotificationIconName(Context context, String small, String large) {
        small = TextUtils.isEmpty(small) ? "" : small;
        large = TextUtils.isEmpty(large) ? "" : large;

        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(NOTIFICATION_SMALL_ICON_NAME, small);
        editor.putString(NOTIFICATION_LARGE_ICON_NAME, large);
        editor.apply();
    }

    public static String getNotificationSmallIconName(Context context) {
        return getPreference(context).getString(NOTIFICATION_SMALL_ICON_NAME, "");
    }

    public static String getNotificationLargeIconName(Context context) {
        return getPreference(context).getString(NOTIFICATION_LARGE_ICON_NAME, "");
    }

    /**
     * Appends "," plus the id with no duplicate check. The first add on an empty value stores
     * ",5", and adding 7 afterwards gives ",5,7".
     */
    public static void addLocalPushEventID(Context context, int eventId) {
        SharedPreferences prefs = getPreference(context);
        SharedPreferences.Editor editor = prefs.edit();

        String eventIds = prefs.getString(NOTIFICATION_LOCAL_EVEND_IDS, "");
        try {
            editor.putString(NOTIFICATION_LOCAL_EVEND_IDS, eventIds + "," + eventId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Integer> getLocalPushEventIDs(Context context) {
        SharedPreferences prefs = getPreference(context);
        String eventIds = prefs.getString(NOTIFICATION_LOCAL_EVEND_IDS, "");

        if (TextUtils.isEmpty(eventIds)) return new ArrayList<>();

        List<Integer> eventIdList = new ArrayList<>();
        // The leading comma produces an empty first piece, which parseInt rejects and the catch
        // skips. For example, ",5,7" gives [5, 7].
        for(String strId : eventIds.split(",")) {
            try {
                int intId = Integer.parseInt(strId);
                eventIdList.add(intId);
            } catch (NumberFormatException e) {
                continue;
            }
        }

        return eventIdList;
    }

    /**
     * Rebuilds the stored string from the parsed list, dropping every copy of the id along with
     * the leading comma. For example, ",5,7,5" minus 5 stores "7", and removing the last id stores
     * "".
     */
    public static void removeLocalPushEventID(Context context, int eventId) {
        List<Integer> eventIds = getLocalPushEventIDs(context);
        // An empty list means nothing usable is stored, so the method returns without writing.
        if (eventIds.size() == 0) {
            return;
        }

        // Arrays.asList boxes the int into a List<Integer>, so removeAll matches by value and
        // removes all occurrences instead of treating eventId as an index.
        eventIds.removeAll(Arrays.asList(eventId));
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(NOTIFICATION_LOCAL_EVEND_IDS, TextUtils.join(",", eventIds));
        editor.apply();
    }

    /**
     * Not cached: opens the common file on each call.
     */
    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(GALVANO_COMMON_PREF_KEY, Context.MODE_PRIVATE);
    }
}
