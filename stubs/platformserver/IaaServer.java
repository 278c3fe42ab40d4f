// Part of the platform server stand-in (see PlatformServer): the IAA (in-app ads) server. It keeps the ad
// units each game has, as its operator set them up (defineAdUnit, from a test or a host script), answers
// the client's ad unit info with a new log id for each ad it loads, and checks the ad logs it gets
// (show and reward_done of a loaded ad, skip).
package platformserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IaaServer {
    private static final Map<String, JSONObject> units = new HashMap<>();     // game code + " " + unit id -> unit
    private static final Map<String, String> loaded = new HashMap<>();       // log id -> game code + " " + unit id
    private static final Set<String> shown = new HashSet<>();                // log ids shown

    static void register(PlatformServer server) {
        server.route("/v1/ad-units/info", IaaServer::adUnitInfo);
        server.route("/v1/logs", IaaServer::log);
    }

    /**
     * The operator sets up an ad unit of a game: {joyple_ad_unit_id, ad_format_type (REWARDED | INTERSTITIAL),
     * ad_network_type (33 Joyple, 40 AdMob, 41 MAX), ad_network_ad_unit_id, reward {item_id, count},
     * is_default_ad_provided, default_video_url, default_video_html, default_ad_time_to_reward}.
     */
    public static synchronized void defineAdUnit(int gameCode, String unit) throws JSONException {
        JSONObject json = new JSONObject(unit);
        units.put(gameCode + " " + json.getString("joyple_ad_unit_id"), json);
    }

    /** GET {iaa}/v1/ad-units/info?game_code&joyple_ad_unit_id&userkey&mcc: the unit, with the log id of this load. */
    private static synchronized JSONObject adUnitInfo(PlatformServer.Request request)
            throws PlatformServer.Failure, JSONException {
        String key = request.require("game_code") + " " + request.require("joyple_ad_unit_id");
        JSONObject unit = units.get(key);
        if (unit == null) throw new PlatformServer.Failure(-100, "UNKNOWN_AD_UNIT");
        String logId = UUID.randomUUID().toString();
        loaded.put(logId, key);
        return new JSONObject(unit.toString()).put("log_id", logId);
    }

    /** POST {iaa}/v1/logs {event_type: show | reward_done | skip, game_code, userkey, character_id, ...}. */
    private static synchronized JSONObject log(PlatformServer.Request request)
            throws PlatformServer.Failure, JSONException {
        String type = request.require("event_type");
        String game = request.require("game_code");
        if (type.equals("show") || type.equals("reward_done")) {
            String logId = request.require("log_id");
            if (!(game + " " + request.param("joyple_ad_unit_id")).equals(loaded.get(logId))) {
                throw new PlatformServer.Failure(-100, "UNKNOWN_LOG_ID");
            }
            if (type.equals("reward_done") && !shown.contains(logId)) throw new PlatformServer.Failure(-100, "NOT_SHOWN");
            shown.add(logId);
        } else if (!type.equals("skip")) {
            throw new PlatformServer.Failure(-100, "UNKNOWN_EVENT_TYPE");
        }
        return new JSONObject();
    }
}
