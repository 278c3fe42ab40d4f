package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import host.HostTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

public class COFPluginTest extends HostTest {
    private static final String COF = "static com.galvano.oceansandempires.COFPlugin ";
    private static final String COMMON = "static com.galvano.platform.unity.plugin.CommonPlugin ";

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aLocalPushPostsItsNotificationWhenDueAndACancelledOneNever() throws Exception {
        String out = host.run(COF + "SendLocalPush 21 0 \"Fleet\" \"Your fleet is back\"",
                COF + "SendLocalPush 22 0 \"Harbor\" \"Harbor built\"",
                COF + "SendLocalPush 23 3600000 \"Repairs\" \"Repairs done\"",
                COF + "CancelLocalPush 22",
                "alarms", "notifications");
        assertTrue(out, out.contains("notification \"Fleet\" \"Your fleet is back\""));
        assertEquals(out, 1, shadowOf(notifications()).size());
        assertEquals("Your fleet is back", String.valueOf(shadowOf(notifications())
                .getNotification(UnityGCMNotificationManager.GROUP_KEY_INGAME, 21).extras.getCharSequence("android.text")));
    }

    @Test
    public void thePushTokenGoesToTheGamePushServer() throws Exception {
        String out = host.run(COMMON + "Init \"secret-cof\" 9171 1 1 \"2022.3.1f1\"",
                COMMON + "RequestJoypleServiceURL \"cb-cof\" $server", "wait 3000",
                COF + "requestRegisterPushToken \"user-171\" \"token-171\"", "wait 3000");
        assertTrue(out, out.contains("server POST /token/setting.json {uid=user-171, gcode=9171, device=1, "
                + "token=token-171, mcc=, lan=en} -> 1"));
        assertTrue(String.valueOf(ShadowLog.getLogsForTag("test")), ShadowLog.getLogsForTag("test").stream()
                .anyMatch(log -> log.msg.startsWith("onSuccessEvent {\"status\":1")));
    }

    @Test
    public void aRefusedTokenIsLoggedAsAFailure() throws Exception {
        host.run(COMMON + "RequestJoypleServiceURL \"cb-cof\" $server", "wait 3000",
                COF + "requestRegisterPushToken \"user-172\" \"\"", "wait 3000");
        assertTrue(String.valueOf(ShadowLog.getLogsForTag("test")), ShadowLog.getLogsForTag("test").stream()
                .anyMatch(log -> log.msg.equals("onFailedEvent missing parameter token")));
    }

    /** The values the script's calls returned, in order. */
    static List<String> results(String out) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("^=> (.*)$", Pattern.MULTILINE).matcher(out);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    @Test
    public void encryptedTextDecryptsBack() throws Exception {
        List<String> results = results(host.run("enc = " + COF + "encAES \"gold=1200 금화\"", COF + "decAES $enc"));
        assertTrue(results.get(0), results.get(0).matches("\"[A-Za-z0-9+\\\\/]+=*\""));
        assertEquals("\"gold=1200 금화\"", results.get(1));
    }

    @Test
    public void theAlertAnswersUnityOkOrNo() throws Exception {
        String show = COF + "showAlertDialog \"Quit\" \"Leave the game?\" \"Yes\" \"No\" \"OnQuit\" ";
        String out = host.run(show + "false", "click button1", show + "false", "click button2", show + "false", "back",
                show + "true", "screen");
        List<String> answers = new ArrayList<>();
        Matcher m = Pattern.compile("UnitySendMessage @SocialManager\\.OnQuit (\\w+)").matcher(out);
        while (m.find()) answers.add(m.group(1));
        assertEquals(out, List.of("ok", "no", "no"), answers);
        String justOk = out.substring(out.lastIndexOf("> screen"));
        assertTrue(out, justOk.contains("#button1 \"Yes\"") && !justOk.contains("#button2"));
    }

    @Test
    public void theDeviceAnswers() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<String> results = results(host.run(COF + "getPid \"" + pkg + "\"", COF + "getPid \"no.such.app\"",
                COF + "getProcessMemory", COF + "isNetworkReachable", COF + "isGooglePlayServicesAvailable",
                COF + "getGAID", COF + "GetWifiSSID", COF + "getBootloader", COF + "CopyStringToClipboard \"first\"",
                COF + "setCopyBufferString \"second\"", COF + "SetKeepScreenOn"));
        assertEquals(results.toString(), String.valueOf(ProcessHandle.current().pid()), results.get(0));
        assertEquals("-1", results.get(1));
        assertTrue(results.get(2), Long.parseLong(results.get(2)) > 0);
        assertEquals(List.of("true", "true"), results.subList(3, 5));
        assertTrue(results.get(5), results.get(5).matches("\"[0-9a-f-]{36}\""));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(keepsScreenOn());
        host.run(COF + "onPauseApp");
        assertFalse(keepsScreenOn());
        host.run(COF + "onResumeApp");
        assertTrue(keepsScreenOn());
    }

    private static boolean keepsScreenOn() {
        return (UnityPlayer.currentActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void theEmulatorAndStorageChecksReadTheDevice() throws Exception {
        String[] checks = {COF + "checkBlustack", COF + "isEmulatorTest", COF + "needFilePermission"};
        assertEquals(List.of("false", "false", "true"), results(host.run(checks)));
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("000000000000000");
        ShadowBuild.setHardware("vbox86");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg).mkdirs());
        assertEquals(List.of("true", "true", "false"), results(host.run(checks)));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(List.of("true"), results(host.run(COF + "isEmulator")));
    }

    @Test
    public void theVideoOverlayNeedsAPlayGamesSignIn() throws Exception {
        String pgs = "static com.galvano.platform.unity.plugin.PlayGamePlugin ";
        String out = host.run(COMMON + "Init \"secret-pgs\" 9173 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.AuthPlugin SetAuthProviders "
                        + "[{\"auth_type\":5,\"google_server_id\":\"web-173\"}]",
                pgs + "SignOut \"cb-out\"", "wait 3000");
        assertTrue(out, out.contains("\"callback_id\":\"cb-out\""));
        out = host.run(COF + "gpgsIsCaptureSupported", COF + "gpgsShowVideoOverlayRecord",
                pgs + "SignIn \"cb-in\"", "type edit captain-173", "click button1", "wait 2000",
                COF + "gpgsIsCaptureSupported", COF + "gpgsShowVideoOverlayRecord", "screen");
        assertEquals(out, List.of("false", "void", "void", "true", "void"), results(out));
        assertEquals(out, 1, out.split("started GamesUiActivity", -1).length - 1);
        assertTrue(out, out.contains("TextView \"Play Games gcaptain-173\"\n        TextView \"Recording overlay\""));
    }
}
