package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import platformserver.ReferralServer;

/** ReferralPlugin's jobs as Unity calls them, against the referral paths and pages of the server stand-in. */
public class ReferralPluginTest extends LoggedInPluginJobs {
    private static final String REFERRAL = "static com.galvano.platform.unity.plugin.ReferralPlugin ";

    private String register(String callbackId, boolean krCheck, String code) throws Exception {
        return call(REFERRAL + "RegisterCode " + JSONObject.quote(callbackId) + " " + krCheck + " " + JSONObject.quote(code));
    }

    /** The person fills in the form of the web page the SDK opened (FIELD=VALUE) and sends it. */
    private String web(String field) throws Exception {
        return host.run("web " + field, "wait 2000");
    }

    /** A mobile phone number of this test's own. */
    private String phone(int n) {
        return String.format("010%08d", Math.abs((unique + n).hashCode()) % 100000000);
    }

    /** The owner (logged in again at the end) with a friend who registered the owner's code: the owner's user key. */
    private String ownerWithFriend(int gameCode) throws Exception {
        String owner = start(gameCode);
        String code = data(call(REFERRAL + "RequestCode \"cb-code\""), "cb-code").getString("referral_code");
        join("friend");
        data(register("cb-register", false, code), "cb-register");
        host.run(AUTH + "Logout \"cb-logout\"", "wait 2000");
        assertEquals(owner, login(AUTH + "LoginWithType \"cb-owner\" 1"));
        return owner;
    }

    @Test
    public void aCodeRegisteredByAnotherUserCreditsBoth() throws Exception {
        String owner = start(9421);
        JSONObject code = data(call(REFERRAL + "RequestCode \"cb-code\""), "cb-code");
        assertTrue(code.toString(), code.getString("referral_url").contains("code=" + code.getString("referral_code")));
        assertEquals("OWNER", data(call(REFERRAL + "RequestUserInfo \"cb-user\""), "cb-user").getString("type"));

        String friend = join("ria");
        assertError(register("cb-unknown", false, "NOPE2345"), "cb-unknown", 104002);
        String own = data(call(REFERRAL + "RequestCode \"cb-own-code\""), "cb-own-code").getString("referral_code");
        assertError(register("cb-own", false, own), "cb-own", 104003);
        // with the Korean check, the unverified user verifies the phone on its page first
        String out = register("cb-register", true, code.getString("referral_code"));
        assertTrue(out, out.contains("started JoypleWebViewActivity"));
        out = web("phone=" + phone(1));
        assertEquals(owner, data(out, "cb-register").getString("referral_code_owner"));
        assertError(register("cb-again", false, code.getString("referral_code")), "cb-again", -541);

        assertEquals(ReferralServer.FRIEND_CREDIT, data(call(REFERRAL + "RequestCredit \"cb-credit\""), "cb-credit").getInt("balance_amount"));
        JSONObject user = data(call(REFERRAL + "RequestUserInfo \"cb-user2\""), "cb-user2");
        assertEquals("FRIEND", user.getString("type"));
        assertTrue(user.getBoolean("is_cellPhone_verified"));

        host.run(AUTH + "Logout \"cb-logout\"", "wait 2000");
        login(AUTH + "LoginWithType \"cb-owner\" 1");
        JSONArray friends = data(call(REFERRAL + "RequestFriends \"cb-friends\""), "cb-friends").getJSONArray("friends");
        assertEquals(1, friends.length());
        assertEquals(friend, friends.getJSONObject(0).getString("userkey"));
        assertEquals(ReferralServer.OWNER_CREDIT, data(call(REFERRAL + "RequestCredit \"cb-credit2\""), "cb-credit2").getInt("balance_amount"));
    }

    @Test
    public void thePhoneVerificationPageAnswersOnceThePersonVerifiesANumberOfTheirOwn() throws Exception {
        start(9422);
        String out = call(REFERRAL + "ShowKRUserCertificationUI \"cb-cancel\"");
        assertTrue(out, out.contains("server POST /indentification/pcc/index {"));
        assertTrue(host.run("web").contains("field phone="));
        assertError(host.run("back", "wait 2000"), "cb-cancel", -501);
        assertFalse(data(call(REFERRAL + "RequestUserInfo \"cb-user\""), "cb-user").getBoolean("is_cellPhone_verified"));

        call(REFERRAL + "ShowKRUserCertificationUI \"cb-verify\"");
        out = host.run("web phone=12345", "wait 2000", "web");
        assertTrue(out, out.contains("Not a mobile phone number") && !out.contains("cb-verify"));
        assertEquals(0, data(web("phone=" + phone(1)), "cb-verify").length());
        assertTrue(data(call(REFERRAL + "RequestUserInfo \"cb-user2\""), "cb-user2").getBoolean("is_cellPhone_verified"));
        // verified already: the page answers as it opens
        assertEquals(0, data(call(REFERRAL + "ShowKRUserCertificationUI \"cb-verified\""), "cb-verified").length());

        join("other");
        call(REFERRAL + "ShowKRUserCertificationUI \"cb-same-phone\"");
        assertError(web("phone=" + phone(1)), "cb-same-phone", 104911);
    }

    @Test
    public void creditsGoToTheLinkedPaycoMemberUntilTheAgreementIsWithdrawn() throws Exception {
        String owner = ownerWithFriend(9423);
        assertError(call(REFERRAL + "ShowExchangePaycoPointUI \"cb-exchange-unlinked\""), "cb-exchange-unlinked", 104931);
        call(REFERRAL + "ShowPaycoAgreeUI \"cb-agree\"");
        assertEquals(0, data(web("payco_id=captain@payco.example"), "cb-agree").length());
        JSONObject member = data(call(REFERRAL + "RequestPaycoUserInfo \"cb-payco\""), "cb-payco").getJSONArray("paycoMemberList").getJSONObject(0);
        String memberKey = member.getString("memberKey");
        assertEquals("PM" + owner, memberKey);

        String exchange = REFERRAL + "RequestExchangePaycoPoint ";
        JSONObject trade = data(call(exchange + "\"cb-exchange\" \"" + memberKey + "\" 30"), "cb-exchange");
        assertEquals(ReferralServer.OWNER_CREDIT - 30, trade.getInt("credit_balance"));
        assertEquals(30, trade.getInt("payco_point"));
        assertError(call(exchange + "\"cb-too-much\" \"" + memberKey + "\" 500"), "cb-too-much", 104932);
        assertError(call(exchange + "\"cb-nobody\" \"PM0\" 10"), "cb-nobody", 104931);
        call(REFERRAL + "ShowExchangePaycoPointUI \"cb-exchange-much-ui\"");
        assertError(web("credit=" + ReferralServer.OWNER_CREDIT), "cb-exchange-much-ui", 104932);
        call(REFERRAL + "ShowExchangePaycoPointUI \"cb-exchange-all\"");
        assertEquals(0, data(web("credit=" + (ReferralServer.OWNER_CREDIT - 30)), "cb-exchange-all").length());
        assertEquals(0, data(call(REFERRAL + "RequestCredit \"cb-credit\""), "cb-credit").getInt("balance_amount"));
        assertTrue(data(call(REFERRAL + "RequestUserInfo \"cb-user\""), "cb-user").getBoolean("is_exchange"));
        assertError(call(REFERRAL + "ShowExchangePaycoPointUI \"cb-exchange-none\""), "cb-exchange-none", 104932);

        call(REFERRAL + "ShowPaycoAgreeCancelUI \"cb-withdraw\"");
        assertEquals(0, data(web("withdraw=yes"), "cb-withdraw").length());
        assertEquals(0, data(call(REFERRAL + "RequestPaycoUserInfo \"cb-payco2\""), "cb-payco2").getJSONArray("paycoMemberList").length());
        assertError(call(REFERRAL + "ShowPaycoAgreeCancelUI \"cb-withdraw-again\""), "cb-withdraw-again", 104922);
    }

    @Test
    public void theCreditHistoryComesNewestFirstInPages() throws Exception {
        String owner = ownerWithFriend(9424);
        call(REFERRAL + "ShowPaycoAgreeUI \"cb-agree\"");
        web("payco_id=history@payco.example");
        call(REFERRAL + "RequestExchangePaycoPoint \"cb-exchange\" \"PM" + owner + "\" 30");
        call(REFERRAL + "RequestExchangePaycoPoint \"cb-exchange2\" \"PM" + owner + "\" 20");
        JSONObject first = data(call(REFERRAL + "RequestCreditHistory \"cb-page1\" 1 2"), "cb-page1");
        assertEquals(3, first.getInt("total"));
        assertTrue(first.getBoolean("is_next"));
        assertFalse(first.getBoolean("is_prev"));
        assertEquals(-20, first.getJSONArray("account_details").getJSONObject(0).getInt("credit_amount"));
        JSONObject second = data(call(REFERRAL + "RequestCreditHistory \"cb-page2\" 2 2"), "cb-page2");
        assertFalse(second.getBoolean("is_next"));
        assertTrue(second.getBoolean("is_prev"));
        JSONObject earned = second.getJSONArray("account_details").getJSONObject(0);
        assertEquals("REFERRAL_OWNER", earned.getString("detail_type"));
        assertEquals(ReferralServer.OWNER_CREDIT, earned.getInt("credit_amount"));
        assertEquals(9424, earned.getInt("game_code"));
        assertError(call(REFERRAL + "RequestCreditHistory \"cb-page0\" 0 2"), "cb-page0", 101400);
    }

    @Test
    public void anInvitationSharesTheReferralUrl() throws Exception {
        start(9425);
        String url = data(call(REFERRAL + "RequestCode \"cb-code\""), "cb-code").getString("referral_url");
        String out = call(REFERRAL + "InviteFriend \"cb-invite\" false");
        assertTrue(out, out.contains("chooser ") && out.contains(JSONObject.quote(url)));
        assertEquals(0, data(out, "cb-invite").length());
        // another account that logs in shares its own code
        join("other");
        out = call(REFERRAL + "InviteFriend \"cb-other\" false");
        assertTrue(out, out.contains("chooser ") && !out.contains(JSONObject.quote(url)));
    }

    @Test
    public void onlyALoggedInUserTheServerKnowsIsServed() throws Exception {
        start(9426);
        host.run(TEST + "SetUserKey \"10999999\"");
        assertError(call(REFERRAL + "RequestCode \"cb-nobody\""), "cb-nobody", 104001);
        host.run(AUTH + "Logout \"cb-logout\"", "wait 2000");
        assertError(call(REFERRAL + "RequestUserInfo \"cb-logged-out\""), "cb-logged-out", -540);
    }
}
