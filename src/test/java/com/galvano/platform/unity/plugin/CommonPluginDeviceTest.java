package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class CommonPluginDeviceTest extends CommonPluginJobs {
    @After
    public void noTestMcc() {
        DeviceUtilsManager.GetInstance().setTestMcc("");
    }

    @Test
    public void theCountryComesFromTheMobileCountryCode() throws Exception {
        String out = start("secret-country", 9831,
                "static com.galvano.platform.unity.plugin.TestPlugin SetMcc \"440\"",
                PLUGIN + "GetDeviceMCC",
                PLUGIN + "RequestCountryCodeByMcc \"c-mcc\"",
                "wait 3000",
                // by the device's network, as the server sees it
                PLUGIN + "RequestCountryCode \"c-net\"",
                "wait 3000",
                // a code the server doesn't know is answered too
                "static com.galvano.platform.unity.plugin.TestPlugin SetMcc \"999\"",
                PLUGIN + "RequestCountryCodeByMcc \"c-bad\"",
                "wait 3000");
        assertTrue(out, out.contains("GetDeviceMCC\n=> \"440\""));
        assertTrue(out, out.contains("server GET https://gbranch.example/code/country {mcc=440} -> 1"));
        assertTrue(out, out.contains("\"callback_id\":\"c-mcc\",\"result\":{\"data\":{\"code\":\"JP\"}"));
        assertTrue(out, out.contains("server GET https://gbranch.example/code/country {mcc=} -> 1"));
        assertTrue(out, out.contains("\"callback_id\":\"c-net\",\"result\":{\"data\":{\"code\":\"JP\"}"));
        assertError(out, "c-bad", -100);
    }

    @Test
    public void anExistingGoogleUserIsOneThatSignedInWithGoogleOnTheDevice() throws Exception {
        String out = start("secret-google", 9837,
                PLUGIN + "CheckExistGoogleUser \"none\"",
                "wait 2000",
                AUTH + "SetIgnoreEULA true",
                AUTH + "LoginWithType \"guest\" 1",
                "wait 3000",
                PLUGIN + "CheckExistGoogleUser \"guest\"",
                "wait 2000",
                AUTH + "Logout \"logout\"",
                "wait 2000",
                AUTH + "SetAuthProviders [{\"auth_type\":5,\"google_server_id\":\"server-9837.apps.example\"}]",
                AUTH + "LoginWithType \"google\" 5",
                "wait 2000",
                "type edit \"sailor-9837@gmail.example\"",
                "click button1",
                "wait 3000",
                PLUGIN + "CheckExistGoogleUser \"google\"",
                "wait 2000");
        assertTrue(out, out.contains("\"callback_id\":\"none\",\"result\":{\"data\":{\"is_exist\":false}"));
        // a guest of this device has not signed in with Google
        assertTrue(out, out.contains("\"callback_id\":\"guest\",\"result\":{\"data\":{\"is_exist\":false}"));
        assertTrue(out, out.contains("\"callback_id\":\"google\",\"result\":{\"data\":{\"is_exist\":true}"));
    }

    @Test
    public void theDeviceValuesReachUnity() throws Exception {
        String out = start("secret-device", 9832,
                PLUGIN + "GetDeviceLanguage",
                PLUGIN + "GetDeviceId",
                PLUGIN + "GetDeviceModel",
                PLUGIN + "CheckEmulator \"e\"",
                "wait 2000",
                PLUGIN + "ShowToast \"Saved\"");
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        assertTrue(out, out.contains("GetDeviceLanguage\n=> \"en\""));
        assertTrue(out, out.contains("GetDeviceId\n=> \"" + androidId + "\""));
        assertTrue(out, out.contains("GetDeviceModel\n=> \"robolectric\""));
        assertTrue(out, out.contains("\"callback_id\":\"e\",\"result\":{\"data\":{\"is_emulator\":false}"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmulatorIsToldApart() throws Exception {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        String out = start("secret-emulator", 9833, PLUGIN + "CheckEmulator \"e\"", "wait 2000");
        assertTrue(out, out.contains("\"callback_id\":\"e\",\"result\":{\"data\":{\"is_emulator\":true}"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void traditionalChineseIsZt() throws Exception {
        String out = start("secret-zt", 9834, PLUGIN + "GetDeviceLanguage");
        assertTrue(out, out.contains("GetDeviceLanguage\n=> \"zt\""));
    }

    @Test
    public void aDeviceWithTheBrokenAndroidIdKeepsAnIdOfItsOwn() throws Exception {
        start("secret-badid", 9835);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String out = host.run(PLUGIN + "GetDeviceId", PLUGIN + "GetDeviceId");
        String[] ids = out.split("=> \"");
        String first = ids[1].substring(0, ids[1].indexOf('"'));
        assertNotEquals("9774d56d682e549c", first);
        assertEquals(32, first.length());
        assertTrue(out, ids[2].startsWith(first + "\""));
    }

    @Test
    public void sharingStartsTheChooserWithTheTextAndCopyingFillsTheClipboard() throws Exception {
        String out = start("secret-share", 9836,
                PLUGIN + "ShowShareUI \"s\" \"Join my fleet\"",
                "wait 1000",
                PLUGIN + "CopyText \"t\" \"FLEET-42\"");
        assertTrue(out, out.contains("chooser Intent { act=android.intent.action.SEND typ=text/plain"));
        assertTrue(out, out.contains("\"Join my fleet\""));
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"ShowShareUI(callbackId, text)\",\"callback_id\":\"s\""));
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"CopyText(callbackId, text)\",\"callback_id\":\"t\""));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FLEET-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
