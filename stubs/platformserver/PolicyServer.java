// Part of the platform server stand-in (see PlatformServer): the content server's policy paths, and the page of
// each type of terms that the policy list links. Each game has its terms (service and privacy required, ad
// information optional, and night push for Korean devices); each user's agreement to a game's terms is kept as
// the user (or the login that followed the SDK's agreement screen, see AccountServer) gave it.
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PolicyServer {
    /** type -> required, in the order the agreement screen shows them */
    private static final Map<String, Boolean> POLICIES = new LinkedHashMap<>();

    static {
        POLICIES.put("SERVICE", true);
        POLICIES.put("PRIVACY", true);
        POLICIES.put("AD", false);
        POLICIES.put("NIGHT_PUSH", false);
    }

    /** game -> user key -> policy type -> agreed */
    private static final Map<CommonServer.Game, Map<String, Map<String, Boolean>>> agreements = new HashMap<>();

    static void register(PlatformServer server) {
        server.route("/v2.1/policy/list", request -> list(server, request));
        server.route("/v2.1/policy/user", PolicyServer::user);
        server.route("/v2.1/policy/user/update", PolicyServer::update);
        for (String type : POLICIES.keySet()) {
            String terms = type.toLowerCase().replace('_', ' ') + " terms";
            server.page("/policy/" + type.toLowerCase(), request -> "<h1>" + terms + "</h1><p>The " + terms + " of game "
                    + PlatformServer.escape(request.param("gcode")) + ".</p>");
        }
    }

    /** The game's terms for the device's country: night push only where the law asks for it (Korea). */
    private static Map<String, Boolean> policies(PlatformServer.Request request) {
        Map<String, Boolean> policies = new LinkedHashMap<>(POLICIES);
        if (!String.valueOf(request.param("mcc")).startsWith("450")) policies.remove("NIGHT_PUSH");
        return policies;
    }

    /** GET {contents}/v2.1/policy/list?gcode&lan&mcc: the terms to agree to. */
    private static JSONObject list(PlatformServer server, PlatformServer.Request request)
            throws PlatformServer.Failure, JSONException {
        CommonServer.game(request);
        String lan = request.param("lan") == null || request.param("lan").isEmpty() ? "en" : request.param("lan");
        JSONArray list = new JSONArray();
        int ordering = 0;
        for (Map.Entry<String, Boolean> policy : policies(request).entrySet()) {
            String type = policy.getKey();
            list.put(new JSONObject().put("ordering", ++ordering).put("type", type)
                    .put("required", policy.getValue() ? "Y" : "N")
                    .put("url", server.url() + "/policy/" + type.toLowerCase() + "?gcode=" + request.param("gcode") + "&lan=" + lan)
                    .put("comment", (policy.getValue() ? "(Required) " : "(Optional) ") + type.toLowerCase().replace('_', ' ') + " terms")
                    .put("company", "Galvano"));
        }
        return new JSONObject().put("policies", list);
    }

    /** GET {contents}/v2.1/policy/user?gcode&lan&mcc (the logged-in user): what the user agreed to. */
    private static JSONObject user(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = AccountServer.userKey(request);
        CommonServer.Game game = CommonServer.game(request);
        Map<String, Boolean> agreed = agreed(game, userKey);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Boolean> policy : policies(request).entrySet()) {
            list.put(new JSONObject().put("type", policy.getKey()).put("required", policy.getValue() ? "Y" : "N")
                    .put("agreed", Boolean.TRUE.equals(agreed.get(policy.getKey())) ? "Y" : "N"));
        }
        return new JSONObject().put("policies", list);
    }

    /** POST {contents}/v2.1/policy/user/update {"gcode","policies":[{"type","agreed"}]} (the logged-in user). */
    private static JSONObject update(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String userKey = AccountServer.userKey(request);
        CommonServer.Game game = CommonServer.game(request);
        JSONArray policies;
        try {
            policies = new JSONArray(request.require("policies"));
        } catch (JSONException e) {
            throw new PlatformServer.Failure(-100, "policies is not a list");
        }
        Map<String, Boolean> changes = new HashMap<>();
        for (int i = 0; i < policies.length(); i++) {
            JSONObject policy = policies.getJSONObject(i);
            String type = policy.optString("type");
            if (!POLICIES.containsKey(type)) throw new PlatformServer.Failure(-100, "unknown policy " + type);
            changes.put(type, policy.optString("agreed").equalsIgnoreCase("Y"));
        }
        synchronized (PolicyServer.class) {
            agreed(game, userKey).putAll(changes);
        }
        return new JSONObject();
    }

    private static synchronized Map<String, Boolean> agreed(CommonServer.Game game, String userKey) {
        return agreements.computeIfAbsent(game, g -> new HashMap<>()).computeIfAbsent(userKey, u -> new HashMap<>());
    }

    /** Whether the user agreed to all of the game's required terms. */
    static synchronized boolean agreedRequired(CommonServer.Game game, String userKey) {
        Map<String, Boolean> agreed = agreed(game, userKey);
        for (Map.Entry<String, Boolean> policy : POLICIES.entrySet()) {
            if (policy.getValue() && !Boolean.TRUE.equals(agreed.get(policy.getKey()))) return false;
        }
        return true;
    }

    /** A login follows the agreement to the required terms (the SDK's screen, or the game's own). */
    static synchronized void agreeRequired(CommonServer.Game game, String userKey) {
        Map<String, Boolean> agreed = agreed(game, userKey);
        for (Map.Entry<String, Boolean> policy : POLICIES.entrySet()) {
            if (policy.getValue()) agreed.put(policy.getKey(), true);
        }
    }
}
