package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.HostTest;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** AuthPlugin's jobs that show the account screens, as a person uses them (one account server per JVM: own e-mails). */
public class AuthPluginScreensTest extends HostTest {
    private static final String AUTH = "static com.galvano.platform.unity.plugin.AuthPlugin ";
    private static final String OK = "{\"data\":{},\"error\":{}}";
    private static int games;
    private final String unique = Long.toString(System.nanoTime(), 36);

    /** The SDK started for a game of its own, no one logged in; the game shows the guest login and its own terms. */
    private void start() throws Exception {
        int game = 9500 + ++games;
        host.run("static com.galvano.platform.unity.plugin.CommonPlugin Init \"secret-screens-" + game + "\" " + game + " 1 1 \"2022.3.1f1\"",
                "static com.galvano.platform.unity.plugin.CommonPlugin RequestJoypleServiceURL \"cb-url\" $server",
                "wait 3000",
                "static com.galvano.platform.unity.plugin.CommonPlugin SetActiveGuestTypeInLoginUI true",
                AUTH + "SetIgnoreEULA true", AUTH + "Logout \"cb-start\"", "wait 2000");
    }

    /** An e-mail account of this test, logged in. */
    private String join(String name) throws Exception {
        String email = name + "-" + unique + "@screens.example";
        assertAnswer(host.run(AUTH + "LoginWithJoin \"cb-join\" \"" + email + "\" \"" + name + "-pw1\"", "wait 3000"), "cb-join", OK);
        return email;
    }

    private String value(String line) throws Exception {
        String out = host.run(line);
        return out.substring(out.lastIndexOf("=> ") + 3).trim();
    }

    @Test
    public void theLoginScreenLogsInAsAGuestAndClosingItCancels() throws Exception {
        start();
        String out = host.run(AUTH + "LoginByUI \"cb-closed\" 0", "wait 2000", AUTH + "LoginByUI \"cb-twice\" 0",
                "click joyple_main_close_btn", "wait 2000");
        assertError(out, "cb-twice", -612);
        assertError(out, "cb-closed", -501);

        out = host.run(AUTH + "LoginByUI \"cb-guest\" 0", "wait 2000", "click joyple_login_guest_btn", "wait 3000");
        assertTrue(out, out.contains("server POST /v2/login {"));
        assertTrue(out, out.contains("finished JoypleMainActivity"));
        assertAnswer(out, "cb-guest", OK);
        assertEquals("true", value(AUTH + "IsGuestUser"));
    }

    @Test
    public void theLoginScreenRegistersAnEmailAccountThenLogsInWithIt() throws Exception {
        start();
        String email = "reg-" + unique + "@screens.example";
        String out = host.run(AUTH + "LoginByUI \"cb-register\" 0", "wait 2000", "click joyple_login_email_btn",
                "click joyple_email_register_btn", "wait 1000",
                "type joyple_register_email_edit " + email, "type joyple_register_password_edit reg-pw1",
                "type joyple_register_confirm_password_edit reg-pw2", "click joyple_register_try_btn", "wait 1000", "screen");
        assertFalse(out, out.contains("/v2/users/join"));
        assertTrue(out, out.contains("#joyple_register_confirm_password_error_text \"The e-mail or password is wrong.\""));
        out = host.run("type joyple_register_confirm_password_edit reg-pw1", "click joyple_register_try_btn", "wait 3000",
                AUTH + "Logout \"cb-logout\"", "wait 2000");
        assertTrue(out, out.contains("server POST /v2/users/join {"));
        assertAnswer(out, "cb-register", OK);

        out = host.run(AUTH + "LoginByUI \"cb-email\" 0", "wait 2000", "click joyple_login_email_btn",
                "type joyple_email_account_edit " + email, "type joyple_email_password_edit reg-pw9",
                "click joyple_email_login_try_btn", "wait 2000", "screen");
        assertTrue(out, out.contains("#joyple_email_password_error_text \"The password is wrong.\""));
        assertFalse(out, out.contains("\"callback_id\":\"cb-email\""));
        out = host.run("type joyple_email_password_edit reg-pw1", "click joyple_email_login_try_btn", "wait 3000");
        assertAnswer(out, "cb-email", OK);
        assertEquals("3", value(AUTH + "GetCurrentAuthType"));
    }

    @Test
    public void findPasswordOnTheLoginScreenMailsATemporaryPassword() throws Exception {
        start();
        String email = join("lost");
        host.run(AUTH + "Logout \"cb-logout\"", "wait 2000");
        String out = host.run(AUTH + "LoginByUI \"cb-find\" 0", "wait 2000", "click joyple_login_email_btn",
                "click joyple_email_forgot_password_btn", "wait 1000",
                "type joyple_find_password_email_edit x" + email, "click joyple_find_password_next_btn", "wait 2000", "screen");
        assertTrue(out, out.contains("-> 0 {\"errorCode\":-100"));
        assertTrue(out, out.contains("#joyple_find_password_email_error_text \"No account uses this e-mail.\""));
        out = host.run("type joyple_find_password_email_edit " + email, "click joyple_find_password_next_btn", "wait 2000",
                "screen", "click joyple_find_password_next_btn", "wait 1000", "click joyple_login_email_btn");
        assertTrue(out, out.contains("#joyple_find_send_finish_text \"A temporary password has been sent to your e-mail.\""));
        Matcher mail = Pattern.compile("server mail to " + Pattern.quote(email) + ": temporary password (\\S+)").matcher(out);
        assertTrue(out, mail.find());
        out = host.run("type joyple_email_account_edit " + email, "type joyple_email_password_edit " + mail.group(1),
                "click joyple_email_login_try_btn", "wait 3000");
        assertAnswer(out, "cb-find", OK);
    }

    @Test
    public void theAccountScreenShowsTheProfileAndClosingItAnswersClosed() throws Exception {
        start();
        assertError(host.run(AUTH + "ShowProfileByUI \"cb-nobody\"", "wait 2000"), "cb-nobody", -5);
        String email = join("shown");
        String out = host.run(AUTH + "ShowProfileByUI \"cb-profile\"", "wait 3000", "screen", "click joyple_main_close_btn", "wait 2000");
        assertTrue(out, out.contains("server GET /v2/users/profile {"));
        assertTrue(out, Pattern.compile("#joyple_account_setting_userkey \"\\d+\"").matcher(out).find());
        assertTrue(out, out.contains("#joyple_account_connect_email_account \"" + email + "\""));
        assertAnswer(out, "cb-profile", "{\"data\":{\"profile_ui_state\":\"CLOSED\",\"profile_ui_data\":\"\"}");
    }

    @Test
    public void changingThePasswordOnTheAccountScreenLogsInAgainWithTheNewOne() throws Exception {
        start();
        String email = join("change");
        String out = host.run(AUTH + "ShowProfileByUI \"cb-profile\"", "wait 3000",
                "click joyple_account_connect_email_change_pwd", "wait 1000",
                "type joyple_change_password_edit change-pw9", "click joyple_change_password_next_try_btn", "wait 2000", "screen");
        assertTrue(out, out.contains("#joyple_change_password_error_text \"The e-mail or password is wrong.\""));
        out = host.run("type joyple_change_password_edit change-pw1", "click joyple_change_password_next_try_btn", "wait 2000",
                "type joyple_change_email_n_pwd_edit change-pw2", "type joyple_change_password_edit change-pw2",
                "click joyple_change_password_next_try_btn", "wait 3000", "screen");
        assertTrue(out, out.contains("server POST /v2/users/pw/check {pw=change-pw1} -> 1"));
        assertTrue(out, Pattern.compile("/v2/users/pw/change \\{pw=change-pw2} -> 1\n[\\s\\S]*/session/logout[\\s\\S]*"
                + "/v2/login \\{[^\n]*pw=change-pw2[^\n]*-> 1\n[\\s\\S]*/v2/users/profile").matcher(out).find());
        // back on the account screen, with the profile of the new login
        assertTrue(out, out.contains("#joyple_main_title_text \"Account settings\""));
        assertTrue(out, out.contains("#joyple_account_connect_email_account \"" + email + "\""));
        host.run("click joyple_main_close_btn", "wait 2000", AUTH + "Logout \"cb-logout\"", "wait 2000");
        assertAnswer(host.run(AUTH + "LoginWithEmail \"cb-new\" \"" + email + "\" \"change-pw2\"", "wait 3000"), "cb-new", OK);
    }

    @Test
    public void deletingTheAccountOnTheAccountScreenAnswersWithdraw() throws Exception {
        start();
        String email = join("gone");
        String out = host.run(AUTH + "ShowProfileByUI \"cb-profile\"", "wait 3000", "click joyple_account_setting_delete_btn",
                "wait 1000", "screen", "click joyple_delete_account_delete_btn", "wait 3000");
        assertTrue(out, out.contains("#joyple_main_title_text \"Delete account\""));
        assertTrue(out, out.contains("server POST /v2/users/deactivate {} -> 1"));
        assertAnswer(out, "cb-profile", "{\"data\":{\"profile_ui_state\":\"WITHDRAW\"");
        assertEquals("false", value(AUTH + "IsLoggedIn"));
        assertError(host.run(AUTH + "LoginWithEmail \"cb-again\" \"" + email + "\" \"gone-pw1\"", "wait 3000"), "cb-again", -104);
    }

    @Test
    public void theGuestLinkScreenAddsAnEmailLoginToTheGuest() throws Exception {
        start();
        join("member");
        assertError(host.run(AUTH + "LinkServiceWithGuestByUI \"cb-member\""), "cb-member", -400);
        host.run(AUTH + "Logout \"cb-logout\"", "wait 2000", AUTH + "LoginWithType \"cb-guest\" 1", "wait 3000");
        String email = "linked-" + unique + "@screens.example";
        String out = host.run(AUTH + "LinkServiceWithGuestByUI \"cb-link\"", "wait 3000", "click joyple_account_add_email_btn",
                "wait 1000", "type joyple_register_email_edit " + email, "type joyple_register_password_edit link-pw1",
                "type joyple_register_confirm_password_edit link-pw1", "click joyple_register_try_btn", "wait 3000", "screen",
                "click joyple_main_close_btn", "wait 2000");
        assertTrue(out, out.contains("server POST /v2/thirdparty/link {uid=" + email + ", login_type=3, sns_key=link-pw1} -> 1"));
        assertTrue(out, out.contains("#joyple_account_connect_email_account \"" + email + "\""));
        assertAnswer(out, "cb-link", OK);
        assertEquals("false", value(AUTH + "IsGuestUser"));
    }

    @Test
    public void customerServiceOpensTheHelpDeskWithTheEncryptedUserAndTheGamesFields() throws Exception {
        start();
        String out = host.run(AUTH + "ShowCustomerServiceByUI \"cb-anyone\" \"Jun\" \"server-7\" {\"level\":\"12\"}", "wait 2000", "back", "wait 2000");
        assertTrue(out, out.contains("started JoypleCustomerServiceActivity"));
        assertTrue(out, out.contains("server POST /helpdesk {client_secret=secret-screens-" + (9500 + games)
                + ", uid=, lan=en, mcc=, nickname=Jun, server=server-7, user_fields={\"level\":\"12\"}"));
        assertAnswer(out, "cb-anyone", OK);

        join("helped");
        out = host.run("static com.galvano.platform.unity.plugin.UserPlugin RequestProfile \"cb-profile-data\"", "wait 2000",
                AUTH + "SetCustomerServiceInfo \"Mina\" \"server-3\" {\"guild\":\"north\"}",
                AUTH + "ShowProfileByUI \"cb-profile\"", "wait 3000", "click joyple_menu_btn", "click joyple_menu_help_btn", "wait 2000",
                "back", "wait 2000", "click joyple_main_close_btn", "wait 2000");
        // the uid is the user key, encrypted with the game's key: the help desk knows the user by it
        assertTrue(out, Pattern.compile("server POST /helpdesk \\{[^\n]*uid=[^,\n]+, lan=en, mcc=, nickname=Mina, server=server-3, "
                + "user_fields=\\{\"guild\":\"north\"}[^\n]*-> page 200\n").matcher(out).find());
        assertAnswer(out, "cb-profile", "{\"data\":{\"profile_ui_state\":\"CLOSED\"");
    }

    @Test
    public void theProfileImageIsPickedCroppedAndUploaded() throws Exception {
        start();
        assertError(host.run(AUTH + "UpdateProfileImage \"cb-nobody\""), "cb-nobody", -699);
        join("face");
        assertError(host.run(AUTH + "UpdateProfileImage \"cb-cancel\"", "wait 2000", "pick", "wait 2000"), "cb-cancel", -501);
        String out = host.run(AUTH + "UpdateProfileImage \"cb-image\"", "wait 2000", "pick host/media/screenshot.png", "wait 2000",
                "crop", "wait 3000", "static com.galvano.platform.unity.plugin.UserPlugin RequestProfile \"cb-profile-data\"", "wait 2000");
        assertTrue(out, out.contains("cropped to 150x150"));
        Matcher answer = Pattern.compile("\"callback_id\":\"cb-image\",\"result\":\\{\"data\":\\{\"profile_image_url\":\"([^\"]+)\"").matcher(out);
        assertTrue(out, answer.find());
        String url = answer.group(1).replace("\\/", "/");
        BufferedImage image;
        try (InputStream in = new URL(url).openStream()) {
            image = ImageIO.read(in);
        }
        assertEquals(150, image.getWidth());
        assertEquals(150, image.getHeight());
        assertTrue(out, out.contains("\"profile_image_url\":\"" + answer.group(1) + "\"},\"services\""));
    }

    @Test
    public void theKoreanAdConsentReminderShowsOnceTheConsentIsTwoYearsOld() throws Exception {
        start();
        assertError(host.run(AUTH + "ShowKRAgreeAdPushUI \"cb-nobody\""), "cb-nobody", -540);
        String email = join("ad");
        String profile = "static com.galvano.platform.unity.plugin.UserPlugin RequestProfile \"cb-profile-data\"";
        String out = host.run(profile, "wait 2000", "static com.galvano.platform.unity.plugin.MessagePlugin UpdateAdPushStatus \"cb-consent\" false 0",
                "wait 2000", AUTH + "ShowKRAgreeAdPushUI \"cb-early\"", "wait 1000");
        assertTrue(out, out.contains("/v2.1/policy/ad-information/set-status {time_type=ad, location_type=in_game_action, status=on} -> 1"));
        assertAnswer(out, "cb-early", OK);
        assertFalse(out, out.contains("joyple_dialog"));

        host.run("static platformserver.AccountServer passTime " + (2 * 365 * 24 * 3600 + 60));
        out = host.run(AUTH + "LoginWithEmail \"cb-later\" \"" + email + "\" \"ad-pw1\"", "wait 3000", profile, "wait 2000",
                AUTH + "ShowKRAgreeAdPushUI \"cb-due\"", "wait 1000", "screen");
        assertTrue(out, out.contains("#joyple_dialog_title_txt \"광고성 정보 수신 동의 확인 안내\""));
        assertFalse(out, out.contains("\"callback_id\":\"cb-due\""));
        out = host.run("click joyple_dialog_confirm_1_btn", "wait 2000", AUTH + "ShowKRAgreeAdPushUI \"cb-shown\"");
        assertTrue(out, out.contains("/v2.1/policy/ad-information/set-status {time_type=ad, location_type=regularly, status=on} -> 1"));
        assertAnswer(out, "cb-due", OK);
        assertAnswer(out, "cb-shown", OK);

        // the reminder restarts the two years: the next login's profile has no reminder due
        out = host.run(AUTH + "Logout \"cb-logout\"", "wait 2000", AUTH + "LoginWithEmail \"cb-next\" \"" + email + "\" \"ad-pw1\"",
                "wait 3000", profile, "wait 2000", AUTH + "ShowKRAgreeAdPushUI \"cb-next-time\"", "wait 1000");
        assertFalse(out, out.contains("\"ad_information_policy\":{"));
        assertFalse(out, out.contains("joyple_dialog"));
        assertAnswer(out, "cb-next-time", OK);
    }

    @Test
    public void aChineseRealNameIsAddedOnTheScreenOnceAndItsIdNumberHeldByOneAccount() throws Exception {
        start();
        join("zhang");
        assertError(host.run(AUTH + "CheckExistChineseRealName \"cb-not-china\""), "cb-not-china", -509);
        try {
            String out = host.run("static com.galvano.platform.unity.plugin.CommonPlugin SetChinaBuild true",
                    AUTH + "AddChineseRealName \"cb-no-name\" \"\" \"11010519491231002X\"",
                    AUTH + "CheckDuplicateExistChineseIDNumber \"cb-no-id\" \"\"");
            assertError(out, "cb-no-name", -400);
            assertError(out, "cb-no-id", -400);
            assertFalse(out, out.contains("/users/realname"));

            // the check digit is wrong: the server refuses the number
            out = host.run(AUTH + "ShowChineseRealNameAuthByUI \"cb-wrong\"", "wait 2000", "screen",
                    "type joyple_realname_name_edit 王小明", "type joyple_realname_id_edit 110105194912310021", "click button1", "wait 3000");
            assertTrue(out, out.contains("DialogTitle #alertTitle \"实名认证\""));
            assertError(out, "cb-wrong", -139);
            out = host.run(AUTH + "ShowChineseRealNameAuthByUI \"cb-added\"", "wait 2000",
                    "type joyple_realname_name_edit 王小明", "type joyple_realname_id_edit 11010519491231002x", "click button1", "wait 3000",
                    AUTH + "ShowChineseRealNameAuthByUI \"cb-already\"", "wait 2000");
            assertTrue(out, out.contains("server POST /users/realname/add {id_number=11010519491231002x, name=王小明} -> 1"));
            assertAnswer(out, "cb-added", "{\"data\":{\"is_authorized\":1");
            assertAnswer(out, "cb-already", "{\"data\":{\"is_authorized\":1");
            assertEquals(1, out.split("/users/realname/add").length - 1);

            // another account can't take the number: the screen says so and waits; cancelling it answers -510
            host.run(AUTH + "Logout \"cb-logout\"", "wait 2000");
            join("li");
            out = host.run(AUTH + "CheckDuplicateExistChineseIDNumber \"cb-dup\" \"11010519491231002X\"", "wait 2000",
                    AUTH + "ShowChineseRealNameAuthByUI \"cb-taken\"", "wait 2000", "type joyple_realname_name_edit 李雷",
                    "type joyple_realname_id_edit 11010519491231002X", "click button1", "wait 2000", "screen", "click button2", "wait 1000");
            assertEquals(new JSONObject("{\"is_authorized\":0,\"allow_realname\":1,\"is_test_server\":1,\"exist_duplicate_id\":1}").toString(),
                    data(out, "cb-dup"));
            assertTrue(out, out.contains("EditText #joyple_realname_id_edit \"11010519491231002X\""));
            assertFalse(out, out.contains("/users/realname/add"));
            assertError(out, "cb-taken", -510);
        } finally {
            host.run("static com.galvano.platform.unity.plugin.CommonPlugin SetChinaBuild false");
        }
    }

    /** The data Unity got for a callback id. */
    private static String data(String out, String callbackId) throws Exception {
        Matcher answer = Pattern.compile("\\{[^\n]*\"callback_id\":\"" + callbackId + "\"[^\n]*").matcher(out);
        assertTrue(out, answer.find());
        return new JSONObject(answer.group()).getJSONObject("result").getJSONObject("data").toString();
    }
}
