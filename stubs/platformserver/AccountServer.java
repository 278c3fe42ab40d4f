// Part of the platform server stand-in (see PlatformServer): the account server. It keeps the accounts it
// creates (a guest by the device id of the Device-Info header, an e-mail with its password, an outside
// service's id), issues access and refresh tokens, links services to accounts, and answers with the client's
// error codes where a request is wrong. Access tokens live an hour and refresh tokens two weeks on the
// server's clock, which passTime moves on (as a long pause in play would).
//
// Other parts of the stand-in find the logged-in user of a request with userKey(request) (from the
// Authorization header "Bearer secret:access:refresh:" or "secret:access::") and the account with account(key).
package platformserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AccountServer {
    static final int GUEST = 1;
    static final int EMAIL = 3;
    static final int KAKAO = 28;
    /** the profile's service types of the login types */
    private static final Map<Integer, String> SERVICE_TYPES = Map.of(GUEST, "guest", EMAIL, "joyple", 4, "facebook",
            5, "google", 8, "google_play", KAKAO, "kakao", 29, "vtc", 31, "apple");
    /** Korean law: a consent to ad information is recalled to the user every two years. */
    private static final long AD_CONSENT_REMINDER = 2 * 365 * 24 * 60 * 60L;
    private static final String AD_CONSENT_WITHDRAWAL = "게임 내 설정 > 알림 > 광고성 정보 수신";

    private static final long ACCESS_LIFETIME = 60 * 60;
    private static final long REFRESH_LIFETIME = 14 * 24 * 60 * 60;

    /** A Joyple account as the server keeps it. */
    public static final class Account {
        final String userKey;
        String email = "";
        String password = "";
        /** login type -> the account's id at that service (a guest's device id, the e-mail, an outside id) */
        final Map<Integer, String> services = new LinkedHashMap<>();
        final Set<String> devices = new LinkedHashSet<>();
        final Set<CommonServer.Game> games = new LinkedHashSet<>();
        boolean withdrawn;
        long lastLogin;
        /** the uploaded profile image's URL, "" before the first upload */
        String profileImageUrl = "";
        /** the Chinese real name and ID number, null before they were added */
        String realName;
        String idNumber;
        /** game -> the consent to ad information there */
        final Map<CommonServer.Game, AdConsent> adConsents = new HashMap<>();

        Account(String userKey) {
            this.userKey = userKey;
        }

        public String userKey() {
            return userKey;
        }

        public boolean isGuest() {
            return services.size() == 1 && services.containsKey(GUEST);
        }
    }

    /** A consent to ad information: on or off, when it was given, when the user was last reminded of it. */
    private static final class AdConsent {
        boolean on;
        long agreed;
        long reminded;
        String gameName = "";
    }

    /** One login: its tokens, and the account it is (a merge may move it to another). */
    private static final class Session {
        Account account;
        final String access = token();
        final String refresh = token();
        final long accessExpires = now() + ACCESS_LIFETIME;
        final long refreshExpires = now() + REFRESH_LIFETIME;

        Session(Account account) {
            this.account = account;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    private static long nextUserKey = 10000001;
    private static long clockOffset;
    private static final Map<String, Account> accounts = new HashMap<>();
    /** "loginType:id" -> account */
    private static final Map<String, Account> identities = new HashMap<>();
    private static final Map<String, Session> byAccess = new HashMap<>();
    private static final Map<String, Session> byRefresh = new HashMap<>();

    static void register(PlatformServer server) {
        server.route("/v2/thirdparty/check", AccountServer::check);
        server.route("/v2/login", AccountServer::login);
        server.route("/v2/users/join", AccountServer::join);
        server.route("/v2/auto-login", AccountServer::reissue);
        server.route("/session/logout", AccountServer::logout);
        server.route("/v2/users/deactivate", AccountServer::withdraw);
        server.route("/v2/users/guest/reset", AccountServer::resetGuest);
        server.route("/user/services", AccountServer::deviceUser);
        server.route("/v2/users/pw/find", AccountServer::findPassword);
        server.route("/v2/users/pw/check", AccountServer::checkPassword);
        server.route("/v2/users/pw/change", AccountServer::changePassword);
        server.route("/v2/thirdparty/link", AccountServer::link);
        server.route("/v2/thirdparty/verify", AccountServer::verify);
        server.route("/v2/thirdparty/change", AccountServer::merge);
        server.route("/v2/thirdparty/collect", AccountServer::collectThirdParty);
        server.route("/collect/ad-id", AccountServer::collectAdId);
        server.route("/v2/users/profile", AccountServer::profile);
        server.route("/v2/users/profile-image/change", request -> profileImage(server, request));
        server.page("/helpdesk", AccountServer::helpdesk);
        server.route("/users/realname/exists", AccountServer::realName);
        server.route("/users/realname/add", AccountServer::addRealName);
        // the content server's path: the consent belongs to the account's profile
        server.route("/v2.1/policy/ad-information/set-status", AccountServer::adConsent);
        server.page("/v2/thirdparty/apple/login", AccountServer::appleLoginPage);
        server.page("/v2/thirdparty/apple/login/authorize", AccountServer::appleAuthorizePage);
    }

    // ---- login ----

    /**
     * POST|GET /v2/thirdparty/check: whether the account of login_type (and its id) exists (game_exists), agreed
     * to the game's required terms (policy) and, given pw, whether it matches (password_match); without
     * login_type, the account of the access token.
     */
    private static synchronized JSONObject check(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        CommonServer.Game game = CommonServer.game(request);
        JSONObject result = new JSONObject();
        Account account;
        if (isEmpty(request.param("login_type"))) {
            account = session(request).account;
        } else {
            int loginType = loginType(request);
            account = find(loginType, id(request, loginType));
            String pw = !isEmpty(request.param("pw")) ? request.param("pw") : request.param("password");
            if (loginType == EMAIL && account != null && pw != null) {
                result.put("password_match", account.password.equals(pw) ? 1 : 0);
            }
        }
        return result.put("game_exists", account != null ? 1 : 0)
                .put("policy", account != null && PolicyServer.agreedRequired(game, account.userKey) ? 1 : 0);
    }

    /** POST /v2/login: a guest (made at its first login), an e-mail with its password, or an outside service's id. */
    private static synchronized JSONObject login(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        int loginType = loginType(request);
        String id = id(request, loginType);
        Account account = find(loginType, id);
        if (loginType == EMAIL) {
            if (account == null) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
            if (!account.password.equals(request.param("pw"))) throw new PlatformServer.Failure(-101, "WRONG_PWD");
        } else if (loginType == KAKAO && isEmpty(request.param("sns_access_token"))) {
            throw new PlatformServer.Failure(-145, "THIRD_PARTY_AUTH_ERROR");
        }
        if (account == null) {
            account = create();
            link(account, loginType, id);
        }
        return tokens(request, account);
    }

    /** POST /v2/users/join email, pw: a new e-mail account, logged in. */
    private static synchronized JSONObject join(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String email = email(request.param("email"));
        String pw = password(request.param("pw"));
        if (identities.containsKey(EMAIL + ":" + email)) throw new PlatformServer.Failure(-113, "DUPLICATED_EMAIL");
        Account account = create();
        account.password = pw;
        link(account, EMAIL, email);
        return tokens(request, account);
    }

    /** GET|POST /v2/auto-login: new tokens for the refresh token of the Authorization header. */
    private static synchronized JSONObject reissue(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Session session = byRefresh.get(request.authorization()[2]);
        if (session == null) throw new PlatformServer.Failure(-5, "INVALID_TOKEN");
        end(session);
        if (session.refreshExpires <= now()) throw new PlatformServer.Failure(-5, "REFRESH_TOKEN_EXPIRED");
        return tokens(request, session.account);
    }

    /** POST /session/logout: the session's tokens end. */
    private static synchronized JSONObject logout(PlatformServer.Request request) throws PlatformServer.Failure {
        end(session(request));
        return new JSONObject();
    }

    /** POST /v2/users/deactivate: the account is withdrawn (its e-mail and outside ids stay taken), its logins end. */
    private static synchronized JSONObject withdraw(PlatformServer.Request request) throws PlatformServer.Failure {
        Account account = session(request).account;
        account.withdrawn = true;
        identities.remove(GUEST + ":" + account.services.get(GUEST));
        endAll(account);
        return new JSONObject();
    }

    /** POST /v2/users/guest/reset: the guest account is gone; the device's next guest login makes a new one. */
    private static synchronized JSONObject resetGuest(PlatformServer.Request request) throws PlatformServer.Failure {
        Account account = session(request).account;
        if (!account.isGuest()) throw new PlatformServer.Failure(-108, "UNREGISTERD_GUEST_USER");
        identities.remove(GUEST + ":" + account.services.get(GUEST));
        accounts.remove(account.userKey);
        endAll(account);
        return new JSONObject();
    }

    /**
     * GET {common}/user/services?gcode&jdid[&login_type]: the account last logged in from the device (linked to
     * that login type when given), -100 for none.
     */
    private static synchronized JSONObject deviceUser(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String jdid = request.require("jdid");
        String loginType = request.param("login_type");
        Account found = null;
        for (Account account : accounts.values()) {
            if (loginType != null && !account.services.containsKey(Integer.valueOf(loginType))) continue;
            if (!account.withdrawn && account.devices.contains(jdid)
                    && (found == null || account.lastLogin > found.lastLogin)) found = account;
        }
        if (found == null) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        JSONArray services = new JSONArray();
        for (Map.Entry<Integer, String> service : found.services.entrySet()) {
            services.put(new JSONObject().put("service_code", service.getKey()).put("service_id", service.getValue())
                    .put("is_connected", 1));
        }
        return new JSONObject().put("userkey", found.userKey).put("services", services);
    }

    // ---- passwords ----

    /** GET /v2/users/pw/find email: a temporary password replaces the old one and is mailed (printed here). */
    private static synchronized JSONObject findPassword(PlatformServer.Request request) throws PlatformServer.Failure {
        String email = email(request.param("email"));
        Account account = identities.get(EMAIL + ":" + email);
        if (account == null) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        if (account.withdrawn) throw new PlatformServer.Failure(-127, "QUIT_USER");
        account.password = token().substring(0, 10);
        System.out.println("server mail to " + email + ": temporary password " + account.password);
        return new JSONObject();
    }

    /** POST /v2/users/pw/check pw: whether pw is the password of the logged-in e-mail account. */
    private static synchronized JSONObject checkPassword(PlatformServer.Request request) throws PlatformServer.Failure {
        Account account = session(request).account;
        if (account.email.isEmpty()) throw new PlatformServer.Failure(-111, "NOT_EXISTS_LOGIN_TYPE");
        if (!account.password.equals(request.param("pw"))) throw new PlatformServer.Failure(-114, "NOT_MATCHED_PWD");
        return new JSONObject();
    }

    /** POST /v2/users/pw/change pw: the logged-in e-mail account's new password. */
    private static synchronized JSONObject changePassword(PlatformServer.Request request) throws PlatformServer.Failure {
        Account account = session(request).account;
        String pw = password(request.param("pw"));
        if (account.email.isEmpty()) throw new PlatformServer.Failure(-111, "NOT_EXISTS_LOGIN_TYPE");
        account.password = pw;
        return new JSONObject();
    }

    // ---- linked services ----

    /**
     * POST /v2/thirdparty/link login_type (+ uid and sns_key for an e-mail, the outside id or token otherwise):
     * the service is linked to the logged-in account.
     */
    private static synchronized JSONObject link(PlatformServer.Request request) throws PlatformServer.Failure {
        Account account = session(request).account;
        int loginType = loginType(request);
        if (loginType == GUEST) throw new PlatformServer.Failure(-111, "NOT_EXISTS_LOGIN_TYPE");
        String id = id(request, loginType);
        String password = loginType == EMAIL ? password(request.param("sns_key")) : null;
        Account owner = identities.get(loginType + ":" + id);
        if (account.services.containsKey(loginType)) throw new PlatformServer.Failure(-122, "ALREADY_SERVICED_ON");
        if (owner != null) {
            if (loginType == EMAIL) throw new PlatformServer.Failure(-137, "ALEADY_EXISTS_UID");
            throw new PlatformServer.Failure(-121, "ALREADY_EXISTS_GAMEINFO");
        }
        if (password != null) account.password = password;
        link(account, loginType, id);
        return new JSONObject();
    }

    /**
     * POST /v2/thirdparty/verify login_type (+ id or token): who holds the service the logged-in account could
     * not link. dup_type 0: no one; 1: another account that never played this game; 2: one that did.
     */
    private static synchronized JSONObject verify(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Account account = session(request).account;
        CommonServer.Game game = CommonServer.game(request);
        int loginType = loginType(request);
        Account owner = find(loginType, id(request, loginType));
        JSONObject result = new JSONObject().put("login_type", loginType).put("current_userkey", account.userKey);
        if (owner == null || owner == account) return result.put("dup_type", 0);
        return result.put("dup_type", owner.games.contains(game) ? 2 : 1).put("userkey", owner.userKey);
    }

    /**
     * POST /v2/thirdparty/change login_type (+ id or token), email (the user key, or the e-mail, of the account
     * the person chose): the service stays with the chosen account. Choosing the account that holds it moves
     * this login to that account; choosing the logged-in one moves the service here.
     */
    private static synchronized JSONObject merge(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Session session = session(request);
        Account account = session.account;
        int loginType = loginType(request);
        String id = id(request, loginType);
        Account owner = find(loginType, id);
        if (owner == null || owner == account) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        String chosen = request.require("email");
        if (chosen.equals(owner.userKey) || chosen.equals(owner.email)) {
            session.account = owner;
            owner.games.addAll(account.games);
            owner.devices.addAll(account.devices);
        } else if (chosen.equals(account.userKey) || chosen.equals(account.email)) {
            owner.services.remove(loginType);
            if (account.services.containsKey(loginType)) identities.remove(loginType + ":" + account.services.get(loginType));
            link(account, loginType, id);
        } else {
            throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        }
        return new JSONObject().put("userkey", session.account.userKey);
    }

    /**
     * POST /v2/thirdparty/collect auth_type, auth_token: an outside service's token of the logged-in user, taken (the
     * request's line shows the user).
     */
    private static synchronized JSONObject collectThirdParty(PlatformServer.Request request) throws PlatformServer.Failure {
        request.params.put("userkey", session(request).account.userKey);
        return new JSONObject();
    }

    /**
     * POST /collect/ad-id c, userkey, udid, adid (each encrypted with the game's key; adid "" when the user limits ad
     * tracking), adid_state: the device's advertising id of a user, taken. The request's line shows the values decrypted.
     */
    private static synchronized JSONObject collectAdId(PlatformServer.Request request) throws PlatformServer.Failure {
        CommonServer.Game game = CommonServer.game(request);
        String userKey = user(game.decrypt(request.require("userkey")));
        String adid = isEmpty(request.param("adid")) ? "" : game.decrypt(request.param("adid"));
        request.params.put("decrypted", "userkey " + userKey + ", udid " + game.decrypt(request.require("udid")) + ", adid " + adid);
        return new JSONObject();
    }

    // ---- profile ----

    /**
     * GET /v2/users/profile scope (user_info, services, devices, games, ad_information_policy, ...): the logged-in
     * account (its games and characters from UserServer).
     * The ad information consent is in it when the game's two-yearly reminder of it is due.
     */
    private static synchronized JSONObject profile(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Account account = session(request).account;
        String scope = request.param("scope") == null ? "" : request.param("scope");
        JSONObject result = new JSONObject();
        if (scope.contains("user_info")) {
            result.put("user_info", new JSONObject().put("userkey", account.userKey).put("email", account.email)
                    .put("profile_image_url", account.profileImageUrl));
        }
        if (scope.contains("services")) {
            JSONArray services = new JSONArray();
            for (Map.Entry<Integer, String> service : account.services.entrySet()) {
                services.put(new JSONObject().put("service_code", service.getKey()).put("service_id", service.getValue())
                        .put("service_type", SERVICE_TYPES.getOrDefault(service.getKey(), "etc")).put("is_connected", 1));
            }
            result.put("services", services);
        }
        if (scope.contains("devices")) {
            JSONArray devices = new JSONArray();
            for (String jdid : account.devices) devices.put(new JSONObject().put("jdid", jdid));
            result.put("devices", devices);
        }
        if (scope.contains("games")) result.put("games", UserServer.games(account));
        AdConsent consent = account.adConsents.get(CommonServer.game(request));
        if (scope.contains("ad_information_policy") && consent != null && consent.on
                && now() >= Math.max(consent.agreed, consent.reminded) + AD_CONSENT_REMINDER) {
            result.put("ad_information_policy", new JSONObject().put("game_name", consent.gameName)
                    .put("agree_date", consent.agreed).put("withdrawal_position", AD_CONSENT_WITHDRAWAL));
        }
        return result;
    }

    /**
     * POST /v2/users/profile-image/change, multipart with the image as "file": it becomes the logged-in account's
     * profile image, served at the URL answered.
     */
    private static JSONObject profileImage(PlatformServer server, PlatformServer.Request request)
            throws PlatformServer.Failure, JSONException {
        Account account;
        synchronized (AccountServer.class) {
            account = session(request).account;
        }
        byte[] image = multipartFile(request, "file");
        if (image == null || image.length == 0) throw new PlatformServer.Failure(-100, "missing parameter file");
        String path = "/profile-image/" + account.userKey + "/" + token().substring(0, 8);
        server.image(path, image);
        synchronized (AccountServer.class) {
            account.profileImageUrl = server.url() + path;
        }
        System.out.println("server profile image of " + account.userKey + ": " + image.length + " bytes");
        return new JSONObject().put("profile_image_url", account.profileImageUrl);
    }

    /** The bytes of a multipart body's file part of that name, or null. */
    private static byte[] multipartFile(PlatformServer.Request request, String name) {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps each byte as one char
        String body = new String(request.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /**
     * POST {common}/helpdesk client_secret, uid (the user key encrypted with the game's key; empty for someone not
     * logged in), lan, mcc, nickname, server, user_fields: the help desk's page for the user.
     */
    private static String helpdesk(PlatformServer.Request request) throws PlatformServer.Failure {
        request.params.putIfAbsent("c", request.require("client_secret"));
        String userKey = isEmpty(request.param("uid")) ? "" : SystemServer.user(request);
        if (!userKey.isEmpty()) user(userKey);
        StringBuilder page = new StringBuilder("<h1>Help desk</h1><p>").append(userKey.isEmpty() ? "Not logged in" : "User " + userKey);
        for (String field : new String[] {"nickname", "server", "user_fields"}) {
            page.append("<br>").append(field).append(": ").append(PlatformServer.escape(request.param(field)));
        }
        return page.append("</p>").toString();
    }

    // ---- Chinese real name ----

    /**
     * GET /users/realname/exists [id_number]: whether the logged-in account has its real name (is_authorized), may
     * add it (allow_realname) and, given an ID number, whether another account holds it (exist_duplicate_id).
     * This server checks no one's name against the state's records: is_test_server.
     */
    private static synchronized JSONObject realName(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Account account = session(request).account;
        JSONObject result = new JSONObject().put("is_authorized", account.realName != null ? 1 : 0)
                .put("allow_realname", account.realName != null ? 0 : 1).put("is_test_server", 1);
        String idNumber = request.param("id_number");
        if (idNumber != null) result.put("exist_duplicate_id", idNumberHolder(idNumber.toUpperCase(), account) != null ? 1 : 0);
        return result;
    }

    /**
     * POST /users/realname/add name, id_number: the logged-in account's real name, once; the ID number must be a
     * resident ID (17 digits and a check digit, 0-9 or X) that no other account holds.
     */
    private static synchronized JSONObject addRealName(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Account account = session(request).account;
        String name = request.require("name").trim();
        String idNumber = request.require("id_number").trim().toUpperCase();
        if (account.realName != null) throw new PlatformServer.Failure(-139, "ALREADY_AUTHORIZED");
        if (!isResidentId(idNumber)) throw new PlatformServer.Failure(-139, "INVALID_ID_NUMBER");
        if (idNumberHolder(idNumber, account) != null) throw new PlatformServer.Failure(-139, "DUPLICATED_ID_NUMBER");
        account.realName = name;
        account.idNumber = idNumber;
        return new JSONObject().put("userkey", account.userKey).put("name", name);
    }

    private static Account idNumberHolder(String idNumber, Account except) {
        for (Account other : accounts.values()) {
            if (other != except && !other.withdrawn && idNumber.equals(other.idNumber)) return other;
        }
        return null;
    }

    /** A Chinese resident ID: 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean isResidentId(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return id.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    // ---- ad information consent ----

    /**
     * POST {contents}/v2.1/policy/ad-information/set-status status on|off, time_type, location_type: the logged-in
     * user's consent to ad information in the game changes; location_type "regularly" is the user's confirmation
     * of the two-yearly reminder.
     */
    private static synchronized JSONObject adConsent(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        Account account = session(request).account;
        String status = request.require("status");
        if (!status.equals("on") && !status.equals("off")) throw new PlatformServer.Failure(-100, "INVALID_STATUS");
        AdConsent consent = account.adConsents.computeIfAbsent(CommonServer.game(request), game -> new AdConsent());
        if (status.equals("on") && !consent.on) {
            consent.agreed = now();
            consent.gameName = request.device("package_name");
        }
        if ("regularly".equals(request.require("location_type"))) consent.reminded = now();
        consent.on = status.equals("on");
        return new JSONObject().put("changed_ad_type", request.require("time_type")).put("changed_ad_status", status)
                .put("changed_date", now());
    }

    // ---- sign-in with Apple (the web page the SDK opens) ----

    /**
     * POST /v2/thirdparty/apple/login login_type=31, client_secret (the web view's post): the Apple sign-in page,
     * a form where the person enters the Apple id.
     */
    private static String appleLoginPage(PlatformServer.Request request) throws PlatformServer.Failure {
        if (!String.valueOf(31).equals(request.param("login_type"))) throw new PlatformServer.Failure(-111, "NOT_EXISTS_LOGIN_TYPE");
        return appleForm(request.require("client_secret"), "");
    }

    /**
     * POST /v2/thirdparty/apple/login/authorize apple_id, client_secret: the page hands the app "id_token:code"
     * through the web view's bridge (Signinwithapple.setMessage). The id token is an unsigned JWT whose "sub" is the
     * Apple id; its parts are in plain Base64, which the app decodes.
     */
    private static String appleAuthorizePage(PlatformServer.Request request) throws PlatformServer.Failure, JSONException {
        String secret = request.require("client_secret");
        String appleId = request.param("apple_id") == null ? "" : request.param("apple_id").trim();
        if (!appleId.matches("[\\w.@+-]+")) return appleForm(secret, "Enter your Apple ID.");
        String claims = new JSONObject().put("iss", "https://appleid.apple.com").put("sub", appleId)
                .put("email", appleId.contains("@") ? appleId : appleId + "@privaterelay.appleid.com").put("iat", now()).toString();
        Base64.Encoder base64 = Base64.getEncoder();
        String idToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
        return "<p>Signed in with Apple as " + appleId + "</p>"
                + "<script>Signinwithapple.setMessage(" + JSONObject.quote(idToken + ":c" + token().substring(0, 16)) + ");</script>";
    }

    private static String appleForm(String secret, String message) {
        return "<h1>Sign in with Apple (stand-in)</h1><p>" + message + "</p>"
                + "<form method=\"post\" action=\"/v2/thirdparty/apple/login/authorize\">"
                + "<input type=\"hidden\" name=\"client_secret\" value=\"" + PlatformServer.escape(secret) + "\">"
                + "<input type=\"text\" name=\"apple_id\" value=\"\"><button type=\"submit\">Continue</button></form>";
    }

    // ---- helpers ----

    private static Account create() {
        Account account = new Account(String.valueOf(nextUserKey++));
        accounts.put(account.userKey, account);
        return account;
    }

    private static void link(Account account, int loginType, String id) {
        account.services.put(loginType, id);
        if (loginType == EMAIL) account.email = id;
        identities.put(loginType + ":" + id, account);
    }

    /** The account of a service id; a withdrawn one answers -104 (a withdrawn guest is gone). */
    private static Account find(int loginType, String id) throws PlatformServer.Failure {
        Account account = identities.get(loginType + ":" + id);
        if (account != null && account.withdrawn) throw new PlatformServer.Failure(-104, "WITHDRAW_USER");
        return account;
    }

    /** A new login of the account from the request's device, into its game: the tokens the client keeps. */
    private static JSONObject tokens(PlatformServer.Request request, Account account) throws PlatformServer.Failure, JSONException {
        CommonServer.Game game = CommonServer.game(request);
        account.games.add(game);
        String jdid = request.device("jdid");
        if (!jdid.isEmpty()) account.devices.add(jdid);
        account.lastLogin = System.nanoTime();
        PolicyServer.agreeRequired(game, account.userKey);
        Session session = new Session(account);
        byAccess.put(session.access, session);
        byRefresh.put(session.refresh, session);
        return new JSONObject().put("access_token", session.access).put("refresh_token", session.refresh);
    }

    private static void end(Session session) {
        byAccess.remove(session.access);
        byRefresh.remove(session.refresh);
    }

    private static void endAll(Account account) {
        byAccess.values().removeIf(session -> session.account == account);
        byRefresh.values().removeIf(session -> session.account == account);
    }

    private static int loginType(PlatformServer.Request request) throws PlatformServer.Failure {
        try {
            return Integer.parseInt(request.require("login_type"));
        } catch (NumberFormatException e) {
            throw new PlatformServer.Failure(-111, "NOT_EXISTS_LOGIN_TYPE");
        }
    }

    /**
     * The account's id at the service of login_type: a guest's device id, the e-mail (uid or email), or the outside
     * service's id: the one its token vouches for (the "sub", "user_id" or "uid" of the unsigned JWT that the sign-in
     * stand-ins give as sns_access_token), else id or uid.
     */
    private static String id(PlatformServer.Request request, int loginType) throws PlatformServer.Failure {
        if (loginType == GUEST) {
            String jdid = request.device("jdid");
            if (jdid.isEmpty()) throw new PlatformServer.Failure(-126, "UNREGISTERD_UDID");
            return jdid;
        }
        if (loginType == EMAIL) return email(!isEmpty(request.param("uid")) ? request.param("uid") : request.param("email"));
        String id = loginType == KAKAO ? null : tokenSubject(request.param("sns_access_token"));
        if (isEmpty(id)) id = !isEmpty(request.param("id")) ? request.param("id") : request.param("uid");
        if (isEmpty(id)) throw new PlatformServer.Failure(-145, "THIRD_PARTY_AUTH_ERROR");
        return id;
    }

    private static String tokenSubject(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] payload = Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_'));
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            for (String name : new String[] {"sub", "user_id", "uid"}) {
                if (!isEmpty(claims.optString(name))) return claims.optString(name);
            }
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    private static String email(String email) throws PlatformServer.Failure {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new PlatformServer.Failure(-115, "BAD_EMAIL");
        return email.toLowerCase();
    }

    private static String password(String pw) throws PlatformServer.Failure {
        if (pw == null || pw.length() < 6 || pw.length() > 20) throw new PlatformServer.Failure(-124, "INVALID_PWD_LENGTH");
        return pw;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The user key of the request's logged-in user, from the access token of its Authorization header.
     * Throws the client's -4 (API_TOKEN_EXPIRES: the client reissues its tokens and asks again) for an expired
     * access token, and -5 (INVALID_TOKEN) when there is no token or the server never issued it.
     */
    public static synchronized String userKey(PlatformServer.Request request) throws PlatformServer.Failure {
        return session(request).account.userKey;
    }

    /** The account of a user key, or null when there is none (never made, reset or withdrawn). */
    public static synchronized Account account(String userKey) {
        Account account = accounts.get(userKey);
        return account == null || account.withdrawn ? null : account;
    }

    /** The account of a user key the client sent; -100 when there is none. */
    static String user(String userKey) throws PlatformServer.Failure {
        if (userKey == null || account(userKey) == null) throw new PlatformServer.Failure(-100, "UNREGISTERD_USER");
        return userKey;
    }

    /** The server's clock moves on: tokens issued before may expire. */
    public static synchronized void passTime(long seconds) {
        clockOffset += seconds;
    }

    static long now() {
        return nowMillis() / 1000;
    }

    static long nowMillis() {
        return System.currentTimeMillis() + clockOffset * 1000;
    }

    private static String token() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    private static Session session(PlatformServer.Request request) throws PlatformServer.Failure {
        Session session = byAccess.get(request.authorization()[1]);
        if (session == null) throw new PlatformServer.Failure(-5, "INVALID_TOKEN");
        if (session.accessExpires <= now()) throw new PlatformServer.Failure(-4, "API_TOKEN_EXPIRES");
        return session;
    }
}
