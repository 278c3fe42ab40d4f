package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import host.HostTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FacebookPluginTest extends HostTest {
    private static final String FB = "static com.galvano.platform.unity.plugin.FacebookPlugin ";
    private static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";

    /** The game logs in with Facebook, its login asking for the permissions added. */
    private String signIn(String facebookId, String permissions) throws Exception {
        return host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-fb\" 9161 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server", "wait 3000",
                AUTH + "SetAuthProviders [{\"auth_type\":4,\"facebook_app_id\":\"1234567890\",\"facebook_app_client_token\":\"token\"}]",
                FB + "AddPermissions \"" + permissions + "\"", AUTH + "LoginWithType \"cb-login\" 4", "wait 2000",
                "type edit \"" + facebookId + "\"", "click button1", "wait 3000");
    }

    @Test
    public void debugLogsOfAppEventsFollowTheSwitch() throws Exception {
        host.run(FB + "SetIsDebugEnabled true");
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
        host.run(FB + "SetIsDebugEnabled false");
        assertFalse(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
    }

    @Test
    public void activateAppStartsAppEventsOnceForTheGamesApp() throws Exception {
        String out = host.run(FB + "ActivateApp \"1234567890\"", "wait 500", FB + "ActivateApp \"1234567890\"", "wait 500",
                FB + "LogAppEvent {\"logEvent\":\"tutorial_done\"}");
        assertEquals(out, 1, out.split("FacebookAppEvents activateApp 1234567890\n", -1).length - 1);
        assertTrue(out, out.contains("FacebookAppEvents logEvent tutorial_done activity=UnityPlayerActivity\n"));
    }

    @Test
    public void appEventsArePurchasesOrNamedEventsWithOrWithoutAValueToSum() throws Exception {
        String out = host.run(FB + "LogAppEvent {\"logPurchase\":4.99,\"currency\":\"USD\",\"parameters\":{\"item\":\"gem_pack\"}}",
                FB + "LogAppEvent {\"logEvent\":\"level_up\",\"parameters\":{\"level\":\"7\"}}",
                FB + "LogAppEvent {\"logEvent\":\"spend_gold\",\"valueToSum\":120,\"parameters\":{\"shop\":\"main\"}}",
                FB + "LogAppEvent {\"parameters\":{\"shop\":\"main\"}}");
        assertTrue(out, out.contains("FacebookAppEvents logPurchase 4.99 USD"));
        assertTrue(out, out.contains(" item=gem_pack\n"));
        assertTrue(out, out.contains("FacebookAppEvents logEvent level_up"));
        assertTrue(out, out.contains(" level=7\n"));
        assertTrue(out, out.contains("FacebookAppEvents logEvent spend_gold valueToSum=120.0"));
        assertEquals(out, 3, out.split("FacebookAppEvents ", -1).length - 1);
    }

    @Test
    public void theGraphAnswersForTheSignedInUserAndAsksForTheLoginAfterLogout() throws Exception {
        String out = signIn("fb-graph-1", "user_friends") + host.run(FB + "ExecuteGraphRequest \"cb-me\" \"/me?fields=id,name,email\"",
                "wait 1000", FB + "ExecuteGraphRequest \"cb-feed\" \"/me/feed\"", "wait 1000",
                AUTH + "Logout \"cb-logout\"", "wait 2000", FB + "ExecuteGraphRequest \"cb-out\" \"me\"", "wait 1000", "back", "wait 1000");
        assertAnswer(out, "cb-me", "{\"data\":{\"id\":\"fb-graph-1\",\"name\":\"fb-graph-1\",\"email\":\"fb-graph-1@facebook.example\"}");
        assertError(out, "cb-feed", 2500);
        assertError(out, "cb-out", -501);
    }

    @Test
    public void theFriendFinderOpensForAGamingLoginOnly() throws Exception {
        String out = signIn("fb-gamer-1", "gaming_profile,gaming_user_picture") + host.run(FB + "OpenFriendFinderDialog \"cb-done\"",
                "wait 1000", "screen", "click button1", "wait 1000", FB + "OpenFriendFinderDialog \"cb-back\"", "wait 1000", "back", "wait 1000");
        out += signIn("fb-player-1", "user_friends") + host.run(FB + "OpenFriendFinderDialog \"cb-not-gaming\"", "wait 1000");
        assertTrue(out, out.contains("\"Facebook friend finder of app 1234567890\""));
        assertAnswer(out, "cb-done", "{\"data\":{},\"error\":{}}");
        assertError(out, "cb-back", -501);
        assertError(out, "cb-not-gaming", -524);
    }

    @Test
    public void picturesAndVideosThePersonPicksGoToTheMediaLibrary() throws Exception {
        File image = File.createTempFile("shot", ".png");
        File video = File.createTempFile("clip", ".mp4");
        Files.write(image.toPath(), new byte[67]);
        Files.write(video.toPath(), new byte[120]);
        String out = signIn("fb-gamer-2", "gaming_profile") + host.run(FB + "UploadImageToMediaLibrary \"cb-image\"", "wait 1000",
                "pick " + image, "wait 1000", FB + "UploadVideoToMediaLibrary \"cb-video\"", "wait 1000", "pick " + video, "wait 1000",
                FB + "UploadImageToMediaLibrary \"cb-cancel\"", "wait 1000", "pick", "wait 1000",
                FB + "UploadVideoToMediaLibrary \"cb-gone\"", "wait 1000", "pick " + video + ".gone", "wait 1000");
        assertTrue(out, out.contains("FacebookGraph POST me/photos " + image.getName() + " 67 bytes"));
        assertAnswer(out, "cb-image", "{\"data\":{},\"error\":{}}");
        assertTrue(out, out.contains("FacebookGraph POST me/videos " + video.getName() + " 120 bytes"));
        assertAnswer(out, "cb-video", "{\"data\":{},\"error\":{}}");
        assertError(out, "cb-cancel", -501);
        assertError(out, "cb-gone", -614);
    }
}
