/*
 * Exposes static entry points, called from Unity, that log each call through JTLog and then
 * forward it to the JoypleTrackerLib singleton. initialize sets JTLog's switch from
 * is_show_console_log, maps the numeric server type to a JOYPLE_TRACKER_LOG_SERVER constant, and
 * turns a JSON array of provider names into JOYPLE_TRACKER_SUPPORT values. It passes these to the
 * library together with UnityPlayer.currentActivity. trackerEvent converts its JSON text into a
 * map before forwarding, and the device getters return the library's strings as they come.
 */
package com.galvano.tracker.unity;

import com.galvano.tracker.JoypleTrackerLib;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleTrackerPlugin {

    private static String TAG = "[JoypleTrackerPlugin]";

    public static void initialize(int gameID, int marketID, int authTypeID, int gCode, String providers, int logServerType, boolean is_show_console_log) {
        // This runs before the first JTLog call, so the initialize log line itself follows the
        // requested setting.
        if(is_show_console_log) {
            JTLog.enableLog();
        } else {
            JTLog.disableLog();
        }
        JTLog.d(TAG, "initialize : gameID = %d, marketID = %d, authTypeID = %d, gCode = %d, providers = %s, JOYPLE_TRACKER_LOG_SERVER = %d, show_console_log = %s", gameID, marketID, authTypeID, gCode, providers, logServerType, is_show_console_log);
        JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER joypleTrackerLogServer;
        // Any value other than 1 or 2 selects LIVE, e.g. 0, 3 or -1.
        if(logServerType == 1) {
            joypleTrackerLogServer = JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.QA;
        } else if(logServerType == 2){
            joypleTrackerLogServer = JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.REVIEW;
        } else {
            joypleTrackerLogServer = JoypleTrackerLib.JOYPLE_TRACKER_LOG_SERVER.LIVE;
        }

        // Stays empty if providers is not a valid JSON array, and initialize still goes ahead with
        // no providers.
        ArrayList<JoypleTrackerLib.JOYPLE_TRACKER_SUPPORT> JOYPLE_TRACKER_SUPPORTs = new ArrayList<>();
        try {
            JSONArray providerArray = new JSONArray(providers);
            JTLog.d(TAG, "Provider Name : %s", providerArray.toString());
            for (int i = 0; i < providerArray.length(); ++i) {
                try {
                    String providerName = providerArray.getString(i);
                    // valueOf needs the exact constant name, case included; an entry that matches
                    // no constant throws, is printed and skipped, so the rest of the list still
                    // loads. For example, one valid and one misspelled name yield a single entry,
                    // and a name listed twice is added twice.
                    JoypleTrackerLib.JOYPLE_TRACKER_SUPPORT trackerSupport = JoypleTrackerLib.JOYPLE_TRACKER_SUPPORT.valueOf(providerName);
                    JOYPLE_TRACKER_SUPPORTs.add(trackerSupport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (org.json.JSONException e) { }


        // is_show_console_log is passed on as well, so the library gets the same flag that set
        // JTLog above.
        JoypleTrackerLib.getInstance().initialize(UnityPlayer.currentActivity, gameID, marketID, authTypeID, gCode, JOYPLE_TRACKER_SUPPORTs, joypleTrackerLogServer, is_show_console_log);
    }

    public static void setGameBulidVersion(String gameBulidVersion) {
        JTLog.d(TAG, "setGameBulidVersion : gameBulidVersion = %s", gameBulidVersion);
        JoypleTrackerLib.getInstance().setGameBuildVersion(gameBulidVersion);
    }

    public static void setTrackerID(String trackerID) {
        JTLog.d(TAG, "setTrackerID : trackerID = %s", trackerID);
        JoypleTrackerLib.getInstance().setTrackerID(trackerID);
    }

    ////////////////////////////////////////
    //kpi
    ////////////////////////////////////////

    public static void trackerEventFunnelInstallGame() {
        // Each funnel method below logs its own name and then calls the library method of the same
        // name, with no checks or state kept here.
        JTLog.d(TAG, "trackerEventFunnelInstallGame");
        JoypleTrackerLib.getInstance().trackerEventFunnelInstallGame();
    }

    public static void trackerEventFunnelInitializeStart() {
        JTLog.d(TAG, "trackerEventFunnelInitializeStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelInitializeStart();
    }

    public static void trackerEventFunnelDownloadStart() {
        JTLog.d(TAG, "trackerEventFunnelDownloadStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelDownloadStart();
    }

    public static void trackerEventFunnelDownloadEnd() {
        JTLog.d(TAG, "trackerEventFunnelDownloadEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelDownloadEnd();
    }

    public static void trackerEventFunnelInitializeEnd() {
        JTLog.d(TAG, "trackerEventFunnelInitializeEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelInitializeEnd();
    }

    public static void trackerEventFunnelPolicyStart() {
        JTLog.d(TAG, "trackerEventFunnelPolicyStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelPolicyStart();
    }

    public static void trackerEventFunnelPolicyShowUI() {
        JTLog.d(TAG, "trackerEventFunnelPolicyShowUI");
        JoypleTrackerLib.getInstance().trackerEventFunnelPolicyShowUI();
    }

    public static void trackerEventFunnelPolicyEnd() {
        JTLog.d(TAG, "trackerEventFunnelPolicyEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelPolicyEnd();
    }

    public static void trackerEventFunnelAuthStart() {
        JTLog.d(TAG, "trackerEventFunnelAuthStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelAuthStart();
    }

    public static void trackerEventFunnelAuthShowUI() {
        JTLog.d(TAG, "trackerEventFunnelAuthShowUI");
        JoypleTrackerLib.getInstance().trackerEventFunnelAuthShowUI();
    }

    public static void trackerEventFunnelAuthEnd() {
        JTLog.d(TAG, "trackerEventFunnelAuthEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelAuthEnd();
    }

    public static void trackerEventFunnelInGame() {
        JTLog.d(TAG, "trackerEventFunnelInGame");
        JoypleTrackerLib.getInstance().trackerEventFunnelInGame();
    }

    public static void trackerEventFunnelTutorialStart() {
        JTLog.d(TAG, "trackerEventFunnelTutorialStart");
        JoypleTrackerLib.getInstance().trackerEventFunnelTutorialStart();
    }

    public static void trackerEventFunnelTutorialEnd() {
        JTLog.d(TAG, "trackerEventFunnelTutorialEnd");
        JoypleTrackerLib.getInstance().trackerEventFunnelTutorialEnd();
    }

    public static void trackerEventFunnelKpi(int  event_id, String  event_name) {
        // Both values are forwarded as given; %s prints the int event_id in decimal.
        JTLog.d(TAG, "trackerEventFunnelKpi: event_id = %s, event_name = %s", event_id, event_name);
        JoypleTrackerLib.getInstance().trackerEventFunnelKpi(event_id, event_name);
    }


    public static void trackerEventChangeUserInfo(int worldID, String gameServerID, int gameUserLevel, String authUserKey, String gameUserKey, String gameSubUserKey) {
        JTLog.d(TAG, "trackerEventChangeUserInfo : worldID = %d, gameServerID = %s, gameUserLevel = %d, authUserKey = %s, gameUserKey = %s, gameSubUserKey = %s", worldID, gameServerID, gameUserLevel, authUserKey, gameUserKey, gameSubUserKey);
        // All six user fields are forwarded exactly as received; nothing here validates or stores
        // them.
        JoypleTrackerLib.getInstance().trackerEventChangeUserInfo(worldID, gameServerID, gameUserLevel, authUserKey, gameUserKey, gameSubUserKey);
    }

    public static void trackerEvent(String eventName, String values) {
        JTLog.d(TAG, "trackerEvent : eventName = %s, values = %s", eventName, values);
        // Filled from the top-level keys of values, and each value keeps the type org.json parsed,
        // so nested objects or arrays arrive as JSONObject or JSONArray.
        Map<String, Object> valueMap = new HashMap<>();
        try {
            // If values is not a JSON object, the exception is printed and the event is still sent
            // with an empty map, e.g. "abc" sends eventName with no values.
            JSONObject jsonObject = new JSONObject(values);

            Iterator iterator = jsonObject.keys();
            String key;
            while(iterator.hasNext()) {
                // For example, {"level":3,"name":"a"} gives a map with level set to 3 and name set
                // to "a".
                key = (String)iterator.next();
                JTLog.d(TAG, "key : %s, value : %s", key, jsonObject.get(key));
                valueMap.put(key,jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JoypleTrackerLib.getInstance().trackerEvent(eventName, valueMap);
    }

    public static void trackerEventLogout() {
        JTLog.d(TAG, "trackerEventLogout");
        JoypleTrackerLib.getInstance().trackerEventLogout();
    }

    public static void trackerEventGamePlayStart() {
        // Like the funnel methods, gameplay start and end take no arguments, and this class keeps
        // no timing or pairing between them.
        JTLog.d(TAG, "trackerEventGamePlayStart");
        JoypleTrackerLib.getInstance().trackerEventGamePlayStart();
    }

    public static void trackerEventGamePlayEnd() {
        JTLog.d(TAG, "trackerEventGamePlayEnd");
        JoypleTrackerLib.getInstance().trackerEventGamePlayEnd();
    }

    public static String getDeviceOsVersion() {
        JTLog.d(TAG, "getDeviceOsVersion");
        // Returns the library's value directly; this layer adds only the log line.
        return JoypleTrackerLib.getInstance().getDeviceOsVersion();
    }

    public static String getDeviceModel() {
        JTLog.d(TAG, "getDeviceModel");
        return JoypleTrackerLib.getInstance().getDeviceModel();
    }

    public static String getDeviceUDID() {
        JTLog.d(TAG, "getDeviceUDID");
        // Unlike the other getters, the UDID lookup is given UnityPlayer.currentActivity, read at
        // the moment of the call.
        return JoypleTrackerLib.getInstance().getDeviceUDID(UnityPlayer.currentActivity);
    }

    public static String getDeviceADID() {
        JTLog.d(TAG, "getDeviceADID");
        return JoypleTrackerLib.getInstance().getDeviceADID();
    }
}
