// Part of the platform server stand-in (see PlatformServer): the branch server's global info and the common
// server's game key info and country code. Each game (known by its game code or its client secret) gets
// its own AES key when first asked; the domain of the global info points every service at this server.
package platformserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CommonServer {
    /** A game's settings as its operator set them, and the key its clients encrypt with. */
    public static final class Game {
        final String key = random(32);
        final String iv = random(16);
        final long expires = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
        final JSONObject settings = new JSONObject();

        Game() {
            try {
                settings.put("maintenance_notice", 2).put("account_link_joyple_ui", true)
                        .put("account_link_duplication", false).put("webview_rotation", 1)
                        .put("helpdesk_webview_rotation", 1).put("log_level", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public String key() {
            return key;
        }

        public String iv() {
            return iv;
        }
    }

    private static final Map<String, Game> games = new HashMap<>();
    private static final Map<String, String> deviceGames = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(PlatformServer server) {
        PlatformServer.Handler branch = request -> branch(server, request);
        server.route("/", branch);
        server.route("/branch", branch);
        server.route("/key/info", CommonServer::keyInfo);
        server.route("/code/country", CommonServer::country);
    }

    private static String random(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(letters.charAt(random.nextInt(letters.length())));
        return s.toString();
    }

    /** The game of a request: by the client secret of its Authorization header or "c", or by "gcode". */
    public static synchronized Game game(PlatformServer.Request request) throws PlatformServer.Failure {
        String secret = request.param("c");
        String auth = request.headers.get("authorization");
        if (secret == null && auth != null) secret = auth.replaceFirst("^Bearer ", "").split(":", -1)[0];
        String gcode = request.param("gcode");
        // the secret alone (the key info) names the game whose code the device (jdid of Device-Info) gave last
        String device = null;
        try {
            device = new JSONObject(request.headers.getOrDefault("device-info", "{}")).optString("jdid", null);
        } catch (JSONException notJson) {
            // no device named
        }
        if (gcode != null && !gcode.isEmpty() && device != null) deviceGames.put(device, gcode);
        else if (gcode == null && device != null) gcode = deviceGames.get(device);
        Game game = secret != null && !secret.isEmpty() ? games.get("c" + secret) : null;
        if (game == null && gcode != null && !gcode.isEmpty()) game = games.get("g" + gcode);
        if (game == null) {
            if ((secret == null || secret.isEmpty()) && (gcode == null || gcode.isEmpty())) {
                throw new PlatformServer.Failure(-100, "UNKNOWN_GAME");
            }
            game = new Game();
        }
        if (secret != null && !secret.isEmpty()) games.put("c" + secret, game);
        if (gcode != null && !gcode.isEmpty()) games.put("g" + gcode, game);
        return game;
    }

    /** GET {branch}?gcode&fields=domain,sdk: the service URLs (all this server) and the game's settings. */
    private static JSONObject branch(PlatformServer server, PlatformServer.Request request)
            throws PlatformServer.Failure, JSONException {
        Game game = game(request);
        String fields = request.param("fields") == null ? "domain" : request.param("fields");
        JSONObject result = new JSONObject();
        if (fields.contains("domain")) {
            JSONObject domain = new JSONObject();
            for (String name : new String[] {"account", "system", "billing", "contents", "message", "iaa", "log"}) {
                domain.put(name, server.url());
            }
            result.put("domain", domain);
        }
        if (fields.contains("sdk")) {
            JSONObject s = game.settings;
            result.put("sdk", new JSONObject()
                    .put("service_maintenance_notice", s.getInt("maintenance_notice"))
                    .put("account_link_joyple_ui", s.getBoolean("account_link_joyple_ui"))
                    .put("account_link_duplication", s.getBoolean("account_link_duplication"))
                    .put("webview_rotation", s.getInt("webview_rotation"))
                    .put("helpdesk_webview_rotation", s.getInt("helpdesk_webview_rotation"))
                    .put("log_level", s.getInt("log_level"))
                    .put("t", game.expires).put("k", game.key).put("i", game.iv));
        }
        return result;
    }

    /** POST {common}/key/info c=secret: the game's settings in the older names, and its key. */
    private static JSONObject keyInfo(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        request.require("c");
        Game game = game(request);
        JSONObject s = game.settings;
        return new JSONObject()
                .put("joyple_notice_ui", s.getInt("maintenance_notice"))
                .put("sdk_ui_account_link_flag", s.getBoolean("account_link_joyple_ui") ? 1 : 0)
                .put("sdk_account_link_enable_duplicate_flag", s.getBoolean("account_link_duplication") ? 1 : 0)
                .put("webview_rotation", s.getInt("webview_rotation"))
                .put("helpdesk_webview_rotation", s.getInt("helpdesk_webview_rotation"))
                .put("aos_log_level", s.getInt("log_level"))
                .put("t", game.expires).put("k", game.key).put("i", game.iv);
    }

    /** GET https://gbranch.example/code/country?mcc: the country of the mobile country code, given or the device's. */
    private static JSONObject country(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String mcc = request.param("mcc");
        if ((mcc == null || mcc.isEmpty()) && request.headers.containsKey("device-info")) {
            mcc = new JSONObject(request.headers.get("device-info")).optString("mcc");
        }
        String code = mcc == null || mcc.length() < 3 ? null : COUNTRIES.get(mcc.substring(0, 3));
        if (code == null) throw new PlatformServer.Failure(-100, "UNKNOWN_COUNTRY");
        return new JSONObject().put("code", code);
    }

    private static final Map<String, String> COUNTRIES = new HashMap<>();

    static {
        String[] pairs = {"450", "KR", "440", "JP", "441", "JP", "460", "CN", "466", "TW", "454", "HK", "452", "VN",
                "310", "US", "311", "US", "234", "GB", "262", "DE", "208", "FR", "520", "TH", "510", "ID", "502", "MY",
                "515", "PH", "525", "SG", "250", "RU", "724", "BR", "334", "MX", "214", "ES", "222", "IT", "286", "TR"};
        for (int i = 0; i < pairs.length; i += 2) COUNTRIES.put(pairs[i], pairs[i + 1]);
    }
}
