package com.galvano.platform.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gaa.sdk.iap.PurchaseClient;
import com.galvano.platform.Joyple;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.common.core.JoypleResult;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import platformserver.BillServer;
import tw.com.mycard.paymentsdk.MyCardSDK;

/** Joyple.Billing on the ONE store, MyCard and PG-Joyple markets: each store pays only where a test says so. */
public class MarketBillingTest extends BillingJobs {
    private static final int ONESTORE = 2;
    private static final int MYCARD = 21;
    private static final int PG_JOYPLE = 30;

    private String oneStoreProduct(String name) throws Exception {
        String id = name + "_" + unique;
        PurchaseClient.addTestProduct("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + name
                + "\",\"price\":\"1100\",\"priceCurrencyCode\":\"KRW\",\"priceAmountMicros\":1100000000}");
        return id;
    }

    @Test
    public void oneStoreAsksForItsLoginThenAPaidPurchaseGetsItsKeyAndIsConsumed() throws Exception {
        String gold = oneStoreProduct("gold");
        PurchaseClient.setSignedIn(false);
        start(ONESTORE);
        out = login(BILLING + "Init $activity \"KR\" $unity.userkey callback", "wait 2000", "screen");
        assertTrue(out, request(out, "/pay/init", "market_code=2").endsWith("-> 1"));
        assertTrue(out, out.contains("\"Please log in to ONE store.\""));
        out = host.run("click joyple_dialog_cancel_2_btn", "wait 2000");
        assertFailed(out, 1);
        out = host.run(BILLING + "Init $activity \"KR\" $unity.userkey callback", "wait 2000", "click joyple_dialog_confirm_2_btn", "wait 2000");
        assertTrue(out, out.contains("ONE store: signed in"));
        assertTrue(out, out.contains("onResult(JoypleResult{status=1"));

        PurchaseClient.payNextPurchaseForTest();
        String key = paymentKey(buy(false, gold));
        assertNotNull(out, key);
        String receipt = request(out, "/pay/receipt", "payment_key=" + key);
        assertTrue(out, receipt.contains("\"store_market_type\":\"MKT_ONE\"") && receipt.contains("\"market_version\":7"));
        assertTrue(out, receipt.endsWith("-> 1"));
        // consumed: it can be bought again; unpaid, the store answers as cancelled
        PurchaseClient.payNextPurchaseForTest();
        assertNotEquals(key, paymentKey(buy(false, gold)));
        assertFailed(buy(false, gold), 1001);
    }

    @Test
    public void closingTheGameEndsTheStoreConnection() throws Exception {
        // the lifecycle manager registers once a process; each test has an app of its own
        Field registered = JoypleLifeCycleManager.class.getDeclaredField("REGISTER_ACTIVITY_LIFECYCLED");
        registered.setAccessible(true);
        ((AtomicBoolean) registered.get(JoypleLifeCycleManager.getInstance())).set(false);
        PurchaseClient.setUpToDate(false);
        start(ONESTORE);
        out = login(BILLING + "Init $activity \"KR\" $unity.userkey callback", "wait 2000");
        assertTrue(out, out.contains("ONE store: the service app updates"));
        assertTrue(out, out.contains("onResult(JoypleResult{status=1"));
        out = host.run(BILLING + "Init $activity \"KR\" $unity.userkey callback", "wait 2000");
        assertTrue(out, request(out, "/pay/init", "").isEmpty());

        out = host.run("back", "launch", BILLING + "Init $activity \"KR\" $unity.userkey callback", "wait 2000");
        assertTrue(out, out.contains("finished UnityPlayerActivity"));
        assertTrue(out, request(out, "/pay/init", "market_code=2").endsWith("-> 1"));
        assertTrue(out, out.contains("onResult(JoypleResult{status=1"));
    }

    @Test
    public void myCardNeedsTheItemNameAndPaysOnItsScreenWithTheAuthCodeOfTheKey() throws Exception {
        startBilling(MYCARD);
        String point = "point_" + unique;
        assertFailed(buy(false, point), -3604);
        MyCardSDK.payNextPurchaseForTest();
        out = host.run(BILLING + "BuyItem $activity false \"" + point + "\" 1 \"50 points\" \"order\" callback", "wait 5000");
        assertTrue(out, out.contains("started MyCardPayActivity"));
        String key = paymentKey(out);
        String receipt = request(out, "/pay/receipt", "payment_key=" + key);
        assertTrue(out, receipt.matches(".*order_id=MC\\w+.*") && receipt.endsWith("-> 1"));
        assertTrue(out, request(out, "/pay/key", "product_id=" + point).contains("\"product_name\":\"50 points\""));

        out = host.run(BILLING + "BuyItem $activity false \"" + point + "\" 1 \"50 points\" \"order\" callback", "wait 5000");
        assertFailed(out, 1);
        assertTrue(out, request(out, "/pay/receipt", "").isEmpty());
    }

    @Test
    public void pgJoypleSellsTheShopsItemsOnItsCheckoutPage() throws Exception {
        startBilling(PG_JOYPLE);
        String pack = "pack_" + unique;
        BillServer.addItem(secret, "{\"product_id\":\"" + pack + "\",\"product_name\":\"Starter pack\",\"product_price\":4.99,"
                + "\"currency\":\"USD\",\"original_price\":9.99,\"description\":\"Ships\",\"icon_url\":\"\",\"reward_points\":50,\"reward_bonus_points\":5}");
        BillServer.addItem(secret, "{\"product_id\":\"fleet_" + unique + "\",\"product_name\":\"Fleet\",\"product_price\":19.99,\"currency\":\"USD\"}");

        JoypleResult<List<AItemInfo>> items = call(cb -> Joyple.Billing.QueryInventory(false, list(pack), cb));
        AItemInfo item = items.getContent().get(0);
        assertEquals("Starter pack", item.getTitle());
        assertEquals(9.99, item.getOriginalPrice(), 0);
        assertEquals(50, item.getRewardPoints(), 0);
        items = call(cb -> Joyple.Billing.QueryInventory(false, list("fleet_" + unique, "none_" + unique), cb));
        assertTrue(out, request(out, "/v1/pay/query/itemInfoList", "").endsWith("-> 1"));
        assertEquals(1, items.getContent().size());
        items = call(cb -> Joyple.Billing.QueryInventory(false, list("none_" + unique), cb));
        assertEquals(-410, items.getErrorCode());

        BillServer.payNextPgPurchaseForTest();
        String key = paymentKey(buy(false, pack));
        assertNotNull(out, key);
        assertTrue(out, out.contains("started JoypleWebViewActivity"));
        assertTrue(out, request(out, "/pg/payment", "product_id=" + pack).endsWith("-> page 200"));
        assertTrue(out, request(out, "/pay/key", "").isEmpty() && request(out, "/pay/receipt", "").isEmpty());
        assertFailed(buy(false, pack), 1);
        assertFalse(out, out.contains("status=1 content=\""));
    }
}
