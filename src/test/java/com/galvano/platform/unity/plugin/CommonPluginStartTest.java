package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.database.LanguageDataAdapter;

import host.HostTest;

import org.junit.Test;

public class CommonPluginStartTest extends HostTest {
    private static final String PLUGIN = "static com.galvano.platform.unity.plugin.CommonPlugin ";

    @Test
    public void initKeepsTheSettingsAndCopiesTheLanguageTable() throws Exception {
        host.run(PLUGIN + "Init \"secret-init\" 9101 1 1 \"2022.3.1f1\"");
        assertEquals(9101, Joyple.Common.GetGameCode());
        assertEquals("secret-init", Joyple.Common.GetClientSecret());
        assertEquals("Duplicate account", LanguageDataAdapter.GetInstance()
                .getLocalizeStringWithLanguageCode("alert_duplication_account_head_label_title", "en"));
    }

    @Test
    public void serviceUrlsComeFromTheBranchServer() throws Exception {
        String url = host.server();
        String out = host.run(PLUGIN + "Init \"secret-url\" 9102 1 1 \"2022.3.1f1\"",
                PLUGIN + "RequestJoypleServiceURL \"cb-url\" $server",
                "wait 3000",
                PLUGIN + "GetAccountServiceURL",
                PLUGIN + "GetConentsServiceURL",
                PLUGIN + "GetBillingServiceURL",
                PLUGIN + "GetSystemServiceURL",
                PLUGIN + "GetMessageServiceURL");
        assertTrue(out, out.contains("server GET / {fields=domain, gcode=9102} -> 1"));
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,"
                + "\"method_name\":\"RequestJoypleServiceURL(callbackId, branchUrl)\",\"callback_id\":\"cb-url\""));
        assertTrue(out, out.contains("\"account\":\"" + url.replace("/", "\\/") + "\""));
        assertEquals(out, 5, out.split("=> \"" + url.replace("/", "\\\\/") + "\"", -1).length - 1);
    }

    @Test
    public void aBranchThatAnswersAnErrorGivesUnityTheError() throws Exception {
        String out = host.run(PLUGIN + "Init \"secret-err\" 9103 1 1 \"2022.3.1f1\"",
                PLUGIN + "RequestJoypleServiceURL \"cb-err\" $server/no-branch",
                "wait 3000");
        assertTrue(out, out.contains("\"status\":0,\"is_keep_callback\":false,"
                + "\"method_name\":\"RequestJoypleServiceURL(callbackId, branchUrl)\",\"callback_id\":\"cb-err\","
                + "\"result\":{\"data\":{},\"error\":{\"error_code\":-404"));
    }
}
