package com.cyvevik.logncrashplugins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NeloPluginTest extends HostTest {
    @Test
    public void networkComesFromTheDevice() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("olleh");
        shadowOf(telephony).setNetworkCountryIso("kr");
        String out = host.run(
                "nelo = static com.cyvevik.logncrashplugins.NeloPlugin instance",
                "call nelo setContext $activity",
                "call nelo _getNetworkOperatorName",
                "call nelo _getNetworkCountry");
        assertTrue(out, out.contains("_getNetworkOperatorName\n=> \"olleh\""));
        assertTrue(out, out.endsWith("_getNetworkCountry\n=> \"kr\"\n"));
    }
}
