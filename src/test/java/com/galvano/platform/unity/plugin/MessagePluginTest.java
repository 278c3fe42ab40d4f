package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvano.oceansandempires.R;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.message.JoypleMessageService;

import host.HostTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MessagePluginTest extends HostTest {
    private static final String COMMON = "static com.galvano.platform.unity.plugin.CommonPlugin ";
    private static final String PLUGIN = "static com.galvano.platform.unity.plugin.MessagePlugin ";
    private static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";
    private static final String FCM = "com.galvano.platform.message.fcm.JoypleFcmService";
    private static final String PUSH = "push " + FCM + " ";
    private static final String OK = "{\"data\":{},\"error\":{}}";
    private String language;

    /** The app's life cycle as a new app process finds it: followed on this test's application, in the foreground. */
    @Before
    public void newProcess() throws Exception {
        Field registered = JoypleLifeCycleManager.class.getDeclaredField("REGISTER_ACTIVITY_LIFECYCLED");
        registered.setAccessible(true);
        ((AtomicBoolean) registered.get(JoypleLifeCycleManager.getInstance())).set(false);
        language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
    }

    /** No user stays stored or named for the tests that follow, and the language is the one before. */
    @After
    public void forgetTheUser() {
        JoypleMessageService.GetInstance().setPushUserKey(null);
        JoypleData.getInstance().clear();
        JoypleGameInfoManager.GetInstance().setJoypleLanguage(language);
    }

    /** The SDK started as the game starts it, then the lines; those that name no host command call the plug-in. */
    private String run(int gameCode, String... lines) throws Exception {
        List<String> script = new ArrayList<>(List.of(COMMON + "Init \"secret-msg-" + gameCode + "\" " + gameCode + " 1 1 \"2022.3.1f1\"",
                COMMON + "RequestJoypleServiceURL \"cb-url\" $server", "wait 3000"));
        for (String line : lines) {
            script.add(line.matches("(wait|advance|alarms|notifications|push|token|back|launch|static)\\b.*") ? line : PLUGIN + line);
        }
        return host.run(script.toArray(new String[0]));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    // ---- push token ----

    @Test
    public void theFcmTokenFetchedAtInitIsThePushToken() throws Exception {
        String out = run(9401, "GetPushToken", "GetPushTokenWithType 0", "GetPushTokenWithType 1");
        List<String> answers = new ArrayList<>();
        for (String line : out.split("\n")) if (line.startsWith("=> ")) answers.add(line);
        String token = answers.get(answers.size() - 3);
        assertTrue(out, token.matches("=> \"\\{\\\\\"type\\\\\":0,\\\\\"push_token\\\\\":\\\\\"[^\\\\]+\\\\\"}\""));
        assertEquals(out, token, answers.get(answers.size() - 2));
        assertEquals(out, "=> \"\"", answers.get(answers.size() - 1));
    }

    @Test
    public void aRefreshedTokenReachesTheService() throws Exception {
        String out = run(9402, "token " + FCM + " refreshed-9402", "wait 1000", "GetPushToken");
        assertTrue(out, out.contains("=> \"{\\\"type\\\":0,\\\"push_token\\\":\\\"refreshed-9402\\\"}\""));
    }

    @Test
    public void registeringATokenMakesTheUserKnownToThePushServer() throws Exception {
        String out = run(9403, "RequestPushStatus \"cb-unknown\" \"user-9403\"", "wait 3000",
                "RequestRegisterPushToken \"cb-reg\" \"user-9403\" \"token-9403\"", "wait 3000",
                "RequestPushStatus \"cb-known\" \"user-9403\"", "wait 3000");
        assertError(out, "cb-unknown", -101);
        assertTrue(out, out.contains("server POST /v2/set-token {market=1, lan=en, mcc=, game_code=9403, userkey=user-9403, token=token-9403} -> 1"));
        assertAnswer(out, "cb-reg", OK);
        assertAnswer(out, "cb-known", "{\"data\":{\"status\":0}");
    }

    @Test
    public void theProfileAfterLoginRegistersTheFcmToken() throws Exception {
        String out = run(9417, AUTH + "SetIgnoreEULA true", AUTH + "LoginWithType \"cb-login\" 1", "wait 3000",
                "static com.galvano.platform.unity.plugin.UserPlugin RequestProfile \"cb-profile\"", "wait 3000", "GetPushToken");
        String userKey = out.replaceAll("(?s).*\"userkey\":\"([^\"]+)\".*", "$1");
        String token = out.replaceAll("(?s).*push_token\\\\\":\\\\\"([^\\\\]+).*", "$1");
        assertTrue(out, out.contains("server POST /v2/set-token {market=1, lan=en, mcc=, game_code=9417, userkey=" + userKey + ", token=" + token + "} -> 1"));
    }

    // ---- push status and sending ----

    @Test
    public void updatePushStatusOfAUserTheGameNames() throws Exception {
        String out = run(9404, "RequestRegisterPushToken \"cb-reg\" \"user-9404\" \"token-9404\"", "wait 3000",
                "UpdatePushStatus \"cb-off\" \"user-9404\" 2", "wait 3000",
                "RequestPushStatus \"cb-st\" \"user-9404\"", "wait 3000");
        assertAnswer(out, "cb-off", OK);
        assertAnswer(out, "cb-st", "{\"data\":{\"status\":2}");
    }

    @Test
    public void pushesOnAndOffForTheGamesOwnUserKey() throws Exception {
        String out = run(9405, "SetPushUserKey \"user-9405\"", "SetPushEnabled \"cb-off\" false", "wait 3000",
                "RequestPushStatus \"cb-st-off\"", "wait 3000",
                "SetPushEnabled \"cb-on\" true", "wait 3000",
                "RequestPushStatus \"cb-st-on\"", "wait 3000");
        assertTrue(out, out.contains("server POST /v2/users/set-status {game_code=9405, userkey=user-9405, status=2} -> 1"));
        assertAnswer(out, "cb-off", OK);
        assertAnswer(out, "cb-st-off", "{\"data\":{\"status\":2}");
        assertAnswer(out, "cb-st-on", "{\"data\":{\"status\":0}");
    }

    @Test
    public void sendToUserReachesOnlyDevicesWithPushesOn() throws Exception {
        String out = run(9406, "RequestRegisterPushToken \"cb-r1\" \"on-9406\" \"token-on-9406\"",
                "RequestRegisterPushToken \"cb-r2\" \"off-9406\" \"token-off-9406\"", "wait 3000",
                "UpdatePushStatus \"cb-off\" \"off-9406\" 2", "wait 3000",
                "SendToUser \"cb-send\" \"on-9406,off-9406\" \"Fleet\" \"Your fleet is back\"", "wait 3000");
        assertTrue(out, out.contains("server push to token-on-9406 {\"title\":\"Fleet\",\"body\":\"Your fleet is back\"}"));
        assertFalse(out, out.contains("server push to token-off-9406"));
        assertAnswer(out, "cb-send", OK);
    }

    @Test
    public void aLoggedOutUserGetsNoPushes() throws Exception {
        String out = run(9407, "RequestRegisterPushToken \"cb-reg\" \"user-9407\" \"token-9407\"", "wait 3000",
                "UpdatePushStatusWithLogout \"cb-out\" \"user-9407\"", "wait 3000",
                "SendToUser \"cb-send\" \"user-9407\" \"Fleet\" \"Your fleet is back\"", "wait 3000");
        assertTrue(out, out.contains("server POST /v2/users/set-status {game_code=9407, userkey=user-9407, status=1} -> 1"));
        assertAnswer(out, "cb-out", OK);
        assertFalse(out, out.contains("server push to token-9407"));
    }

    @Test
    public void withoutAUserKeyStatusCallsFailBeforeTheServer() throws Exception {
        String out = run(9408, "RequestPushStatus \"cb-st\"", "SetPushEnabled \"cb-on\" true",
                "UpdateAdPushStatus \"cb-ad\" false 0", "SetPushUserKey \"\"", "wait 1000");
        assertError(out, "cb-st", -540);
        assertError(out, "cb-on", -540);
        assertError(out, "cb-ad", -540);
        assertTrue(out, out.contains("!! java.lang.IllegalArgumentException: userKey cannot be null or empty"));
        assertFalse(out, out.contains("/v2/users/") || out.contains("ad-information"));
    }

    @Test
    public void pushSettingsGoThroughTheStatusApiForTheGamesUserKey() throws Exception {
        String out = run(9409, "SetPushUserKey \"user-9409\"",
                "UpdatePushSettingInfo \"cb-set\" {\"push_setting_infos\":[{\"push_type\":\"AD\",\"push_enable\":false}]}", "wait 3000",
                "RequestPushSettingInfo \"cb-info\"", "wait 3000",
                "UpdatePushSettingInfo \"cb-night\" {\"push_setting_infos\":[{\"push_type\":\"NIGHT\",\"push_enable\":true}]}", "wait 3000");
        assertTrue(out, out.contains("server POST /v2/users/set-status {game_code=9409, userkey=user-9409, status=2} -> 1"));
        assertAnswer(out, "cb-set", OK);
        assertAnswer(out, "cb-night", OK);
        assertAnswer(out, "cb-info", "{\"data\":{\"ad_push_status\":\"ShowAndDeactive\",\"night_push_status\":\"Hide\"}");
    }

    // ---- ad push and the Korean push settings (a logged-in user) ----

    @Test
    public void adPushConsentOfTheLoggedInUserWithTheKoreanToast() throws Exception {
        String out = run(9415, AUTH + "SetIgnoreEULA true", AUTH + "LoginWithType \"cb-login\" 1", "wait 3000",
                "static com.galvano.platform.unity.plugin.TestPlugin SetUserKey \"user-9415\"",
                "UpdateAdPushStatus \"cb-en\" true 2", "wait 3000",
                "static com.galvano.platform.unity.plugin.CommonPlugin SetJoypleLanguage \"ko\"",
                "UpdateAdPushStatus \"cb-ko\" true 0", "wait 3000");
        assertAnswer(out, "cb-en", "{\"data\":{\"changed_ad_type\":\"ad\",\"changed_ad_status\":\"off\",\"changed_date\":");
        assertTrue(out, out.contains("server POST /v2/users/set-status {game_code=9415, userkey=user-9415, status=2} -> 1"));
        assertAnswer(out, "cb-ko", "{\"data\":{\"changed_ad_type\":\"ad\",\"changed_ad_status\":\"on\"");
        assertTrue(out, out.contains("server POST /v2/users/set-status {game_code=9415, userkey=user-9415, status=0} -> 1"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("광고성 정보 알림에 대해 수신 동의하셨습니다.\n("));
    }

    @Test
    public void koreanPushSettingsGoThroughThePolicies() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("45005");
        String out = run(9416, AUTH + "SetIgnoreEULA true", AUTH + "LoginWithType \"cb-login\" 1", "wait 3000",
                "static com.galvano.platform.unity.plugin.TestPlugin SetUserKey \"user-9416\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin SetJoypleLanguage \"ko\"",
                "UpdatePushSettingInfo \"cb-set\" {\"push_setting_infos\":[{\"push_type\":\"AD\",\"push_enable\":true},"
                        + "{\"push_type\":\"NIGHT\",\"push_enable\":false}]}", "wait 3000",
                "RequestPushSettingInfo \"cb-info\"", "wait 3000",
                "UpdatePushSettingInfo \"cb-night\" {\"push_setting_infos\":[{\"push_type\":\"NIGHT\",\"push_enable\":true}]}", "wait 3000");
        assertTrue(out, out.contains("server POST /v2.1/policy/user/update {policies=[{\"type\":\"AD\",\"agreed\":\"Y\"},"
                + "{\"type\":\"NIGHT_PUSH\",\"agreed\":\"N\"}], gcode=9416} -> 1"));
        assertTrue(out, out.contains("server POST /v2.1/policy/ad-information/set-status {time_type=ad, location_type=in_game_action, status=on} -> 1"));
        assertAnswer(out, "cb-set", OK);
        assertAnswer(out, "cb-info", "{\"data\":{\"ad_push_status\":\"ShowAndActive\",\"night_push_status\":\"ShowAndDeactive\"}");
        assertAnswer(out, "cb-night", OK);
        assertTrue(out, out.contains("server POST /v2/users/set-status {game_code=9416, userkey=user-9416, status=0} -> 1"));
    }

    // ---- local push ----

    @Test
    public void aLocalPushWithoutDelayShowsAtOnceWithTheGamesIcon() throws Exception {
        String out = run(9410, "SetNotificationIconStyle \"joyple_dialog_confirm_btn\" \"no_such_icon\"",
                "SendLocalPush 1 true 0 \"Harbor\" \"Ships repaired\"", "notifications");
        assertTrue(out, out.contains("notification \"Harbor\" \"Ships repaired\""));
        assertEquals(R.drawable.joyple_dialog_confirm_btn, notifications().get(0).getSmallIcon().getResId());
    }

    @Test
    public void aDelayedLocalPushShowsWhenItsAlarmFires() throws Exception {
        String out = run(9411, "SendLocalPush 2 true 5 \"Harbor\" \"Cargo unloaded\"",
                "advance 4", "alarms", "notifications", "advance 1", "alarms", "notifications");
        String early = out.substring(0, out.indexOf("> advance 1"));
        assertFalse(early, early.contains("notification \""));
        assertTrue(out, out.contains("notification \"Harbor\" \"Cargo unloaded\""));
    }

    @Test
    public void cancelledLocalPushesNeverShow() throws Exception {
        String out = run(9412, "SendLocalPush 3 true 5 \"Harbor\" \"cancelled\"", "SendLocalPush 4 true 5 \"Harbor\" \"kept\"",
                "CancelLocalPush 3", "advance 5", "alarms",
                "SendLocalPush 5 true 5 \"Harbor\" \"all cancelled\"", "SendLocalPush 6 true 10 \"Harbor\" \"all cancelled\"",
                "CancelAllLocalPush", "advance 10", "alarms", "notifications");
        String shown = out.substring(out.indexOf("> notifications"));
        assertTrue(out, shown.contains("notification \"Harbor\" \"kept\""));
        assertFalse(out, shown.contains("cancelled"));
    }

    // ---- incoming push ----

    @Test
    public void anIncomingPushBecomesANotificationWithItsPicture() throws Exception {
        String out = run(9413, PUSH + "{\"title\":\"Event\",\"body\":\"Storm season starts\",\"img\":\"$server/push/banner.png\"}",
                "wait 3000", "notifications");
        assertTrue(out, out.contains("notification \"Event\" \"Storm season starts\""));
        assertNotNull(notifications().get(0).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushesNotForTheForegroundOrShownByTheGameAreSkipped() throws Exception {
        String out = run(9414, PUSH + "{\"title\":\"Quiet\",\"body\":\"in the foreground\",\"display_type\":\"2\"}",
                "SendLocalPush 7 false 0 \"Quiet\" \"local in the foreground\"",
                PUSH + "{\"title\":\"Own\",\"body\":\"shown by the game\",\"disableJoyplePush\":\"true\"}",
                PUSH + "{\"gcm.notification.title\":\"Plain\",\"gcm.notification.body\":\"a notification message\"}",
                "wait 3000", "back",
                PUSH + "{\"title\":\"Quiet\",\"body\":\"in the background\",\"display_type\":\"2\"}", "wait 3000", "notifications", "launch",
                PUSH + "{\"title\":\"Quiet\",\"body\":\"again in front\",\"display_type\":\"2\"}", "wait 3000", "notifications");
        String shown = out.substring(out.indexOf("> notifications"));
        assertFalse(out, shown.contains("foreground") || shown.contains("\"Own\""));
        assertTrue(out, shown.contains("notification \"Plain\" \"a notification message\""));
        assertTrue(out, shown.contains("notification \"Quiet\" \"in the background\""));
        assertFalse(out, out.substring(out.lastIndexOf("> notifications")).contains("again in front"));
    }
}
