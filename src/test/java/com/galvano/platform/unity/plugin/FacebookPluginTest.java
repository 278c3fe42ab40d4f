package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import host.HostTest;

import org.junit.Test;

public class FacebookPluginTest extends HostTest {
    private static final String FB = "static com.galvano.platform.unity.plugin.FacebookPlugin ";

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
}
