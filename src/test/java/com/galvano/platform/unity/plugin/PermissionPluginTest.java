package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.junit.Test;

public class PermissionPluginTest extends HostTest {
    private static final String PLUGIN = "static com.galvano.platform.unity.plugin.PermissionPlugin ";
    private static final String INIT = "static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-perm\" 9141 1 1 \"2022.3.1f1\"";
    private static final String STORAGE = "\"android.permission.READ_EXTERNAL_STORAGE\"";

    /** What reached Unity for the callback: its status, method, permission and status (and the error, if any). */
    private static String answer(int status, String method, String callbackId, String permission, String permissionStatus) {
        return "{\"status\":" + status + ",\"is_keep_callback\":false,\"method_name\":\"" + method + "\",\"callback_id\":\""
                + callbackId + "\",\"result\":{\"data\":{\"permission_name\":\"android.permission." + permission
                + "\",\"permission_status\":\"" + permissionStatus + "\"},\"error\":";
    }

    @Test
    public void anAllowedRequestIsGranted() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "IsPermissionGranted \"android.permission.POST_NOTIFICATIONS\"",
                PLUGIN + "RequestPermission \"perm-allow\" \"android.permission.POST_NOTIFICATIONS\" false",
                "permission allow",
                PLUGIN + "IsPermissionGranted \"android.permission.POST_NOTIFICATIONS\"");
        assertTrue(out, out.contains("asks for [android.permission.POST_NOTIFICATIONS]"));
        assertTrue(out, out.contains(answer(1, "RequestPermission", "perm-allow", "POST_NOTIFICATIONS", "USER_ALLOWED") + "{}}}"));
        assertTrue(out, out.indexOf("=> false") < out.indexOf("USER_ALLOWED") && out.indexOf("=> true") > out.indexOf("USER_ALLOWED"));
    }

    @Test
    public void aDenialIsExplainedThenReported() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "RequestPermission \"perm-deny\" " + STORAGE + " false",
                "permission deny",
                "screen",
                "click btn_permission_next",
                PLUGIN + "ShouldShowRequestPermissionRationale " + STORAGE);
        assertTrue(out, out.contains("started PermissionActivity"));
        assertTrue(out, out.contains("Button #btn_permission_next \"Confirm\""));
        assertTrue(out, out.contains(answer(0, "RequestPermission", "perm-deny", "READ_EXTERNAL_STORAGE", "USER_DENIED")
                + "{\"error_code\":-604"));
        assertTrue(out, out.endsWith("=> true\n"));
    }

    @Test
    public void withoutTheAutoOpenedViewADenialIsReportedAtOnce() throws Exception {
        try {
            String out = host.run(INIT,
                    PLUGIN + "SetAutoOpenPermissionView false",
                    PLUGIN + "IsAutoOpenPermissionView",
                    PLUGIN + "RequestPermission \"perm-quiet\" " + STORAGE + " false",
                    "permission deny");
            assertTrue(out, out.contains("=> false"));
            assertFalse(out, out.contains("PermissionActivity"));
            assertTrue(out, out.contains(answer(0, "RequestPermission", "perm-quiet", "READ_EXTERNAL_STORAGE", "USER_DENIED")));
        } finally {
            host.run(PLUGIN + "SetAutoOpenPermissionView true");
        }
    }

    @Test
    public void deniedForGoodTheExplanationSendsToTheSettings() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "RequestPermission \"perm-never-1\" " + STORAGE + " false",
                "permission never",
                "click btn_permission_next",
                PLUGIN + "RequestPermission \"perm-never-2\" " + STORAGE + " false",
                "screen",
                "click btn_permission_next",
                "back");
        assertTrue(out, out.contains(answer(0, "RequestPermission", "perm-never-1", "READ_EXTERNAL_STORAGE", "USER_DENIED") + "{\"error_code\":-604"));
        assertTrue(out, out.contains("denied for good: no dialog"));
        assertTrue(out, out.contains("Button #btn_permission_next \"Settings\""));
        assertTrue(out, out.contains("started settings android.settings.APPLICATION_DETAILS_SETTINGS"));
        assertTrue(out, out.contains(answer(0, "RequestPermission", "perm-never-2", "READ_EXTERNAL_STORAGE", "USER_DENIED_DONT_ASK") + "{\"error_code\":-604"));
    }

    @Test
    public void aPermissionTheAppDoesNotDeclareOrNoSuchPermissionGivesTheError() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "RequestPermission \"perm-camera\" \"android.permission.CAMERA\" false",
                PLUGIN + "RequestPermission \"perm-none\" \"android.permission.NO_SUCH_PERMISSION\" false");
        assertFalse(out, out.contains("asks for"));
        assertTrue(out, out.contains(answer(0, "RequestPermission", "perm-camera", "CAMERA", "PERMISSION_NOT_EXIST") + "{\"error_code\":-603"));
        assertTrue(out, out.contains(answer(0, "RequestPermission", "perm-none", "NO_SUCH_PERMISSION", "PERMISSION_NOT_EXIST") + "{\"error_code\":-603"));
    }

    @Test
    public void theSnackbarsActionOpensTheExplanationAndLeftAloneItGoesAway() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "ShowPermissionSnack \"snack-action\" " + STORAGE + " true 3000",
                "screen",
                "click Button",
                "back",
                PLUGIN + "ShowPermissionSnack \"snack-alone\" " + STORAGE + " false 500",
                "wait 2000");
        assertTrue(out, out.contains("Button \"Details\""));
        assertTrue(out, out.contains(answer(1, "ShowPermissionSnack", "snack-action", "READ_EXTERNAL_STORAGE", "DETAIL_VIEW_CLOSE") + "{}}}"));
        assertTrue(out, out.contains(answer(1, "ShowPermissionSnack", "snack-alone", "READ_EXTERNAL_STORAGE", "SNACKBAR_DISMISSED") + "{}}}"));
    }

    @Test
    public void theDetailViewSendsToTheSettingsAndReportsTheSwitch() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "ShowDetailPermissionView \"detail\" " + STORAGE + " true",
                "click btn_permission_next",
                "permission allow READ_EXTERNAL_STORAGE",
                "back");
        assertTrue(out, out.contains("started settings android.settings.APPLICATION_DETAILS_SETTINGS"));
        assertTrue(out, out.contains(answer(1, "ShowDetailPermissionView", "detail", "READ_EXTERNAL_STORAGE", "USER_ALLOWED") + "{}}}"));
    }

    @Test
    public void theApplicationSettingsReportThePermissionLeftOff() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "ShowApplicationDetailSetting \"settings\" \"android.permission.POST_NOTIFICATIONS\"",
                "back");
        assertTrue(out, out.contains(answer(0, "ShowApplicationDetailSetting", "settings", "POST_NOTIFICATIONS", "USER_DENIED") + "{\"error_code\":-604"));
    }

    @Test
    public void theAlarmSettingReportsExactAlarmsAllowed() throws Exception {
        String out = host.run(INIT,
                PLUGIN + "ShowAlarmReminderSetting \"alarm\"",
                "permission allow SCHEDULE_EXACT_ALARM",
                "back");
        assertTrue(out, out.contains("started settings android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
        assertTrue(out, out.contains(answer(1, "ShowAlarmReminderSetting", "alarm", "SCHEDULE_EXACT_ALARM", "USER_ALLOWED") + "{}}}"));
    }
}
