// Part of the platform server stand-in (see PlatformServer): the branch server's global info and the common
// server's game key info and country code. Each game (known by its game code or its client secret) gets
// its own AES key when first asked; the domain of the global info points every service at this server.
package platformserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommonServer {
    /** A game: the key its clients encrypt with. */
    public static final class Game {
        final String key = random(32);
        final String iv = random(16);
        final long expires = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
        /** the game code, once a request named it (with its secret, or from a device that named it) */
        String code;

        public String code() {
            return code;
        }

        /** A text its clients encrypted with the game's key (AES/CBC/PKCS5, Base64); null when it is not one. */
        public String decrypt(String base64) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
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
        if (secret == null) secret = request.authorization()[0];
        String gcode = request.param("gcode");
        // the secret alone (the key info) names the game whose code the device (jdid of Device-Info) gave last
        String device = request.device("jdid");
        if (gcode != null && !gcode.isEmpty() && !device.isEmpty()) deviceGames.put(device, gcode);
        else if (gcode == null && !device.isEmpty()) gcode = deviceGames.get(device);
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
        if (gcode != null && !gcode.isEmpty()) game.code = gcode;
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
            result.put("sdk", new JSONObject().put("service_maintenance_notice", 2).put("account_link_joyple_ui", true)
                    .put("account_link_duplication", false).put("webview_rotation", 1).put("helpdesk_webview_rotation", 1)
                    .put("log_level", 1).put("t", game.expires).put("k", game.key).put("i", game.iv));
        }
        return result;
    }

    /** POST {common}/key/info c=secret: the game's settings in the older names, and its key. */
    private static JSONObject keyInfo(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        request.require("c");
        Game game = game(request);
        return new JSONObject().put("joyple_notice_ui", 2).put("sdk_ui_account_link_flag", 1)
                .put("sdk_account_link_enable_duplicate_flag", 0).put("webview_rotation", 1).put("helpdesk_webview_rotation", 1)
                .put("aos_log_level", 1).put("t", game.expires).put("k", game.key).put("i", game.iv);
    }

    /** GET https://gbranch.example/code/country?mcc: the country of the mobile country code, given or the device's. */
    private static JSONObject country(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String mcc = request.param("mcc");
        if (mcc == null || mcc.isEmpty()) mcc = request.device("mcc");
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
