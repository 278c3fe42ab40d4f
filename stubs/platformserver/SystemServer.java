// Part of the platform server stand-in (see PlatformServer): the common ("system") server's notices. A game's
// operator posts an urgent (maintenance) notice and notices, and issues coupons, through the console calls
// below (a script's `static platformserver.SystemServer ...`); the client's requests are answered from them:
// the urgent notice in force, the notices a user may see, coupon checks for the user of the encrypted uid,
// the community URL, and the web pages the SDK's web view opens (community and coupon).
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemServer {
    /** What a game's operator posted. */
    private static final class Board {
        JSONObject urgentNotice;
        final List<JSONObject> notices = new ArrayList<>();
        /** coupon code -> the user keys that used it */
        final Map<String, Set<String>> coupons = new HashMap<>();
    }

    private static final Map<Integer, Board> boards = new HashMap<>();
    private static final AtomicInteger idx = new AtomicInteger();

    static void register(PlatformServer server) {
        server.route("/urgent-notice/info", SystemServer::urgentNotice);
        server.route("/notice/list", SystemServer::notices);
        server.route("/coupon/check", request -> {
            useCoupon(request, true);
            return new JSONObject().put("coupon", request.param("coupon"));
        });
        server.route("/community/url", request -> new JSONObject().put("url", server.url() + "/community?gcode="
                + request.require("gcode") + "&lan=" + request.param("lan")));
        server.page("/community", SystemServer::communityPage);
        server.page("/coupon/event", SystemServer::couponPage);
    }

    /** The board of the request's game (by its game code, which the operator's console also names). */
    private static Board board(PlatformServer.Request request) throws PlatformServer.Failure {
        try {
            return board(Integer.parseInt(request.require("gcode")));
        } catch (NumberFormatException e) {
            throw new PlatformServer.Failure(-100, "UNKNOWN_GAME");
        }
    }

    private static Board board(int gameCode) {
        synchronized (boards) {
            return boards.computeIfAbsent(gameCode, g -> new Board());
        }
    }

    // ---- the operator's console ----

    /**
     * Posts the game's urgent notice: {"flag":1 (Joyple maintenance) or 0 (the game's), "title", "content",
     * "url", "platform" (0 all markets, 1 Google, 5 ONE store, 21 MyCard), "gserver", "bypass_userkey",
     * "start_date", "end_date" (seconds; by default from now for two hours)}. null takes it down.
     */
    public static void postUrgentNotice(int gameCode, String notice) throws JSONException {
        JSONObject info = null;
        if (notice != null) {
            long now = System.currentTimeMillis() / 1000;
            JSONObject given = new JSONObject(notice);
            info = new JSONObject().put("idx", idx.incrementAndGet()).put("flag", given.optInt("flag", 1))
                    .put("bypass_userkey", given.optString("bypass_userkey"))
                    .put("title", given.optString("title")).put("content", given.optString("content"))
                    .put("url", given.optString("url")).put("platform", given.optInt("platform"))
                    .put("gserver", given.optString("gserver"))
                    .put("start_date", given.optLong("start_date", now))
                    .put("end_date", given.optLong("end_date", now + 2 * 60 * 60));
        }
        Board board = board(gameCode);
        synchronized (board) {
            board.urgentNotice = info;
        }
    }

    /**
     * Posts a notice: {"title", "content", "url", "min_level" (users of this level and up), "server_number"
     * (only that game server's users; 0 all)}. A notice for some users only goes to requests that name the user's
     * level and server.
     */
    public static void postNotice(int gameCode, String notice) throws JSONException {
        JSONObject given = new JSONObject(notice);
        JSONObject info = new JSONObject().put("idx", idx.incrementAndGet()).put("title", given.optString("title"))
                .put("content", given.optString("content")).put("url", given.optString("url"))
                .put("min_level", given.optInt("min_level")).put("server_number", given.optInt("server_number"));
        Board board = board(gameCode);
        synchronized (board) {
            board.notices.add(info);
        }
    }

    /** Issues a coupon code of the game; each user may use it once. */
    public static void issueCoupon(int gameCode, String code) {
        Board board = board(gameCode);
        synchronized (board) {
            board.coupons.putIfAbsent(code, new HashSet<>());
        }
    }

    // ---- the client's paths ----

    /** GET {system}/urgent-notice/info gcode, lan, mcc: the urgent notice in force, or -700 (none). */
    private static JSONObject urgentNotice(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Board board = board(request);
        JSONObject info;
        synchronized (board) {
            info = board.urgentNotice;
        }
        long now = System.currentTimeMillis() / 1000;
        if (info == null || now < info.getLong("start_date") || now > info.getLong("end_date")) {
            throw new PlatformServer.Failure(-700, "NO_URGENT_NOTICE");
        }
        JSONObject check = new JSONObject().put("flag", info.getInt("flag")).put("bypass_userkey", info.getString("bypass_userkey"));
        JSONObject shown = new JSONObject(info.toString());
        shown.remove("flag");
        shown.remove("bypass_userkey");
        return new JSONObject().put("joyple_check", check).put("info", shown);
    }

    /** GET {system}/notice/list gcode, lan, mcc [, user_level, server_number]: the notices this user may see. */
    private static JSONObject notices(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Board board = board(request);
        String level = request.param("user_level");
        String serverNumber = request.param("server_number");
        JSONArray shown = new JSONArray();
        synchronized (board) {
            for (JSONObject notice : board.notices) {
                int minLevel = notice.getInt("min_level");
                int noticeServer = notice.getInt("server_number");
                if (minLevel > 0 && (level == null || Integer.parseInt(level) < minLevel)) continue;
                if (noticeServer != 0 && (serverNumber == null || Integer.parseInt(serverNumber) != noticeServer)) continue;
                shown.put(notice);
            }
        }
        return new JSONObject().put("notices", shown);
    }

    /** The user key of the request's uid, encrypted with the game's key (AES/CBC/PKCS5, Base64). */
    static String user(PlatformServer.Request request) throws PlatformServer.Failure {
        String userKey = CommonServer.game(request).decrypt(request.require("uid"));
        if (userKey == null) throw new PlatformServer.Failure(-100, "INVALID_UID");
        if (userKey.isEmpty()) throw new PlatformServer.Failure(-540, "JOYPLE_LOGIN_REQUIRED");
        return userKey;
    }

    /** Uses the request's coupon for the user of its uid (the logged-in user): -200 unknown, -201 used already. */
    private static void useCoupon(PlatformServer.Request request, boolean loggedIn) throws PlatformServer.Failure {
        Board board = board(request);
        String userKey = user(request);
        if (loggedIn && !userKey.equals(AccountServer.userKey(request))) throw new PlatformServer.Failure(-100, "INVALID_UID");
        String code = request.require("coupon");
        synchronized (board) {
            Set<String> users = board.coupons.get(code);
            if (users == null) throw new PlatformServer.Failure(-200, "INVALID_COUPON");
            if (!users.add(userKey)) throw new PlatformServer.Failure(-201, "ALREADY_USED_COUPON");
        }
    }

    // ---- web pages ----

    /** GET /community?gcode&lan: the game's notices for everyone. */
    private static String communityPage(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        StringBuilder html = new StringBuilder("<h1>Community</h1>");
        JSONArray notices = notices(request).getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            html.append("<h2>").append(PlatformServer.escape(notice.getString("title"))).append("</h2><p>")
                    .append(PlatformServer.escape(notice.getString("content"))).append("</p>");
        }
        return html.toString();
    }

    /** GET /coupon/event?gcode&uid&lan: the coupon form; posting it (coupon=...) uses the coupon. */
    private static String couponPage(PlatformServer.Request request) throws PlatformServer.Failure {
        String message = "";
        if (request.method.equals("POST")) {
            try {
                useCoupon(request, false);
                message = "<p>Coupon " + PlatformServer.escape(request.param("coupon")) + " registered.</p>";
            } catch (PlatformServer.Failure failure) {
                message = "<p>" + PlatformServer.escape(failure.errorType) + "</p>";
            }
        } else {
            user(request);
        }
        return "<h1>Coupon</h1>" + message + "<form method=\"post\"><input name=\"coupon\">"
                + "<input type=\"hidden\" name=\"uid\" value=\"" + PlatformServer.escape(request.param("uid")) + "\">"
                + "<input type=\"hidden\" name=\"gcode\" value=\"" + PlatformServer.escape(request.param("gcode")) + "\">"
                + "<button>Register</button></form>";
    }
}
