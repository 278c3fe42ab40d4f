package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** AuthPlugin's jobs as Unity calls them, against the account server stand-in (one per JVM: own ids and e-mails). */
public class AuthPluginTest extends HostTest {
    private static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";
    private static int games;
    private final String unique = Long.toString(System.nanoTime(), 36);

    /** The SDK started for a game of its own. */
    private void start(boolean ignoreEula) throws Exception {
        int game = 9300 + ++games;
        host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-auth-" + game + "\" " + game + " 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server",
                "wait 3000",
                AUTH + "SetIgnoreEULA " + ignoreEula);
    }

    private String call(String method, Object... args) throws Exception {
        StringBuilder line = new StringBuilder(AUTH + method);
        for (Object arg : args) line.append(' ').append(arg instanceof String ? JSONObject.quote((String) arg) : arg);
        return host.run(line.toString(), "wait 3000");
    }

    /** Unity's answer for a callback id. */
    private static JSONObject answer(String out, String callbackId) throws Exception {
        for (String line : out.split("\n")) {
            if (line.startsWith("UnitySendMessage") && line.contains("\"callback_id\":\"" + callbackId + "\"")) {
                return new JSONObject(line.substring(line.indexOf('{')));
            }
        }
        throw new AssertionError("no answer for " + callbackId + " in\n" + out);
    }

    private static void assertSuccess(String out, String callbackId) throws Exception {
        assertEquals(out, 1, answer(out, callbackId).getInt("status"));
    }

    private static void assertError(int code, String out, String callbackId) throws Exception {
        JSONObject answer = answer(out, callbackId);
        assertEquals(out, 0, answer.getInt("status"));
        assertEquals(out, code, answer.getJSONObject("result").getJSONObject("error").getInt("error_code"));
    }

    private static JSONObject data(String out, String callbackId) throws Exception {
        return answer(out, callbackId).getJSONObject("result").getJSONObject("data");
    }

    private String value(String method) throws Exception {
        String out = host.run(AUTH + method);
        return out.substring(out.lastIndexOf("=> ") + 3).trim();
    }

    @Test
    public void theFirstLoginWaitsForThePolicyAgreementAndLaterOnesDoNotAsk() throws Exception {
        start(false);
        String out = call("LoginWithType", "cb-guest", 1);
        assertTrue(out, out.contains("started JoyplePolicyActivity"));
        assertFalse(out, out.contains("/v2/login"));
        out = host.run("click joyple_policy_all_agree_btn", "wait 3000");
        assertTrue(out, out.contains("server POST /v2/login {"));
        assertSuccess(out, "cb-guest");
        assertEquals("true", value("IsLoggedIn"));
        assertEquals("true", value("HasAccessToken"));
        assertEquals("true", value("IsGuestUser"));
        assertEquals("1", value("GetCurrentAuthType"));
        assertNotEquals("\"\"", value("GetAccessToken"));

        assertSuccess(call("Logout", "cb-logout"), "cb-logout");
        assertEquals("false", value("IsLoggedIn"));
        out = call("LoginWithType", "cb-guest-again", 1);
        assertFalse(out, out.contains("JoyplePolicyActivity"));
        assertSuccess(out, "cb-guest-again");
    }

    @Test
    public void autoLoginReissuesTheStoredTokensAndFailsWithoutGoodOnes() throws Exception {
        start(true);
        assertSuccess(call("LoginWithType", "cb-guest", 1), "cb-guest");
        String refresh = value("GetRefreshToken");
        String out = call("Login", "cb-auto");
        assertTrue(out, out.contains("server GET /v2/auto-login"));
        assertSuccess(out, "cb-auto");
        assertNotEquals(refresh, value("GetRefreshToken"));
        assertSuccess(call("Logout", "cb-logout"), "cb-logout");
        assertEquals("false", value("HasAccessToken"));
        assertError(-514, call("Login", "cb-none"), "cb-none");

        // past the refresh token's two weeks: the stored tokens no longer log in
        assertSuccess(call("LoginWithType", "cb-guest2", 1), "cb-guest2");
        host.run("static platformserver.AccountServer passTime " + 15 * 24 * 3600);
        assertError(-5, call("Login", "cb-expired"), "cb-expired");
        assertEquals("false", value("IsLoggedIn"));
    }

    @Test
    public void aCallWithAnExpiredAccessTokenIsRetriedWithReissuedTokens() throws Exception {
        start(true);
        assertSuccess(call("LoginWithType", "cb-guest", 1), "cb-guest");
        String access = value("GetAccessToken");
        host.run("static platformserver.AccountServer passTime 7200");
        String out = call("LinkServiceWithEmail", "cb-link", unique + "@late.example", "late-pw1");
        assertTrue(out, Pattern.compile("/v2/thirdparty/link \\{[^\n]*-> 0 \\{\"errorCode\":-4[\\s\\S]*"
                + "server POST /v2/auto-login \\{} -> 1\n[\\s\\S]*/v2/thirdparty/link \\{[^\n]*-> 1\n").matcher(out).find());
        assertSuccess(out, "cb-link");
        assertNotEquals(access, value("GetAccessToken"));
    }

    @Test
    public void emailJoinAndLoginWithTheMistakesTheServerRefuses() throws Exception {
        start(true);
        String email = unique + "@join.example";
        assertSuccess(call("LoginWithJoin", "cb-join", email, "join-pw1"), "cb-join");
        assertEquals("3", value("GetCurrentAuthType"));
        assertEquals("false", value("IsGuestUser"));
        assertError(-113, call("LoginWithJoin", "cb-join-dup", email, "join-pw1"), "cb-join-dup");
        assertError(-124, call("LoginWithJoin", "cb-join-short", "x" + email, "pw"), "cb-join-short");
        assertSuccess(call("Logout", "cb-logout"), "cb-logout");
        assertError(-540, call("Logout", "cb-logout-again"), "cb-logout-again");

        assertError(-115, call("LoginWithEmail", "cb-empty", "", "join-pw1"), "cb-empty");
        assertError(-115, call("LoginWithEmail", "cb-malformed", unique + ".join.example", "join-pw1"), "cb-malformed");
        assertError(-101, call("LoginWithEmail", "cb-wrong", email, "join-pw2"), "cb-wrong");
        assertError(-100, call("LoginWithEmail", "cb-unknown", "y" + email, "join-pw1"), "cb-unknown");
        assertSuccess(call("LoginWithEmail", "cb-email", email.toUpperCase(), "join-pw1"), "cb-email");
        assertEquals("3", value("GetCurrentAuthType"));
    }

    @Test
    public void kakaoLoginFindsTheAccountByThePlayerId() throws Exception {
        start(true);
        assertError(-145, call("LoginWithKakao", "cb-no-token", "", "player-" + unique), "cb-no-token");
        assertSuccess(call("LoginWithKakao", "cb-kakao", "kakao-token-1", "player-" + unique), "cb-kakao");
        assertEquals("28", value("GetCurrentAuthType"));
        String userKey = data(call("CheckExistUserWithJDID", "cb-jdid"), "cb-jdid").getString("userkey");
        assertSuccess(call("Logout", "cb-logout"), "cb-logout");

        assertSuccess(call("LoginWithKakao", "cb-kakao-again", "kakao-token-2", "player-" + unique), "cb-kakao-again");
        JSONObject user = data(call("CheckExistUserWithJDID", "cb-jdid2"), "cb-jdid2");
        assertEquals(userKey, user.getString("userkey"));
        assertEquals(28, user.getJSONArray("services").getJSONObject(0).getInt("service_code"));
        assertEquals("player-" + unique, user.getJSONArray("services").getJSONObject(0).getString("service_id"));
    }

    @Test
    public void aWithdrawnAccountNoLongerLogsIn() throws Exception {
        start(true);
        String email = unique + "@gone.example";
        assertSuccess(call("LoginWithJoin", "cb-join", email, "gone-pw1"), "cb-join");
        assertSuccess(call("Withdraw", "cb-withdraw"), "cb-withdraw");
        assertEquals("false", value("IsLoggedIn"));
        assertError(-540, call("Withdraw", "cb-withdraw-again"), "cb-withdraw-again");
        assertError(-104, call("LoginWithEmail", "cb-email", email, "gone-pw1"), "cb-email");
        assertError(-127, host.run(AUTH + "ManagementEmailAccount \"cb-find\" {\"operationType\":\"EMAIL_FIND_PASSWD\",\"email\":\""
                + email + "\"}", "wait 3000"), "cb-find");
    }

    @Test
    public void theDevicesGuestIsFoundAndReset() throws Exception {
        start(true);
        assertEquals(0, data(call("CheckExistGuest", "cb-exist"), "cb-exist").getInt("game_exists"));
        assertFalse(data(call("CheckExistUserWithJDID", "cb-jdid"), "cb-jdid").has("userkey"));
        assertSuccess(call("LoginWithType", "cb-guest", 1), "cb-guest");
        assertEquals(1, data(call("CheckExistGuest", "cb-exist2"), "cb-exist2").getInt("game_exists"));
        JSONObject user = data(call("CheckExistUserWithJDID", "cb-jdid2"), "cb-jdid2");
        assertEquals(1, user.getJSONArray("services").getJSONObject(0).getInt("service_code"));

        assertSuccess(call("ResetGuest", "cb-reset"), "cb-reset");
        assertEquals("false", value("IsLoggedIn"));
        assertEquals(0, data(call("CheckExistGuest", "cb-exist3"), "cb-exist3").getInt("game_exists"));
        assertSuccess(call("LoginWithJoin", "cb-join", unique + "@reset.example", "reset-pw1"), "cb-join");
        assertError(-108, call("ResetGuest", "cb-reset-member"), "cb-reset-member");
    }

    private String manage(String callbackId, String operation, String email, String password) throws Exception {
        JSONObject data = new JSONObject().put("operationType", operation).put("email", email).put("password", password);
        return host.run(AUTH + "ManagementEmailAccount " + JSONObject.quote(callbackId) + " " + data, "wait 3000");
    }

    @Test
    public void aGuestGetsAnEmailLoginAndManagesItsPassword() throws Exception {
        start(true);
        String email = unique + "@mail.example";
        assertSuccess(call("LoginWithType", "cb-guest", 1), "cb-guest");
        assertSuccess(call("LinkServiceWithEmail", "cb-link", email, "mail-pw1"), "cb-link");
        assertError(-122, manage("cb-register", "EMAIL_REGISTER", "x" + email, "mail-pw1"), "cb-register");
        assertError(-114, manage("cb-check-wrong", "EMAIL_CHECK_PASSWORD", "", "mail-pw9"), "cb-check-wrong");
        assertSuccess(manage("cb-check", "EMAIL_CHECK_PASSWORD", "", "mail-pw1"), "cb-check");
        assertError(-124, manage("cb-change-short", "EMAIL_CHANGE_PASSWORD", "", "pw"), "cb-change-short");
        assertSuccess(manage("cb-change", "EMAIL_CHANGE_PASSWORD", "", "mail-pw2"), "cb-change");
        assertSuccess(call("Logout", "cb-logout"), "cb-logout");

        assertError(-113, manage("cb-dup", "EMAIL_DUPLICATE", email, ""), "cb-dup");
        assertSuccess(manage("cb-free", "EMAIL_DUPLICATE", "x" + email, ""), "cb-free");
        assertSuccess(call("LoginWithEmail", "cb-email", email, "mail-pw2"), "cb-email");
        assertSuccess(call("Logout", "cb-logout2"), "cb-logout2");

        String out = manage("cb-find", "EMAIL_FIND_PASSWD", email, "");
        assertSuccess(out, "cb-find");
        Matcher mail = Pattern.compile("server mail to " + Pattern.quote(email) + ": temporary password (\\S+)").matcher(out);
        assertTrue(out, mail.find());
        assertError(-101, call("LoginWithEmail", "cb-old", email, "mail-pw2"), "cb-old");
        assertSuccess(call("LoginWithEmail", "cb-temporary", email, mail.group(1)), "cb-temporary");

        // another account can't take the e-mail
        assertSuccess(call("Logout", "cb-logout3"), "cb-logout3");
        assertSuccess(call("LoginWithKakao", "cb-kakao", "kakao-token", "player-" + unique), "cb-kakao");
        assertError(-137, call("LinkServiceWithEmail", "cb-link-taken", email, "mail-pw3"), "cb-link-taken");
    }

    /** A Facebook access token as the Facebook stand-in makes them: an unsigned JWT of the app and user id. */
    private static String facebookToken(String userId) throws Exception {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String claims = new JSONObject().put("app_id", "fb-app-auth").put("user_id", userId).toString();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    @Test
    public void aServiceLinkedElsewhereIsVerifiedAndTheLoginMovesToItsAccount() throws Exception {
        start(true);
        host.run(AUTH + "SetAuthProviders [{\"auth_type\":4,\"facebook_app_id\":\"fb-app-auth\",\"facebook_app_client_token\":\"fb-client\"}]");
        String token = facebookToken("fb-" + unique);
        assertSuccess(call("LoginWithJoin", "cb-join", unique + "@first.example", "first-pw1"), "cb-join");
        assertSuccess(call("LinkServiceWithAuthType", "cb-link", 4, token), "cb-link");
        assertError(-122, call("LinkServiceWithAuthType", "cb-link-again", 4, token), "cb-link-again");
        assertSuccess(call("Logout", "cb-logout"), "cb-logout");

        assertSuccess(call("LoginWithJoin", "cb-join2", unique + "@second.example", "second-pw1"), "cb-join2");
        assertError(-121, call("LinkServiceWithAuthType", "cb-link2", 4, token), "cb-link2");
        JSONObject verified = data(call("RequestVerifyAccount", "cb-verify", 4), "cb-verify");
        assertEquals(2, verified.getInt("dup_type"));
        assertNotEquals(verified.getString("current_userkey"), verified.getString("userkey"));
        assertError(-100, call("RequestMergeAccount", "cb-merge-nobody", "1"), "cb-merge-nobody");
        assertSuccess(call("RequestMergeAccount", "cb-merge", verified.getString("userkey")), "cb-merge");
        // this login is the first account now
        assertSuccess(manage("cb-check", "EMAIL_CHECK_PASSWORD", "", "first-pw1"), "cb-check");
    }
}
