package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.common.JoypleGameInfoManager;

import org.junit.After;
import org.junit.Test;

public class CommonPluginSettingsTest extends CommonPluginJobs {
    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        String out = host.run(PLUGIN + "Init \"secret-set\" 9811 1 1 \"2022.3.1f1\"",
                PLUGIN + "SetJoypleLanguage \"VN\"",
                PLUGIN + "GetJoypleLanguage",
                PLUGIN + "SetVTCEnabled true",
                PLUGIN + "GetVTCEnabled",
                PLUGIN + "SetIsOneStoreIapReleaseMode false",
                PLUGIN + "IsOneStoreIapReleaseMode",
                PLUGIN + "SetChinaBuild true",
                PLUGIN + "IsChinaBuild",
                PLUGIN + "SetIgnoreEura true",
                PLUGIN + "SetGalaxyStoreIapReleaseMode false",
                PLUGIN + "SetUseChineseRealNameDuplicate false",
                PLUGIN + "SetActiveGuestTypeInLoginUI true");
        // Vietnamese is asked for as "vn" and kept as "vi"
        assertTrue(out, out.contains("GetJoypleLanguage\n=> \"vi\""));
        assertTrue(out, out.contains("GetVTCEnabled\n=> true"));
        assertTrue(out, out.contains("IsOneStoreIapReleaseMode\n=> false"));
        assertTrue(out, out.contains("IsChinaBuild\n=> true"));
        JoypleGameInfoManager settings = JoypleGameInfoManager.GetInstance();
        assertTrue(settings.isIgnoreEula());
        assertFalse(settings.isGalaxyStoreIapRelease());
        assertFalse(settings.isEnableChineseRelaNameDuplicate());
        assertTrue(settings.isActiveGuestTypeInLoginUI());
    }

    /** The settings stay for the JVM's other tests: back to their first values. */
    @After
    public void resetSettings() {
        JoypleGameInfoManager settings = JoypleGameInfoManager.GetInstance();
        settings.setJoypleLanguage("en");
        settings.setVTCEnabled(false);
        settings.setOneStoreIapRelease(true);
        settings.setChinaBuild(false);
        settings.setIgnoreEula(false);
        settings.setGalaxyStoreIapRelease(true);
        settings.setUseChineseRealNameDuplicate(true);
        settings.setActiveGuestTypeInLoginUI(false);
    }

    @Test
    public void serviceUrlsComeFromTheBranchHostOfTheServerType() throws Exception {
        String url = host.server().replace("/", "\\/");
        String out = host.run(PLUGIN + "Init \"secret-type\" 9812 1 1 \"2022.3.1f1\"",
                PLUGIN + "RequestJoypleServiceURL \"cb-qa\" 0",
                "wait 3000",
                // no server has type 7
                PLUGIN + "RequestJoypleServiceURL \"cb-none\" 7",
                "wait 1000");
        assertTrue(out, out.contains("server GET https://gbranch.joyple-qa.example/branch {fields=domain,sdk, gcode=9812} -> 1"));
        assertTrue(out, out.contains("\"callback_id\":\"cb-qa\",\"result\":{\"data\":{\"account\":\"" + url + "\""));
        assertTrue(out, out.contains("\"callback_id\":\"cb-none\",\"result\":{\"data\":{},"
                + "\"error\":{\"error_code\":-500,\"error_message\":\"BRANCH_TYPE_NULL\"}}"));
    }
}
