// Part of the platform server stand-in (see PlatformServer): the account server. It keeps the accounts it
// creates (a guest by the device id of the Device-Info header, an e-mail with its password, an outside
// service's id), issues access and refresh tokens, links services to accounts, and answers with the client's
// error codes where a request is wrong. Access tokens live an hour and refresh tokens two weeks on the
// server's clock, which passTime moves on (as a long pause in play would).
//
// Other parts of the stand-in find the logged-in user of a request with userKey(request) (from the
// Authorization header "Bearer secret:access:refresh:" or "secret:access::") and the account with account(key).
package platformserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AccountServer {
    static final int GUEST = 1;
    static final int EMAIL = 3;
    static final int KAKAO = 28;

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

        Account(String userKey) {
            this.userKey = userKey;
        }

        public String userKey() {
            return userKey;
        }

        /** The e-mail login of the account, "" when it has none. */
        public String email() {
            return email;
        }

        /** The services linked to the account: login type (AuthType's code) -> the id there. */
        public Map<Integer, String> services() {
            return Collections.unmodifiableMap(services);
        }

        /** The device ids (jdid) the account logged in from. */
        public Set<String> devices() {
            return Collections.unmodifiableSet(devices);
        }

        public boolean isGuest() {
            return services.size() == 1 && services.containsKey(GUEST);
        }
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

    /** The server's clock moves on: tokens issued before may expire. */
    public static synchronized void passTime(long seconds) {
        clockOffset += seconds;
    }

    static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static String token() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    /** The Authorization header's values: client secret, access token, refresh token. */
    private static String[] authorization(PlatformServer.Request request) {
        String header = request.headers.getOrDefault("authorization", "").replaceFirst("^Bearer ", "");
        String[] values = header.split(":", -1);
        return new String[] {values[0], values.length > 1 ? values[1] : "", values.length > 2 ? values[2] : ""};
    }

    private static Session session(PlatformServer.Request request) throws PlatformServer.Failure {
        Session session = byAccess.get(authorization(request)[1]);
        if (session == null) throw new PlatformServer.Failure(-5, "INVALID_TOKEN");
        if (session.accessExpires <= now()) throw new PlatformServer.Failure(-4, "API_TOKEN_EXPIRES");
        return session;
    }
}
