package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvano.platform.iaa.JoypleIAAService;

import host.HostTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platformserver.IaaServer;

public class IAAPluginTest extends HostTest {
    private static final String IAA = "static com.galvano.platform.unity.plugin.IAAPlugin ";
    private static final int GAME = 9151;

    @Before
    public void startTheSdkAndSetUpTheAdUnits() throws Exception {
        // the ad service as at the app's start (its singleton outlives a test's application)
        Field statuses = JoypleIAAService.class.getDeclaredField("_adNetworkAdapterStatuses");
        statuses.setAccessible(true);
        statuses.set(JoypleIAAService.getInstance(), null);
        IaaServer.defineAdUnit(GAME, "{\"joyple_ad_unit_id\":\"gold\",\"ad_format_type\":\"REWARDED\",\"ad_network_type\":40,"
                + "\"ad_network_ad_unit_id\":\"ca-app-pub-1/2\",\"reward\":{\"item_id\":\"gold\",\"count\":50}}");
        IaaServer.defineAdUnit(GAME, "{\"joyple_ad_unit_id\":\"stage\",\"ad_format_type\":\"INTERSTITIAL\",\"ad_network_type\":41,"
                + "\"ad_network_ad_unit_id\":\"0123456789abcdef\"}");
        IaaServer.defineAdUnit(GAME, "{\"joyple_ad_unit_id\":\"empty\",\"ad_format_type\":\"REWARDED\",\"ad_network_type\":41,"
                + "\"ad_network_ad_unit_id\":\"no-fill\",\"is_default_ad_provided\":false}");
        host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-iaa\" " + GAME + " 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server",
                "wait 3000");
    }

    private String init() throws Exception {
        return host.run(IAA + "Init \"cb-init\"", "wait 2000", IAA + "SetUserInfo \"user-iaa\" \"char-1\"");
    }

    private static String uniqId(String out) {
        Matcher m = Pattern.compile("\"uniq_id\":\"([^\"]+)\"").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    /** The last ad log the server took (its printed line) has these fields. */
    private static void assertLogged(String out, String... fields) {
        Matcher m = Pattern.compile("server POST /v1/logs \\{(.*)} -> 1\n").matcher(out);
        String log = null;
        while (m.find()) log = ", " + m.group(1) + ",";
        for (String field : fields) assertTrue(out, log != null && log.contains(", " + field + ","));
    }

    @Test
    public void initStartsBothNetworksWhereNoConsentIsNeeded() throws Exception {
        String out = init() + host.run(IAA + "IsPrivacyOptionsRequirement", IAA + "CanRequestAds",
                IAA + "ShowPrivacyOptionsForm \"cb-privacy\"");
        assertAnswer(out, "cb-init", "{\"data\":{\"ad_network_adapter_statuses\":["
                + "{\"ad_network_type\":\"ADMOB\",\"initialization_success\":true},"
                + "{\"ad_network_type\":\"MAX\",\"initialization_success\":true}]}");
        assertTrue(out, out.contains("IsPrivacyOptionsRequirement\n=> false\n"));
        assertTrue(out, out.contains("CanRequestAds\n=> true\n"));
        assertError(out, "cb-privacy", -5004);
    }

    @Test
    public void whereTheGdprAppliesAdsWaitForTheUsersAnswer() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("de");
        String out = host.run(IAA + "Init \"cb-no-answer\"", "back", "wait 1000",
                IAA + "Init \"cb-consent\"", "click ump_consent", "wait 2000",
                IAA + "IsPrivacyOptionsRequirement", IAA + "ShowPrivacyOptionsForm \"cb-privacy\"", "click ump_no_consent",
                IAA + "CanRequestAds");
        assertError(out, "cb-no-answer", -5003);
        assertAnswer(out, "cb-consent", "{\"data\":{\"ad_network_adapter_statuses\"");
        assertTrue(out, out.contains("IsPrivacyOptionsRequirement\n=> true\n"));
        assertAnswer(out, "cb-privacy", "{\"data\":{},\"error\":{}}");
        assertTrue(out, out.contains("CanRequestAds\n=> true\n"));
    }

    @Test
    public void aRewardedAdGivesItsRewardOnceAndIsGoneAfterRewardDone() throws Exception {
        init();
        String out = host.run(IAA + "LoadRewardedAd \"cb-load\" \"gold\"", "wait 2000",
                IAA + "ShowRewardedAd \"cb-show\" $unity.uniq_id \"shop\"", "wait 4000", "click ads_close");
        assertAnswer(out, "cb-load", "{\"data\":{\"iaa_type\":\"ADMOB\"");
        assertAnswer(out, "cb-show", "{\"data\":{\"item_id\":\"gold\",\"count\":50},\"error\":{}}");
        String uniqId = uniqId(out);
        out = host.run(IAA + "RewardDone \"" + uniqId + "\"", "wait 1000", IAA + "ShowRewardedAd \"cb-again\" \"" + uniqId + "\" \"shop\"");
        assertLogged(out, "event_type=reward_done", "userkey=user-iaa", "character_id=char-1", "placement=shop");
        assertError(out, "cb-again", -5019);
    }

    @Test
    public void anInterstitialAdShowsOnceAtTheVolumeSet() throws Exception {
        init();
        String out = host.run(IAA + "SetVolume 0", IAA + "LoadInterstitialAd \"cb-load\" \"stage\"", "wait 2000",
                IAA + "ShowInterstitialAd \"cb-show\" $unity.uniq_id \"stage-1\"", "screen", "wait 1000");
        assertLogged(out, "event_type=show", "joyple_ad_unit_id=stage");
        out += host.run("click ads_close", IAA + "ShowInterstitialAd \"cb-again\" $unity.uniq_id \"stage-1\"", IAA + "SetVolume 1");
        assertTrue(out, out.contains("MAX interstitial ad 0123456789abcdef at stage-1 (muted)"));
        assertAnswer(out, "cb-show", "{\"data\":{},\"error\":{}}");
        assertError(out, "cb-again", -5006);
    }

    @Test
    public void anAdCantShowWhileAnotherShowsAndClosedEarlyItGivesNoReward() throws Exception {
        init();
        String first = uniqId(host.run(IAA + "LoadRewardedAd \"cb-load-1\" \"gold\"", "wait 2000"));
        String out = host.run(IAA + "LoadRewardedAd \"cb-load-2\" \"gold\"", "wait 2000",
                IAA + "ShowRewardedAd \"cb-show-2\" $unity.uniq_id \"shop\"",
                IAA + "ShowRewardedAd \"cb-show-1\" \"" + first + "\" \"shop\"", "click ads_close");
        assertError(out, "cb-show-1", -5013);
        assertError(out, "cb-show-2", -5007);
    }

    @Test
    public void adsLoadOnlyAfterInitFromTheGamesUnitsOfTheirFormat() throws Exception {
        String out = host.run(IAA + "LoadRewardedAd \"cb-early\" \"gold\"");
        out += init() + host.run(IAA + "LoadInterstitialAd \"cb-format\" \"gold\"", "wait 2000",
                IAA + "LoadRewardedAd \"cb-unknown\" \"no-such-unit\"", "wait 2000",
                IAA + "LoadRewardedAd \"cb-no-fill\" \"empty\"", "wait 2000");
        assertError(out, "cb-early", -5001);
        assertError(out, "cb-format", -5008);
        assertError(out, "cb-unknown", -100);
        assertError(out, "cb-no-fill", -5005);
    }

    @Test
    public void removeAllAdsForgetsTheLoadedAds() throws Exception {
        init();
        String out = host.run(IAA + "LoadInterstitialAd \"cb-load\" \"stage\"", "wait 2000", IAA + "RemoveAllAds",
                IAA + "ShowInterstitialAd \"cb-show\" $unity.uniq_id \"stage-1\"");
        assertError(out, "cb-show", -5019);
    }

    @Test
    public void aSkippedAdIsLogged() throws Exception {
        String out = host.run(IAA + "SetUserInfo \"user-skip\" \"char-2\"", IAA + "LogAdSkipEvent 2 \"stage-3\"", "wait 1000");
        assertLogged(out, "event_type=skip", "skip_type=2", "placement=stage-3", "userkey=user-skip");
    }

    @Test
    public void theMediationDebuggerShows() throws Exception {
        init();
        String out = host.run(IAA + "ShowMediationDebugger 40", "screen", "back");
        assertTrue(out, out.contains("started AdInfoActivity"));
        assertTrue(out, out.contains("\"AdMob Ad Inspector\""));
    }
}
