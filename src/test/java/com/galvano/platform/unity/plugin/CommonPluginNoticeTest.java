package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonPluginNoticeTest extends CommonPluginJobs {
    private static final String CONSOLE = "static platformserver.SystemServer ";


    @Test
    public void withNoUrgentNoticeUnityHearsThereIsNone() throws Exception {
        String out = start("secret-calm", 9821,
                PLUGIN + "RequestMaintenanceInfo \"m-none\"",
                "wait 3000",
                PLUGIN + "GetMaintenanceInfo",
                PLUGIN + "ShowMaintenanceInfoByUI \"m-show\"",
                "screen");
        assertTrue(out, out.contains("gcode=9821} -> 0 {\"errorCode\":-700,\"errorType\":\"NO_URGENT_NOTICE\"}"));
        assertTrue(out, out.contains("\"callback_id\":\"m-none\",\"result\":{\"data\":{},\"error\":{\"error_code\":0"));
        assertTrue(out, out.contains("GetMaintenanceInfo\n=> null"));
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"ShowMaintenanceInfoByUI(callbackId)\""));
        assertFalse(out, out.contains("joyple_dialog_title_txt"));
    }

    @Test
    public void theUrgentNoticeReachesUnityAndShowsUntilConfirmed() throws Exception {
        String out = start("secret-storm", 9822,
                CONSOLE + "postUrgentNotice 9822 {\"flag\":1,\"title\":\"Maintenance\",\"content\":\"Ships are in the dock.\"}",
                PLUGIN + "RequestMaintenanceInfo \"m-info\"",
                "wait 3000",
                PLUGIN + "GetMaintenanceInfo",
                PLUGIN + "ShowMaintenanceInfoByUI \"m-show\"",
                "screen");
        assertTrue(out, out.contains("\"callback_id\":\"m-info\",\"result\":{\"data\":{\"joyple_check\":{\"flag\":1,"));
        assertTrue(out, out.contains("GetMaintenanceInfo\n=> \"{\\\"joyple_check\\\":{\\\"flag\\\":1,"));
        assertTrue(out, out.contains("LocalTextView #joyple_dialog_title_txt \"Maintenance\""));
        assertTrue(out, out.contains("LocalTextView #joyple_dialog_main_content_txt \"Ships are in the dock.\""));
        assertFalse(out, out.contains("ShowMaintenanceInfoByUI(callbackId)"));

        out = host.run("click joyple_dialog_confirm_1_btn", "screen");
        assertTrue(out, out.contains("\"method_name\":\"ShowMaintenanceInfoByUI(callbackId)\",\"callback_id\":\"m-show\""));
        assertFalse(out, out.contains("joyple_dialog_title_txt"));
    }

    @Test
    public void aDialogWithOnlyANegativeButtonCallsItsListener() throws Exception {
        String out = start("secret-dialog", 9825,
                "new b com.galvano.platform.common.internal.JoypleDialog$Builder $activity",
                "call b setNegativeButton callback", "d = call b create", "call d show",
                "click joyple_dialog_cancel_2_btn");
        assertTrue(out, out.contains("callback OnClickListener.onClick(com.galvano.platform.common.internal.JoypleDialog@"));
    }

    @Test
    public void noticesForSomeUsersGoOnlyToThoseUsers() throws Exception {
        String out = start("secret-news", 9823,
                CONSOLE + "postNotice 9823 {\"title\":\"Welcome\",\"content\":\"Set sail\"}",
                CONSOLE + "postNotice 9823 {\"title\":\"Veterans\",\"content\":\"Event\",\"min_level\":10,\"server_number\":3}",
                PLUGIN + "RequestNoticeInfos \"n-all\"",
                "wait 3000",
                PLUGIN + "RequestNoticeInfosWithUserData \"n-vet\" 12 3",
                "wait 3000",
                PLUGIN + "RequestNoticeInfosWithUserData \"n-new\" 2 3",
                "wait 3000");
        String all = out.substring(out.indexOf("\"n-all\""), out.indexOf("\"n-vet\""));
        assertTrue(all, all.contains("\"title\":\"Welcome\"") && !all.contains("Veterans"));
        assertTrue(out, out.contains("server GET /notice/list {server_number=3, lan=en, user_level=12,"));
        String veteran = out.substring(out.lastIndexOf("\"n-vet\""), out.indexOf("\"n-new\""));
        assertTrue(veteran, veteran.contains("\"title\":\"Welcome\"") && veteran.contains("\"title\":\"Veterans\""));
        String beginner = out.substring(out.lastIndexOf("\"n-new\""));
        assertTrue(beginner, beginner.contains("\"title\":\"Welcome\"") && !beginner.contains("Veterans"));
    }

    @Test
    public void theWebViewOpensOnTheUrlAndClosingItAnswersUnity() throws Exception {
        String page = host.server() + "/community?gcode=9824&lan=en";
        String out = start("secret-web", 9824,
                PLUGIN + "ShowWebviewByUI \"w\" true \"" + page + "\"",
                "wait 2000",
                "screen");
        assertTrue(out, out.contains("started JoypleWebViewActivity"));
        assertTrue(out, out.contains("WebView #joyple_webview_content \"" + page.replace("/", "\\/") + "\""));
        assertFalse(out, out.contains("\"callback_id\":\"w\""));

        out = host.run("back");
        assertTrue(out, out.contains("finished JoypleWebViewActivity"));
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"ShowWebview\",\"callback_id\":\"w\""));
    }
}
