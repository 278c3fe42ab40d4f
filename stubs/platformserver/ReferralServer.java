// Part of the platform server stand-in (see PlatformServer): the referral paths of the common server, the
// credit paths of the bill server, and the web pages the SDK opens for them (mobile phone verification, PAYCO
// agreement, its withdrawal and the credit exchange). A request names its user by "uid", the user key encrypted
// with the game's key (CommonServer), and its game by the code in "Bearer secret:code::" or "game_code".
// Each user gets a referral code for each game; another user of the game may register it once: the code's
// owner then earns 100 credits and the new friend 50. Credits go to a PAYCO member linked on the agreement page,
// one credit for one PAYCO point. Errors come as the referral client reads them
// ({"error_type", "error_code", "description"}; the client adds the type's base to the code). The pages answer
// the web view through its JavaScript bridge (JoypleData.joypleResponse) once the person acts on them (or at
// once when there is nothing to do); the person fills in their forms (UnityHost's web command).
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReferralServer {
    public static final int OWNER_CREDIT = 100;
    public static final int FRIEND_CREDIT = 50;

    /** A user's referral state: credits and their history, the PAYCO members, the verified phone. */
    private static final class Member {
        int balance;
        final List<JSONObject> history = new ArrayList<>();
        final Map<String, JSONObject> payco = new LinkedHashMap<>();
        boolean verified;
        boolean exchanged;
    }

    private static final SecureRandom random = new SecureRandom();
    private static PlatformServer server;
    private static int trades;
    private static final Map<String, Member> members = new HashMap<>();
    /** game code + " " + user key -> the user's code in that game */
    private static final Map<String, String> codes = new HashMap<>();
    /** code -> game code + " " + owner's user key */
    private static final Map<String, String> owners = new HashMap<>();
    /** game code + " " + user key -> the user key of the owner of the code the user registered */
    private static final Map<String, String> registered = new HashMap<>();
    /** verified phone number -> the user it verified */
    private static final Map<String, String> phones = new HashMap<>();

    static void register(PlatformServer platformServer) {
        server = platformServer;
        server.route("/referral/get/code", ReferralServer::code);
        server.route("/referral/validate/user", ReferralServer::user);
        server.route("/referral/owner/friends", ReferralServer::friends);
        server.route("/referral/validate/code", ReferralServer::registerCode);
        server.route("/point/get", ReferralServer::credit);
        server.route("/point/credit/history", ReferralServer::history);
        server.route("/referral/user-info/payco", ReferralServer::paycoMembers);
        server.route("/referral/exchage-credit/payco", ReferralServer::exchange);
        server.page("/indentification/pcc/index", ReferralServer::verifyPage);
        server.page("/referral/payco/index", ReferralServer::agreePage);
        server.page("/referral/payco/terms", ReferralServer::withdrawPage);
        server.page("/referral/payco/trade", ReferralServer::exchangePage);
    }

    // ---- referral ----

    /** GET /referral/get/code?uid&lan: the user's code in the game (made at the first request) and its invitation URL. */
    private static synchronized JSONObject code(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        String game = gameCode(request);
        String code = codes.get(game + " " + user);
        if (code == null) {
            do code = newCode(); while (owners.containsKey(code));
            codes.put(game + " " + user, code);
            owners.put(code, game + " " + user);
        }
        String lan = request.param("lan") == null ? "en" : request.param("lan");
        return new JSONObject().put("referral_code", code)
                .put("referral_url", server.url() + "/referral/invite?gcode=" + game + "&code=" + code + "&lan=" + lan);
    }

    /** GET /referral/validate/user?uid: who the user is in the referral (a friend once a code is registered). */
    private static synchronized JSONObject user(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        Member member = member(user);
        return new JSONObject().put("is_valid", true).put("userkey", user)
                .put("type", registered.containsKey(gameCode(request) + " " + user) ? "FRIEND" : "OWNER")
                .put("is_exchange", member.exchanged).put("is_cellPhone_verified", member.verified);
    }

    /** GET /referral/owner/friends?uid: the users who registered the user's code in the game. */
    private static synchronized JSONObject friends(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        String game = gameCode(request);
        JSONArray friends = new JSONArray();
        for (Map.Entry<String, String> entry : registered.entrySet()) {
            String[] friend = entry.getKey().split(" ");
            if (friend[0].equals(game) && entry.getValue().equals(user)) {
                friends.put(new JSONObject().put("userkey", friend[1]).put("is_exchange", member(friend[1]).exchanged));
            }
        }
        return new JSONObject().put("friends", friends);
    }

    /**
     * POST /referral/validate/code uid, referral_code, country_code: the user registers another user's code of
     * the game. A user registers once: later codes answer is_used with the owner of the code registered before.
     */
    private static synchronized JSONObject registerCode(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        String game = gameCode(request);
        String before = registered.get(game + " " + user);
        if (before != null) return new JSONObject().put("referral_code_owner", before).put("is_used", true);
        String owner = owners.get(request.param("referral_code") == null ? "" : request.param("referral_code").toUpperCase());
        if (owner == null || !owner.startsWith(game + " ")) throw failure("REFERRAL", 2, "INVALID_CODE");
        String ownerKey = owner.substring(game.length() + 1);
        if (ownerKey.equals(user)) throw failure("REFERRAL", 3, "OWN_CODE");
        registered.put(game + " " + user, ownerKey);
        earn(ownerKey, OWNER_CREDIT, "REFERRAL_OWNER", game, user);
        earn(user, FRIEND_CREDIT, "REFERRAL_FRIEND", game, ownerKey);
        return new JSONObject().put("referral_code_owner", ownerKey).put("is_used", false);
    }

    // ---- credits ----

    /** GET {bill}/point/get?uid: the user's credit balance. */
    private static synchronized JSONObject credit(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        return new JSONObject().put("point_type", "CREDIT").put("balance_amount", member(userKey(request)).balance);
    }

    /** GET {bill}/point/credit/history?uid&current_page&record_per_page: a page of the user's credit history, newest first. */
    private static synchronized JSONObject history(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        List<JSONObject> history = member(userKey(request)).history;
        int page;
        int perPage;
        try {
            page = Integer.parseInt(request.require("current_page"));
            perPage = Integer.parseInt(request.require("record_per_page"));
        } catch (NumberFormatException e) {
            page = 0;
            perPage = 0;
        }
        if (page < 1 || perPage < 1) throw failure("HTTP", 400, "INVALID_PAGE");
        JSONArray details = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, history.size()); i++) {
            details.put(history.get(history.size() - 1 - i));
        }
        return new JSONObject().put("total", history.size()).put("is_next", page * perPage < history.size())
                .put("is_prev", page > 1).put("account_details", details);
    }

    // ---- PAYCO ----

    /** GET /referral/user-info/payco?uid: the PAYCO members linked to the user. */
    private static synchronized JSONObject paycoMembers(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject payco : member(userKey(request)).payco.values()) list.put(payco);
        return new JSONObject().put("paycoUserInfo", new JSONObject().put("paycoMemberList", list));
    }

    /** POST /referral/exchage-credit/payco uid, payco_memberKey, credit: credits to the member's PAYCO points. */
    private static synchronized JSONObject exchange(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        int credit;
        try {
            credit = Integer.parseInt(request.require("credit"));
        } catch (NumberFormatException e) {
            credit = 0;
        }
        return exchange(user, gameCode(request), request.param("payco_memberKey"), credit);
    }

    private static JSONObject exchange(String user, String game, String memberKey, int credit) throws PlatformServer.Failure, JSONException {
        Member member = member(user);
        JSONObject payco = memberKey == null ? null : member.payco.get(memberKey);
        if (payco == null) throw failure("PAYCO_EXCHANGE_CREDIT", 1, "NOT_FOUND_MEMBER");
        if (credit < 1 || credit > member.balance) throw failure("PAYCO_EXCHANGE_CREDIT", 2, "NOT_ENOUGH_CREDIT");
        member.balance -= credit;
        member.exchanged = true;
        payco.put("restMileage", payco.getLong("restMileage") + credit).put("availableMileage", payco.getLong("availableMileage") + credit)
                .put("updatedDate", System.currentTimeMillis());
        member.history.add(entry("USE", "PAYCO_EXCHANGE", -credit, game, user));
        return new JSONObject().put("trade_id", "T" + game + "-" + ++trades).put("credit_balance", member.balance)
                .put("payco_point", payco.getLong("availableMileage"));
    }

    // ---- pages ----

    /**
     * POST /indentification/pcc/index game_code, uid: the mobile phone verification; the person sends the phone
     * number, which verifies one user only.
     */
    private static synchronized String verifyPage(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        Member member = member(user);
        String phone = request.param("phone");
        if (!member.verified && (phone == null || !phone.matches("01\\d{8,9}"))) {
            return "<h1>Mobile phone verification</h1>" + (phone == null ? "" : "<p>Not a mobile phone number.</p>")
                    + form(request, "phone", "");
        }
        if (!member.verified) {
            String owner = phones.putIfAbsent(phone, user);
            if (owner != null && !owner.equals(user)) {
                return "<p>The number verifies another account.</p>" + answer("cellPhone_verify", "SELF_AUTH", 1, "ALREADY_VERIFIED_PHONE");
            }
            member.verified = true;
        }
        return "<p>Your mobile phone is verified.</p>" + answer("cellPhone_verify", null, 0, null);
    }

    /** GET /referral/payco/index?game_code&uid: the PAYCO terms; the person agrees with the PAYCO id to link. */
    private static synchronized String agreePage(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        Member member = member(user);
        String paycoId = request.param("payco_id");
        if (member.payco.isEmpty() && (paycoId == null || paycoId.isEmpty())) {
            return "<h1>PAYCO terms</h1><p>Agree with your PAYCO id to exchange credits for PAYCO points.</p>" + form(request, "payco_id", "");
        }
        if (member.payco.isEmpty()) {
            String key = "PM" + user;
            member.payco.put(key, new JSONObject().put("memberKey", key).put("maskedMemberId", paycoId.substring(0, Math.min(3, paycoId.length())) + "***")
                    .put("restMileage", 0).put("availableMileage", 0).put("updatedDate", System.currentTimeMillis()));
        }
        return "<p>PAYCO is linked.</p>" + answer("paycoUser_verify", null, 0, null);
    }

    /** GET /referral/payco/terms?game_code&uid: withdrawing the PAYCO agreement; the person confirms with "yes". */
    private static synchronized String withdrawPage(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Member member = member(userKey(request));
        if (member.payco.isEmpty()) {
            return "<p>PAYCO is not linked.</p>" + answer("paycoUser_withdraw", "PAYCO_TERMS", 2, "NOT_AGREED");
        }
        if (!"yes".equals(request.param("withdraw"))) {
            return "<h1>PAYCO terms</h1><p>Withdraw your agreement? (yes)</p>" + form(request, "withdraw", "");
        }
        member.payco.clear();
        return "<p>PAYCO is unlinked.</p>" + answer("paycoUser_withdraw", null, 0, null);
    }

    /** GET /referral/payco/trade?game_code&uid: the credit exchange; the person sends the credits to exchange. */
    private static synchronized String exchangePage(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String user = userKey(request);
        Member member = member(user);
        if (member.payco.isEmpty()) return "<p>PAYCO is not linked.</p>" + answer("paycoUser_exchage_credit", "PAYCO_EXCHANGE_CREDIT", 1, "NOT_FOUND_MEMBER");
        if (member.balance < 1) return "<p>No credits.</p>" + answer("paycoUser_exchage_credit", "PAYCO_EXCHANGE_CREDIT", 2, "NOT_ENOUGH_CREDIT");
        if (request.param("credit") == null) {
            return "<h1>Credit exchange</h1><p>" + member.balance + " credits</p>" + form(request, "credit", String.valueOf(member.balance));
        }
        try {
            JSONObject trade = exchange(user, gameCode(request), member.payco.keySet().iterator().next(), Integer.parseInt(request.param("credit")));
            return "<p>Exchanged: " + trade.getLong("payco_point") + " PAYCO points.</p>" + answer("paycoUser_exchage_credit", null, 0, null);
        } catch (NumberFormatException | PlatformServer.Failure e) {
            return "<p>Not exchanged.</p>" + answer("paycoUser_exchage_credit", "PAYCO_EXCHANGE_CREDIT", 2, "NOT_ENOUGH_CREDIT");
        }
    }

    /** The page's form: the request's game and user, and the field the person fills in. */
    private static String form(PlatformServer.Request request, String field, String value) {
        return "<form method=\"post\">" + input("hidden", "game_code", request.param("game_code")) + input("hidden", "uid", request.param("uid"))
                + input("text", field, value) + "</form>";
    }

    private static String input(String type, String name, String value) {
        return "<input type=\"" + type + "\" name=\"" + name + "\" value=\"" + PlatformServer.escape(value) + "\">";
    }

    /** The page's script: it hands the web view the action's result (success, or the error of that type and code). */
    private static String answer(String action, String errorType, int errorCode, String description) throws JSONException {
        JSONObject param = new JSONObject().put("status", errorType == null ? 1 : 0);
        if (errorType != null) {
            param.put("error", new JSONObject().put("error_type", errorType).put("error_code", errorCode).put("description", description));
        }
        JSONObject response = new JSONObject().put("joyple", new JSONObject().put("action", action).put("param", param));
        return "<script>JoypleData.joypleResponse(" + JSONObject.quote(response.toString()) + ")</script>";
    }

    // ---- helpers ----

    private static PlatformServer.Failure failure(String type, int code, String description) throws JSONException {
        return new PlatformServer.Failure(new JSONObject().put("error_type", type).put("error_code", code).put("description", description));
    }

    /** The game code of the request: "game_code", or the second value of its Authorization header. */
    private static String gameCode(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String code = request.param("game_code");
        if (code == null) code = request.authorization()[1];
        if (!code.matches("\\d+")) throw failure("REFERRAL", 4, "INVALID_GAME");
        return code;
    }

    /** The user of the request's uid: the user key decrypted with the game's key, of an account the server has. */
    private static String userKey(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        PlatformServer.Request lookup = new PlatformServer.Request(request.method, request.path);
        lookup.headers.putAll(request.headers);
        lookup.params.put("gcode", gameCode(request));
        String user = CommonServer.game(lookup).decrypt(String.valueOf(request.param("uid")));
        if (user == null || AccountServer.account(user) == null) throw failure("REFERRAL", 1, "INVALID_USER");
        return user;
    }

    private static Member member(String userKey) {
        return members.computeIfAbsent(userKey, k -> new Member());
    }

    private static void earn(String userKey, int credit, String detail, String game, String from) throws JSONException {
        Member member = member(userKey);
        member.balance += credit;
        member.history.add(entry("SAVE", detail, credit, game, from));
    }

    private static JSONObject entry(String logType, String detail, int credit, String game, String userKey) throws JSONException {
        return new JSONObject().put("point_type", "CREDIT").put("log_type", logType).put("detail_type", detail)
                .put("credit_amount", credit).put("type", credit > 0 ? "+" : "-").put("game_code", Integer.parseInt(game))
                .put("userkey", userKey).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    }

    private static String newCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        return code.toString();
    }
}
