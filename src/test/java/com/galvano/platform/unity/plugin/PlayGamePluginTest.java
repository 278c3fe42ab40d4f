package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.junit.Test;

public class PlayGamePluginTest extends HostTest {
    private static final String PLUGIN = "static com.galvano.platform.unity.plugin.PlayGamePlugin ";
    private static final String CONSOLE = "static com.google.android.gms.games.PlayGamesConsole defineAchievement ";

    /** The SDK starts with the game's Google client id; the player signs in to Play Games on its screen. */
    private static String[] signedIn(String accountId, String... lines) {
        String[] start = {
                "static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-pgs\" 9142 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.AuthPlugin SetAuthProviders [{\"auth_type\":5,\"google_server_id\":\"pgs-web-client\"}]",
                PLUGIN + "SignIn \"sign-in-" + accountId + "\"",
                "type edit " + accountId,
                "click button1",
                "wait 1000"};
        String[] all = new String[start.length + lines.length];
        System.arraycopy(start, 0, all, 0, start.length);
        System.arraycopy(lines, 0, all, start.length, lines.length);
        return all;
    }

    private static String answer(int status, String method, String callbackId) {
        return "{\"status\":" + status + ",\"is_keep_callback\":false,\"method_name\":\"" + method + "\",\"callback_id\":\""
                + callbackId + "\",\"result\":{\"data\":{},\"error\":";
    }

    @Test
    public void signInOnThePlayGamesScreen() throws Exception {
        String out = host.run(signedIn("pgs.signin", PLUGIN + "IsAuthenticated"));
        assertTrue(out, out.contains("started SignInActivity"));
        assertTrue(out, out.contains(answer(1, "SignIn(callbackID)", "sign-in-pgs.signin") + "{}}}"));
        assertTrue(out, out.endsWith("=> true\n"));
    }

    @Test
    public void progressIsKeptForThePlayerAndShownOnTheAchievementsScreen() throws Exception {
        String out = host.run(signedIn("pgs.progress",
                CONSOLE + "\"ach_pgs_voyage\" 0 1",
                CONSOLE + "\"ach_pgs_battles\" 1 10",
                PLUGIN + "ReportProgress \"p-battles\" \"ach_pgs_battles\" \"50\"",
                PLUGIN + "ReportProgress \"p-voyage\" \"ach_pgs_voyage\" \"100\"",
                PLUGIN + "ReportProgress \"p-unknown\" \"ach_pgs_unknown\" \"100\"",
                PLUGIN + "ShowAchievementsByUI \"p-show\"",
                "screen",
                "back"));
        assertTrue(out, out.contains(answer(1, "ReportProgress(callbackID, achId, step)", "p-battles") + "{}}}"));
        assertTrue(out, out.contains(answer(1, "ReportProgress(callbackID, achId, step)", "p-voyage") + "{}}}"));
        assertTrue(out, out.contains(answer(0, "ReportProgress(callbackID, achId, step)", "p-unknown")
                + "{\"error_code\":-538,\"error_message\":\"reportProgress error\"}}}"));
        assertTrue(out, out.contains("TextView \"Play Games gpgs.progress\""));
        assertTrue(out, out.contains("TextView \"ach_pgs_voyage unlocked\""));
        assertTrue(out, out.contains("TextView \"ach_pgs_battles revealed 5\\/10\""));
        assertTrue(out, out.contains(answer(1, "ShowAchievementsUI(callbackID)", "p-show") + "{}}}"));
    }

    @Test
    public void theBestScoreIsShownOnTheLeaderboardScreen() throws Exception {
        String out = host.run(signedIn("pgs.score",
                PLUGIN + "ReportScore \"s-1\" 1200 \"board_pgs_gold\"",
                PLUGIN + "ReportScore \"s-2\" 900 \"board_pgs_gold\"",
                PLUGIN + "ShowLeaderboardByUI \"s-show\" \"board_pgs_gold\"",
                "screen",
                "back"));
        assertTrue(out, out.contains("TextView \"board_pgs_gold 1200\""));
        assertTrue(out, out.contains(answer(1, "ShowLeaderboardUI(callbackID, leaderboardId)", "s-show") + "{}}}"));
    }

    @Test
    public void signedOutThePlayGamesCallsGiveTheError() throws Exception {
        String out = host.run(signedIn("pgs.signout",
                PLUGIN + "SignOut \"out\"",
                "wait 3000",
                PLUGIN + "IsAuthenticated",
                PLUGIN + "ShowAchievementsByUI \"out-show\"",
                PLUGIN + "ReportProgress \"out-progress\" \"ach_pgs_any\" \"100\""));
        assertTrue(out, out.contains(answer(1, "SignOut(callbackID)", "out") + "{}}}"));
        assertTrue(out, out.contains("=> false"));
        assertTrue(out, out.contains(answer(0, "ShowAchievementsUI(callbackID)", "out-show") + "{\"error_code\":-538"));
        assertTrue(out, out.contains(answer(0, "ReportProgress(callbackID, achId, step)", "out-progress") + "{\"error_code\":-538"));
    }

    @Test
    public void aCancelledSignInGivesTheCancelError() throws Exception {
        String out = host.run(
                "static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-pgs\" 9142 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.AuthPlugin SetAuthProviders [{\"auth_type\":5,\"google_server_id\":\"pgs-web-client\"}]",
                PLUGIN + "SignIn \"sign-in-cancel\"",
                "click button2");
        assertTrue(out, out.contains(answer(0, "SignIn(callbackID)", "sign-in-cancel")
                + "{\"error_code\":-501,\"error_message\":\"User canceled log in.\"}}}"));
    }
}
