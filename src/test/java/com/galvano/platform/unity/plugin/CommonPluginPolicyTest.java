package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonPluginPolicyTest extends CommonPluginJobs {
    @Test
    public void thePoliciesToAgreeToReachUnity() throws Exception {
        String out = start("secret-policies", 9841, PLUGIN + "RequestPolicyInfo \"p\"", "wait 3000");
        assertTrue(out, out.contains("server GET /v2.1/policy/list {"));
        assertTrue(out, out.contains("\"callback_id\":\"p\",\"result\":{\"data\":{\"info\":[{\"ordering\":1,\"type\":\"SERVICE\",\"required\":\"Y\""));
        assertTrue(out, out.contains("\"type\":\"PRIVACY\",\"required\":\"Y\""));
    }

    @Test
    public void thePolicyScreenTakesTheAgreementToTheRequiredPoliciesAndAnswersTheAgreedList() throws Exception {
        String out = start("secret-policy-ui", 9842,
                PLUGIN + "SetNativeEventReceiver \"events\"",
                PLUGIN + "ShowPolicyUI \"ui\"",
                "wait 3000",
                "screen");
        assertTrue(out, out.contains("started JoyplePolicyActivity"));
        assertTrue(out, out.contains("\"eventName\":\"OnPolicyStart\""));
        assertTrue(out, out.contains("\"eventName\":\"OnPolicyShow\""));
        assertTrue(out, out.contains("\"(Required) service terms\""));

        // the service terms alone: the privacy terms are required too, so agreeing takes no click yet
        out = host.run("click joyple_policy_checkBox", "click joyple_policy_agree_btn");
        assertTrue(out, out.contains("(joyple_policy_agree_btn takes no click)"));
        assertFalse(out, out.contains("\"callback_id\":\"ui\""));

        out = host.run("click joyple_policy_all_agree_btn", "wait 2000");
        assertTrue(out, out.contains("finished JoyplePolicyActivity"));
        assertTrue(out, out.contains("\"eventName\":\"OnPolicyEnd\""));
        assertTrue(out, out.contains("\"method_name\":\"ShowPolicyUI(callbackId)\",\"callback_id\":\"ui\",\"result\":{\"data\":{\"info\":[{"));
        assertFalse(out, out.contains("\"agreed\":\"N\""));

        // agreed once: the agreed list comes back with no screen
        out = host.run(PLUGIN + "ShowPolicyUI \"ui-again\"", "wait 1000");
        assertFalse(out, out.contains("started JoyplePolicyActivity"));
        assertTrue(out, out.contains("\"callback_id\":\"ui-again\",\"result\":{\"data\":{\"info\":[{"));
    }

    @Test
    public void theUsersAgreementIsCheckedAndUpdated() throws Exception {
        String out = startLoggedIn("secret-user-policy", 9843,
                PLUGIN + "CheckUserPolicy \"check\"",
                "wait 3000",
                PLUGIN + "UpdateUserPolicy \"update\" {\"agreedPolicyList\":[{\"type\":\"AD\",\"agreed\":\"Y\"}]}",
                "wait 3000",
                PLUGIN + "CheckUserPolicy \"check-again\"",
                "wait 3000");
        String check = out.substring(out.indexOf("\"callback_id\":\"check\""), out.indexOf("\"callback_id\":\"update\""));
        assertTrue(check, check.contains("{\"type\":\"PRIVACY\",\"required\":\"Y\",\"agreed\":\"Y\"}"));
        assertTrue(check, check.contains("{\"type\":\"AD\",\"required\":\"N\",\"agreed\":\"N\"}"));
        assertTrue(out, out.contains("\"status\":1,\"is_keep_callback\":false,\"method_name\":\"UpdateUserPolicy(callbackId)\",\"callback_id\":\"update\""));
        String again = out.substring(out.indexOf("\"callback_id\":\"check-again\""));
        assertTrue(again, again.contains("{\"type\":\"AD\",\"required\":\"N\",\"agreed\":\"Y\"}"));
    }

    @Test
    public void aRefusedRequiredPolicyBringsThePolicyScreenBack() throws Exception {
        String out = startLoggedIn("secret-refuse", 9844,
                PLUGIN + "UpdateUserPolicy \"refuse\" {\"agreedPolicyList\":[{\"type\":\"PRIVACY\",\"agreed\":\"N\"}]}",
                "wait 3000",
                PLUGIN + "CheckUserPolicy \"check\"",
                "wait 3000",
                PLUGIN + "ShowPolicyUI \"ui\"",
                "wait 3000");
        assertTrue(out, out.contains("{\"type\":\"PRIVACY\",\"required\":\"Y\",\"agreed\":\"N\"}"));
        assertTrue(out, out.contains("started JoyplePolicyActivity"));
    }
}
