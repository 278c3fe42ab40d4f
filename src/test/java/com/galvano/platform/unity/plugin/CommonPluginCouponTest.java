package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonPluginCouponTest extends CommonPluginJobs {
    /**
     * The SDK starts, a guest logs in and the SDK is given the user's key (the device's account, as the account
     * server answers it), and the game's operator issues the coupon.
     */
    private String startWithCoupon(String secret, int gameCode, String coupon, String... lines) throws Exception {
        String out = startLoggedIn(secret, gameCode, AUTH + "CheckExistUserWithJDID \"cb-user\"", "wait 2000");
        Matcher userKey = Pattern.compile("\"callback_id\":\"cb-user\".*\"userkey\":\"?(\\w+)").matcher(out);
        assertTrue(out, userKey.find());
        host.run("static com.galvano.platform.unity.plugin.TestPlugin SetUserKey \"" + userKey.group(1) + "\"",
                "static platformserver.SystemServer issueCoupon " + gameCode + " \"" + coupon + "\"");
        return host.run(lines);
    }

    private static String error(String out, String callbackId) {
        Matcher m = Pattern.compile("\"callback_id\":\"" + callbackId + "\",\"result\":\\{\"data\":\\{\\},\"error\":(\\{[^}]*\\})").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @Test
    public void aCouponIsUsedOnceAndAnEmptyOrUnknownCodeIsRefused() throws Exception {
        String out = startWithCoupon("secret-coupon", 9851, "SAIL-9851",
                PLUGIN + "RegisterCoupon \"k\" \"SAIL-9851\"",
                "wait 3000",
                PLUGIN + "RegisterCoupon \"k-again\" \"SAIL-9851\"",
                "wait 3000",
                PLUGIN + "RegisterCoupon \"k-empty\" \"\"",
                "wait 3000",
                PLUGIN + "RegisterCoupon \"k-unknown\" \"SAIL-0000\"",
                "wait 3000");
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"RegisterCoupon(callbackId, couponCode)\",\"callback_id\":\"k\""));
        assertEquals("{\"error_code\":-201,\"error_message\":\"ALREADY_USED_COUPON\"}", error(out, "k-again"));
        assertEquals("{\"error_code\":-100,\"error_message\":\"missing parameter coupon\"}", error(out, "k-empty"));
        assertEquals("{\"error_code\":-200,\"error_message\":\"INVALID_COUPON\"}", error(out, "k-unknown"));
    }

    @Test
    public void theCouponPageOpensForTheLoggedInUser() throws Exception {
        String out = startWithCoupon("secret-coupon-page", 9852, "SAIL-9852",
                PLUGIN + "ShowCouponByUI \"page\"",
                "wait 3000",
                "screen");
        Matcher url = Pattern.compile("WebView #joyple_webview_content \"(.*)\"").matcher(out);
        assertTrue(out, url.find());
        String page = url.group(1).replace("\\/", "/");
        assertTrue(page, page.startsWith(host.server() + "/coupon/event?gcode=9852&uid="));

        // the page the web view loads: the coupon form of this user
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<form method=\"post\">"));
        }

        out = host.run("back");
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"ShowCouponByUI(callbackId)\",\"callback_id\":\"page\""));
    }
}
