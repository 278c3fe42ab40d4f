package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.json.JSONObject;
import com.galvano.platform.idp.google.AuthClientGoogle;
import com.galvano.platform.idp.vtc.AuthClientVTC;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * AuthPlugin's sign-in with outside accounts (Google, Facebook, Apple, VTC, Play Games) as Unity calls it, signing
 * in on the stand-ins' screens. The SDK's auth clients keep their setup for the JVM once made: the setup errors are
 * checked first (the methods run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AuthPluginSignInTest extends HostTest {
    private static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";
    private static final String PROVIDERS = "[{\"auth_type\":5,\"google_server_id\":\"web-client.apps.googleusercontent.com\"},"
            + "{\"auth_type\":4,\"facebook_app_id\":\"1234567890\",\"facebook_app_client_token\":\"client-token\"},"
            + "{\"auth_type\":31},{\"auth_type\":29,\"vtc_client_id\":\"vtc-client\",\"vtc_client_secret\":\"vtc-secret\"}]";
    private static int games;
    private final String unique = Long.toString(System.nanoTime(), 36);

    /** The SDK started for a game of its own, the outside providers set up unless told otherwise. */
    private void start(boolean ignoreEula, boolean providers) throws Exception {
        int game = 9400 + ++games;
        host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-signin-" + game + "\" " + game + " 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server", "wait 3000",
                AUTH + "SetIgnoreEULA " + ignoreEula, AUTH + "SetAuthProviders " + (providers ? PROVIDERS : "[]"),
                "static com.galvano.platform.unity.plugin.CommonPlugin SetVTCEnabled " + providers);
    }

    /** A plug-in call, then the person signs in as the account id on the stand-in's screen (Apple: its web page). */
    private String signIn(String call, String accountId) throws Exception {
        if (call.endsWith(" 31")) return host.run(AUTH + call, "wait 2000", "web apple_id=\"" + accountId + "\"", "wait 3000");
        return host.run(AUTH + call, "wait 2000", "type edit \"" + accountId + "\"", "click button1", "wait 3000");
    }

    private String call(String line) throws Exception {
        return host.run(AUTH + line, "wait 3000");
    }

    private static void assertSuccess(String out, String callbackId) {
        assertAnswer(out, callbackId, "{\"data\":{},\"error\":{}}");
    }

    private String value(String method) throws Exception {
        String out = host.run(AUTH + method);
        return out.substring(out.lastIndexOf("=> ") + 3).trim();
    }

    /** The user key and services of the account last logged in from the device. */
    private JSONObject deviceUser() throws Exception {
        String out = call("CheckExistUserWithJDID \"cb-jdid\"");
        String line = out.substring(out.indexOf("{\"status\""));
        return new JSONObject(line.substring(0, line.indexOf('\n'))).getJSONObject("result").getJSONObject("data");
    }

    @Test
    public void aProviderMissingFromSetAuthProvidersGivesTheSetupError() throws Exception {
        // the clients as a new app process finds them: not yet set up by an earlier sign-in in this JVM
        for (Object client : new Object[] {AuthClientGoogle.GetInstance(), AuthClientVTC.GetInstance()}) {
            Field init = client.getClass().getDeclaredField("mbIsInit");
            init.setAccessible(true);
            init.set(client, false);
        }
        Field google = AuthClientGoogle.class.getDeclaredField("mGoogleSignInClient");
        google.setAccessible(true);
        google.set(AuthClientGoogle.GetInstance(), null);
        start(true, false);
        String out = call("LoginWithType \"cb-google\" 5") + call("LoginWithType \"cb-vtc\" 29");
        assertError(out, "cb-google", -533);
        assertError(out, "cb-vtc", -531);
        // set up, but the game has not enabled VTC
        host.run(AUTH + "SetAuthProviders " + PROVIDERS);
        assertError(call("LoginWithType \"cb-vtc-off\" 29"), "cb-vtc-off", -699);
    }

    @Test
    public void appleSignsInOnTheAccountServersPageAndFindsTheAccountAgain() throws Exception {
        start(true, true);
        String out = host.run(AUTH + "LoginWithType \"cb-apple\" 31", "wait 2000", "web", "web apple_id=\"\"", "web");
        assertTrue(out, out.contains("server POST /v2/thirdparty/apple/login {login_type=31, client_secret=secret-signin-"));
        assertTrue(out, out.contains("Enter your Apple ID."));
        out = host.run("web apple_id=\"apple-" + unique + "\"", "wait 3000");
        assertTrue(out, out.contains("web script Signinwithapple.setMessage"));
        assertTrue(out, out.contains("server POST /v2/login {") && out.contains("login_type=31"));
        assertSuccess(out, "cb-apple");
        assertEquals("31", value("GetCurrentAuthType"));
        String userKey = deviceUser().getString("userkey");
        assertSuccess(call("Logout \"cb-logout\""), "cb-logout");

        assertSuccess(signIn("LoginWithType \"cb-apple-again\" 31", "apple-" + unique), "cb-apple-again");
        assertEquals(userKey, deviceUser().getString("userkey"));
    }

    @Test
    public void cancellingTheSignInScreenGivesTheCancelError() throws Exception {
        start(true, true);
        String out = host.run(AUTH + "LoginWithType \"cb-google\" 5", "wait 2000", "click button2", "wait 1000",
                AUTH + "LoginWithType \"cb-facebook\" 4", "wait 2000", "back", "wait 1000",
                AUTH + "LoginWithType \"cb-apple\" 31", "wait 2000", "click webview_close_iv", "wait 1000");
        for (String callbackId : new String[] {"cb-google", "cb-facebook", "cb-apple"}) assertError(out, callbackId, -501);
        assertFalse(out, out.contains("/v2/thirdparty/check"));
    }

    @Test
    public void googleLoginAsksANewAccountForThePolicyAgreement() throws Exception {
        start(false, true);
        String out = signIn("LoginWithType \"cb-google\" 5", "g-" + unique);
        assertTrue(out, out.contains("server POST /v2/thirdparty/check {login_type=5"));
        assertTrue(out, out.contains("started JoyplePolicyActivity"));
        out = host.run("click joyple_policy_all_agree_btn", "wait 3000");
        assertSuccess(out, "cb-google");
        assertEquals("5", value("GetCurrentAuthType"));
        assertEquals("g-" + unique, deviceUser().getJSONArray("services").getJSONObject(0).getString("service_id"));
        assertSuccess(call("Logout \"cb-logout\""), "cb-logout");

        out = signIn("LoginWithType \"cb-google-again\" 5", "g-" + unique);
        assertFalse(out, out.contains("JoyplePolicyActivity"));
        assertSuccess(out, "cb-google-again");
    }

    @Test
    public void idpLoginAndImageUrlAreForTheLinkedUserOnly() throws Exception {
        start(true, true);
        assertSuccess(signIn("LoginWithType \"cb-google\" 5", "g-" + unique), "cb-google");
        assertSuccess(signIn("LinkServiceWithAuthType \"cb-link\" 4", "fb-" + unique), "cb-link");
        // the linked services are those of the profile the game asked for
        host.run("static com.galvano.platform.unity.plugin.UserPlugin RequestProfile \"cb-profile\"", "wait 2000");
        String out = call("GetIDPImageURL \"cb-google-image\" 5") + call("GetIDPImageURL \"cb-facebook-image\" 4");
        assertAnswer(out, "cb-google-image", "{\"data\":{\"image_url\":\"https:\\/\\/lh3.googleusercontent.com\\/a\\/g-" + unique + "\"}");
        assertAnswer(out, "cb-facebook-image", "{\"data\":{\"image_url\":\"https:\\/\\/graph.facebook.com\\/fb-" + unique + "\\/picture\"}");
        assertSuccess(signIn("IDPLogin \"cb-idp\" 5", "g-" + unique), "cb-idp");

        out = signIn("IDPLogin \"cb-idp-other\" 5", "g-other-" + unique);
        assertError(out, "cb-idp-other", -546);
        // the other user was signed out again: no one is signed in to Google now
        assertError(call("GetIDPImageURL \"cb-image-none\" 5"), "cb-image-none", -545);
        assertError(call("IDPLogin \"cb-idp-apple\" 31"), "cb-idp-apple", -699);
    }

    @Test
    public void linkedOutsideAccountsLogInToTheSameUser() throws Exception {
        start(true, true);
        assertSuccess(call("LoginWithType \"cb-guest\" 1"), "cb-guest");
        String userKey = deviceUser().getString("userkey");
        assertSuccess(signIn("LinkServiceWithAuthType \"cb-link-google\" 5", "g-" + unique), "cb-link-google");
        String out = signIn("LinkServiceWithAuthType \"cb-link-apple\" 31", "apple-" + unique);
        assertTrue(out, out.contains("/v2/thirdparty/link {login_type=31"));
        assertSuccess(out, "cb-link-apple");
        assertSuccess(signIn("LinkServiceWithAuthType \"cb-link-vtc\" 29", "vtc-" + unique), "cb-link-vtc");
        assertError(call("LinkServiceWithAuthType \"cb-link-token\" 5 \"google-token\""), "cb-link-token", -699);
        assertEquals(4, deviceUser().getJSONArray("services").length());
        assertSuccess(call("Logout \"cb-logout\""), "cb-logout");
        // (GoPlay keeps the activity it was set up with: VTC is used in this test only)
        assertError(host.run(AUTH + "LoginWithType \"cb-vtc-cancel\" 29", "wait 2000", "back", "wait 1000"), "cb-vtc-cancel", -501);

        assertSuccess(signIn("LoginWithType \"cb-vtc\" 29", "vtc-" + unique), "cb-vtc");
        assertEquals(userKey, deviceUser().getString("userkey"));
        assertEquals("29", value("GetCurrentAuthType"));
        // logging out of Joyple ends the GoPlay session too
        out = call("Logout \"cb-logout-vtc\"");
        assertTrue(out, out.contains("GoPlaySDK logout vtc-" + unique));
        assertSuccess(out, "cb-logout-vtc");
    }

    @Test
    public void loginWithTheGamesOwnFacebookTokenIsForTheTokensUser() throws Exception {
        start(true, true);
        assertSuccess(signIn("LoginWithType \"cb-facebook\" 4", "fb-" + unique), "cb-facebook");
        String first = deviceUser().getString("userkey");
        assertSuccess(call("Logout \"cb-logout\""), "cb-logout");

        String token = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"app_id\":\"1234567890\",\"user_id\":\"fb-own-" + unique + "\"}").getBytes(StandardCharsets.UTF_8)) + ".";
        String out = call("LoginWithType \"cb-token\" 4 \"" + token + "\"");
        assertFalse(out, out.contains("started SignInActivity"));
        assertSuccess(out, "cb-token");
        JSONObject user = deviceUser();
        assertFalse(first.equals(user.getString("userkey")));
        assertEquals("fb-own-" + unique, user.getJSONArray("services").getJSONObject(0).getString("service_id"));
    }

    @Test
    public void playGamesLoginFindsNoServerAuthCodeWithTheCurrentHelper() throws Exception {
        start(true, true);
        String out = call("RequestUserKeyByPGS \"cb-keys\"") + call("RequestLoginStateByPGS \"cb-state\"")
                + call("LoginByPGS \"cb-pgs-key\" \"10000001\"");
        assertError(out, "cb-keys", -699);
        assertError(out, "cb-state", -699);
        assertError(out, "cb-pgs-key", -500);
        out = signIn("LoginByPGS \"cb-pgs\" \"\"", "g-" + unique);
        assertTrue(out, out.contains("started SignInActivity"));
        assertError(out, "cb-pgs", -500);
        assertFalse(out, out.contains("/v2/login"));
    }
}
