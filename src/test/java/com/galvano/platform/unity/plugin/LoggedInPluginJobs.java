package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;

import host.HostTest;

import org.json.JSONObject;

/**
 * The job tests of the plug-ins that need a logged-in user (User, Referral, Recommend, Test): each starts the SDK
 * with a game of its own and logs in as the game does, then asks for the user's profile.
 */
abstract class LoggedInPluginJobs extends HostTest {
    static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";
    static final String USER = "static com.galvano.platform.unity.plugin.UserPlugin ";
    static final String TEST = "static com.galvano.platform.unity.plugin.TestPlugin ";
    final String unique = Long.toString(System.nanoTime(), 36);

    /** Init, the service URLs, a new guest logged in and its profile: returns the guest's user key. */
    String start(int gameCode) throws Exception {
        host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-" + gameCode + "\" " + gameCode + " 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server",
                "wait 3000",
                AUTH + "SetIgnoreEULA true");
        return login(AUTH + "LoginWithType \"cb-login\" 1");
    }

    /** Another login (the line given), and its profile: returns the user key. */
    String login(String line) throws Exception {
        String out = host.run(line, "wait 3000", USER + "RequestProfile \"cb-profile\"", "wait 3000");
        return data(out, "cb-profile").getJSONObject("user_info").getString("userkey");
    }

    /** Logs out, and joins as a new e-mail user: returns the new user key. */
    String join(String name) throws Exception {
        host.run(AUTH + "Logout \"cb-logout\"", "wait 2000");
        return login(AUTH + "LoginWithJoin \"cb-join\" \"" + name + "-" + unique + "@example.com\" \"pw-" + name + "\"");
    }

    /** The line given, then the work it started: what it printed. */
    String call(String line) throws Exception {
        return host.run(line, "wait 3000");
    }

    /** Unity's answer for a callback id. */
    static JSONObject answer(String out, String callbackId) throws Exception {
        for (String line : out.split("\n")) {
            if (line.startsWith("UnitySendMessage") && line.contains("\"callback_id\":\"" + callbackId + "\"")) {
                return new JSONObject(line.substring(line.indexOf('{')));
            }
        }
        throw new AssertionError("no answer for " + callbackId + " in\n" + out);
    }

    /** The data of Unity's successful answer for a callback id. */
    static JSONObject data(String out, String callbackId) throws Exception {
        JSONObject answer = answer(out, callbackId);
        assertEquals(out, 1, answer.getInt("status"));
        return answer.getJSONObject("result").getJSONObject("data");
    }

    /** The value a static call returned (its "=> " line). */
    static String value(String out) {
        return out.substring(out.lastIndexOf("=> ") + 3).trim();
    }
}
