package com.galvano.tracker.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import com.galvano.tracker.JoypleTrackerLib;
import com.galvano.tracker.JoypleTrackerProperties;

import host.HostTest;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JoypleTrackerPluginTest extends HostTest {
    private static final String PLUGIN = "static com.galvano.tracker.unity.JoypleTrackerPlugin ";
    private static final String QA = "server POST https://log-collector-qa.example/collect/v2/logs ";
    private static final String LIVE = "server POST https://log-collector.example/collect/v2/logs ";
    private static final String INIT_LIVE = "initialize 101 1 2 9001 [\"FIREBASE\"] 3 false";
    private static final String USER = "trackerEventChangeUserInfo 3 \"server-3\" 12 \"auth-1\" \"captain\" \"ship-2\"";

    /** The tracker's singletons as a new app process finds them. */
    @Before
    public void newProcess() throws Exception {
        Field instance = JoypleTrackerLib.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field properties = JoypleTrackerProperties.class.getDeclaredField("mProperties");
        properties.setAccessible(true);
        ((Map<?, ?>) properties.get(JoypleTrackerProperties.getInstance())).clear();
    }

    /** Script lines; those that name no host command call the plug-in. */
    private String run(String... lines) throws Exception {
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].matches("(wait|advance|screen|click)\\b.*")) lines[i] = PLUGIN + lines[i];
        }
        return host.run(lines);
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** The values of one field in the logs sent, in order. */
    private static String values(String text, String field) {
        Matcher m = Pattern.compile("\"" + field + "\":(\"[^\"]*\"|[^,}]*)").matcher(text);
        StringBuilder found = new StringBuilder();
        while (m.find()) found.append(found.length() == 0 ? "" : " ").append(m.group(1));
        return found.toString();
    }

    @Test
    public void initializeSendsToTheQaOrTheLiveCollector() throws Exception {
        String qa = run("initialize 101 1 2 9001 [\"FIREBASE\"] 1 false",
                "setGameBulidVersion \"1.0.3\"",
                "setTrackerID \"tracker-7\"",
                "trackerEventFunnelInstallGame",
                "wait 3000");
        assertEquals(qa, 1, count(qa, QA));
        assertTrue(qa, qa.contains("{logs=[{\"subid\":1,\"ip\":\"\",\"game_id\":101,\"joyple_game_code\":9001,"
                + "\"game_build_version\":\"1.0.3\",\"market_id\":1,\"os_id\":1,"));
        assertTrue(qa, qa.contains("\"tracker_account_id\":\"tracker-7\""));
        assertTrue(qa, qa.contains("\"logid\":1,\"step_id\":1000,\"step_name\":\"install game\"}]} -> 1"));

        String live = run(INIT_LIVE, "trackerEventFunnelInstallGame", "wait 3000");
        assertEquals(live, 1, count(live, LIVE));
        assertEquals(live, 0, count(live, QA));
    }

    @Test
    public void eachFunnelStepSendsOneLog() throws Exception {
        String out = run(INIT_LIVE,
                "trackerEventFunnelInstallGame", "trackerEventFunnelInitializeStart", "trackerEventFunnelDownloadStart",
                "trackerEventFunnelDownloadEnd", "trackerEventFunnelInitializeEnd", "trackerEventFunnelPolicyStart",
                "trackerEventFunnelPolicyShowUI", "trackerEventFunnelPolicyEnd", "trackerEventFunnelAuthStart",
                "trackerEventFunnelAuthShowUI", "trackerEventFunnelAuthEnd", "trackerEventFunnelInGame",
                "trackerEventFunnelTutorialStart", "trackerEventFunnelTutorialEnd",
                "trackerEventFunnelKpi 7100 \"first battle\"",
                "wait 3000");
        assertEquals(out, 15, count(out, LIVE));
        String[] steps = {"1000,\"step_name\":\"install game", "2000,\"step_name\":\"initialize start",
                "2100,\"step_name\":\"download start", "2200,\"step_name\":\"download end",
                "3000,\"step_name\":\"initialize end", "3700,\"step_name\":\"policy start",
                "900000,\"step_name\":\"policy ui show", "3800,\"step_name\":\"policy end",
                "3900,\"step_name\":\"auth start", "900001,\"step_name\":\"login ui show", "4000,\"step_name\":\"auth end", "4500,\"step_name\":\"access",
                "5000,\"step_name\":\"tutorial start", "6000,\"step_name\":\"tutorial end",
                "7100,\"step_name\":\"first battle"};
        for (String step : steps) assertEquals(step, 1, count(out, "\"step_id\":" + step + "\"}]}"));
        assertTrue(out, out.contains("trackerEventFunnelAuthEnd\nFirebaseAnalytics logEvent login\n"));
        assertTrue(out, out.contains("trackerEventFunnelTutorialStart\nFirebaseAnalytics logEvent tutorial_begin\n"));
        assertTrue(out, out.contains("trackerEventFunnelTutorialEnd\nFirebaseAnalytics logEvent tutorial_complete\n"));
    }

    @Test
    public void playTimeIsSentAtTheStartEvery300SecondsAndAtTheEnd() throws Exception {
        String out = run(INIT_LIVE, "wait 500", USER,
                "trackerEventGamePlayStart",
                "advance 300",
                "advance 40",
                "trackerEventGamePlayEnd",
                "advance 300",
                "wait 3000");
        assertEquals(out, 3, count(out, LIVE));
        assertEquals(out, "0 300 40", values(out, "play_seconds"));
        assertEquals(out, "2 2 2", values(out, "access_type_id"));
        assertEquals(out, "3 3 3", values(out, "world_id"));
        assertEquals(out, "\"ship-2\" \"ship-2\" \"ship-2\"", values(out, "game_sub_user_name"));
    }

    @Test
    public void changedUserTakesOverThePlayTimeAndLogoutEndsIt() throws Exception {
        String out = run(INIT_LIVE, "wait 500", USER,
                "trackerEventGamePlayStart",
                "advance 40",
                "trackerEventChangeUserInfo 4 \"server-4\" 13 \"auth-1\" \"admiral\" \"ship-9\"",
                "advance 25",
                "trackerEventLogout",
                "advance 300",
                "trackerEventGamePlayStart",
                "trackerEventGamePlayEnd",
                "wait 3000");
        assertEquals(out, "0 40 0 25 0", values(out, "play_seconds"));
        assertEquals(out, "3 3 4 4 null", values(out, "world_id"));
        assertEquals(out, "\"captain\" \"captain\" \"admiral\" \"admiral\" null", values(out, "game_account_name"));
    }

    @Test
    public void namedEventGoesToFirebaseWithItsValues() throws Exception {
        String out = run(INIT_LIVE,
                "trackerEvent \"level_up\" {\"level\":13,\"character\":\"captain\",\"vip\":true,\"ratio\":1.5,\"items\":[\"sail\"]}");
        assertTrue(out, out.contains(
                "FirebaseAnalytics logEvent level_up character=captain items=[\"sail\"] level=13 ratio=1.5 vip=true\n"));
    }

    @Test
    public void deviceGettersReturnTheDevicesValues() throws Exception {
        String sent = run(INIT_LIVE, "wait 500", "trackerEventFunnelInstallGame", "wait 3000");
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String adId = values(sent, "ad_id");
        assertTrue(sent, adId.matches("\"[0-9a-f-]{36}\""));
        assertEquals(sent, "\"" + androidId + "\"", values(sent, "device_id"));

        String out = run("getDeviceOsVersion", "getDeviceModel", "getDeviceUDID", "getDeviceADID");
        assertTrue(out, out.contains("getDeviceOsVersion\n=> \"" + Build.VERSION.RELEASE + "\"\n"));
        assertTrue(out, out.contains("getDeviceModel\n=> \"" + Build.MODEL + "\"\n"));
        assertTrue(out, out.contains("getDeviceUDID\n=> \"" + androidId + "\"\n"));
        assertTrue(out, out.endsWith("getDeviceADID\n=> " + adId + "\n"));
    }

    @Test
    public void qaAlertsForEachMissingUserValueWhenPlayStarts() throws Exception {
        String qa = run("initialize 101 1 2 9001 [\"FIREBASE\"] 1 false",
                "wait 500",
                "trackerEventChangeUserInfo 3 \"server-3\" 0 \"auth-1\" \"captain\" \"\"",
                "trackerEventGamePlayStart",
                "screen", "click button1", "screen", "click button1", "screen",
                "trackerEventGamePlayEnd");
        String[] screens = qa.split("> screen\n");
        assertTrue(qa, screens[1].contains("\"not found game sub user name. you must call trackerEventChangeUserInfo API\""));
        assertTrue(qa, screens[2].contains("\"not found game user level. you must call trackerEventChangeUserInfo API!\""));
        assertFalse(qa, screens[3].contains("not found"));

        String live = run(INIT_LIVE, "wait 500", "trackerEventGamePlayStart", "screen", "trackerEventGamePlayEnd",
                "wait 3000");
        assertFalse(live, live.contains("not found"));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String out = run(INIT_LIVE, "trackerEventFunnelAuthEnd", "wait 1000");
        assertEquals(out, 0, count(out, "server POST"));
        assertTrue(out, out.contains("FirebaseAnalytics logEvent login\n"));
    }

    @Test
    public void badJsonInThePluginsStringsIsLeftOut() throws Exception {
        String notAList = run("initialize 101 1 2 9001 \"FIREBASE\" 3 false", "trackerEvent \"level_up\" {\"level\":13}");
        assertFalse(notAList, notAList.contains("FirebaseAnalytics"));

        String out = run("initialize 101 1 2 9001 [\"CHARTBOOST\",\"FIREBASE\"] 3 false",
                "trackerEvent \"level_up\" \"level 13\"");
        assertTrue(out, out.contains("FirebaseAnalytics logEvent level_up\n"));
    }
}
