package com.galvano.platform.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.galvano.platform.Joyple;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import platformserver.BillServer;

/** Joyple.Billing on Google Play: the store stand-in pays only where a test says so. */
public class GoogleBillingTest extends BillingJobs {
    private static final int GOOGLE = 1;

    @After
    public void storesAnswerAtOnce() {
        BillServer.storeDelay(0);
    }

    private String product(String name, String type, long micros) throws Exception {
        String id = name + "_" + unique;
        String price = "{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$" + micros / 1e6 + "\"}";
        BillingClient.addTestProduct("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"" + name + "\","
                + (type.equals("subs") ? "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"monthly\",\"pricingPhases\":[" + price + "]}]"
                : "\"oneTimePurchaseOfferDetails\":" + price) + "}");
        return id;
    }

    private RestoreItemInfo restore() throws Exception {
        JoypleResult<RestoreItemInfo> result = call(cb -> Joyple.Billing.RestoreItems(UnityPlayer.currentActivity, cb));
        assertTrue(out, result.isSuccess());
        return result.getContent();
    }

    @Test
    public void aPaidPurchaseGetsItsKeyAfterTheReceiptAndIsConsumed() throws Exception {
        String gem = product("gem", "inapp", 1990000);
        out = start(GOOGLE, BILLING + "Init $activity callback");
        assertFailed(out, -3600);
        out = login(BILLING + "Init $activity \"US\" $unity.userkey callback", "wait 2000");
        assertTrue(out, out.contains("onResult(JoypleResult{status=1"));

        JoypleResult<List<AItemInfo>> items = call(cb -> Joyple.Billing.QueryInventory(false, list(gem), cb));
        assertEquals(1.99, items.getContent().get(0).getPrice(), 0);
        assertEquals("$1.99", items.getContent().get(0).getDisplayPrice());

        // unpaid, the store answers as if the person cancelled
        assertFailed(buy(false, gem), 1);
        String keyRequest = request(out, "/pay/key", "product_id=" + gem);
        assertFalse(out, keyRequest.isEmpty());

        BillingClient.payNextPurchaseForTest();
        buy(false, gem);
        String key = paymentKey(out);
        assertNotNull(out, key);
        assertTrue(out, request(out, "/pay/key", "product_id=" + gem).contains("\"product_price\":1.99"));
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + key).endsWith("-> 1"));
        // consumed: the product can be bought again
        BillingClient.payNextPurchaseForTest();
        buy(false, gem);
        assertNotEquals(key, paymentKey(out));
    }

    @Test
    public void aForgedReceiptIsRefusedAndConsumedWhileOneTheStoreCouldNotConfirmIsKeptForARestore() throws Exception {
        String gem = product("gem", "inapp", 990000);
        String ship = product("ship", "inapp", 2990000);
        startBilling(GOOGLE);

        BillingClient.forgeNextPurchaseForTest();
        assertFailed(buy(false, gem), -420);
        BillingClient.payNextPurchaseForTest();
        assertNotNull(out, paymentKey(buy(false, gem)));

        // the stores can't be reached: the purchase stays the player's, paid at the next restore
        BillServer.storeDelay(-1);
        BillingClient.payNextPurchaseForTest();
        assertFailed(buy(false, ship), -30);
        String shipKey = request(out, "/pay/receipt", "product_id=" + ship).replaceAll(".*payment_key=(\\w+).*", "$1");
        BillingClient.payNextPurchaseForTest();
        assertFailed(buy(false, ship), 7);
        BillingClient.payNextPurchaseForTest();
        assertFailed(buy(false, gem), -30);
        String gemKey = request(out, "/pay/receipt", "product_id=" + gem).replaceAll(".*payment_key=(\\w+).*", "$1");

        BillServer.storeDelay(0);
        RestoreItemInfo restored = restore();
        assertEquals(out, list(shipKey, gemKey), restored.getPaymentKeys());
        assertTrue(out, restore().getPaymentKeys().isEmpty());
        BillingClient.payNextPurchaseForTest();
        assertNotNull(out, paymentKey(buy(false, ship)));
    }

    @Test
    public void aReceiptTheStoreIsSlowToConfirmIsSentAgainUntilItIs() throws Exception {
        String gem = product("gem", "inapp", 490000);
        startBilling(GOOGLE);
        BillServer.storeDelay(2);
        BillingClient.payNextPurchaseForTest();
        String key = paymentKey(buy(false, gem));
        assertNotNull(out, key);
        assertEquals(out, 3, out.split("server POST /pay/receipt ").length - 1);
        assertEquals(out, 2, out.split("\"errorCode\":-117").length - 1);
    }

    @Test
    public void aPendingPurchaseIsReportedWhenPaidAndRestoredWithItsKey() throws Exception {
        String gem = product("gem", "inapp", 990000);
        String ship = product("ship", "inapp", 990000);
        startBilling(GOOGLE, "static com.galvano.platform.unity.plugin.CommonPlugin SetNativeEventReceiver \"cb-events\"");
        BillingClient.payNextPurchaseLaterForTest();
        assertFailed(buy(false, gem), -3522);
        assertTrue(out, request(out, "/pay/receipt", "").isEmpty());

        // paid at the shop: Play reports it at the next purchase flow
        BillingClient.payPendingPurchasesForTest();
        assertFailed(buy(false, ship), 1);
        assertTrue(out, out.contains("\"eventName\":\"OnGooglePendingSuccess\""));

        RestoreItemInfo restored = restore();
        assertEquals(out, 1, restored.getPaymentKeys().size());
        String pendingKey = restored.getPaymentKeys().get(0);
        assertTrue(out, request(out, "/v1/pay/key/info", "payment_key=" + pendingKey).endsWith("-> 1"));
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + pendingKey).endsWith("-> 1"));
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + pendingKey).contains("product_id=" + gem));
    }

    @Test
    public void subscriptionsAreAcknowledgedListedRestoredAndCheckedWhenTheirOrderChanges() throws Exception {
        String pass = product("pass", "subs", 4990000);
        startBilling(GOOGLE);
        BillingClient.payNextPurchaseForTest();
        String key = paymentKey(buy(true, pass));
        String receipt = request(out, "/pay/receipt", "payment_key=" + key);
        assertTrue(out, receipt.contains("is_subscription=true"));
        String token = "transaction_id=" + receipt.replaceAll(".*[{ ]receipt=([^,}]+).*", "$1");

        JoypleResult<List<SubscriptionInfo>> subscriptions = call(Joyple.Billing::RequestSubscriptions);
        assertEquals(pass, subscriptions.getContent().get(0).getProductId());
        assertEquals(key, subscriptions.getContent().get(0).getPaymentKey());
        JoypleResult<RestoreItemInfo> restored = call(Joyple.Billing::RestoreSubscriptionItems);
        assertEquals(list(key), restored.getContent().getPaymentKeys());

        // acknowledged, kept on the device with its order: a restore sends no receipt for it
        restore();
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + key).isEmpty());
        // renewed (a new order): the restore asks the server to check it, which makes the renewal's payment
        BillingClient.renewSubscriptionsForTest();
        restore();
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + key).isEmpty());
        assertTrue(out, request(out, "/pay/subscription/check", token).endsWith("-> 1"));
        subscriptions = call(Joyple.Billing::RequestSubscriptions);
        assertNotEquals(key, subscriptions.getContent().get(0).getPaymentKey());
        assertEquals(key, subscriptions.getContent().get(0).getOriginalPaymentKey());

        // the device forgot it (app data cleared): the receipt goes again, the server has it (-419), and checks it
        JoypleSharedPreferenceManager.getCommonPreferences(UnityPlayer.currentActivity).edit().remove("local_save_payinfo").commit();
        restore();
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + key).contains("\"errorCode\":-419"));
        assertTrue(out, request(out, "/pay/subscription/check", token).endsWith("-> 1"));
        restore();
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + key).isEmpty());
    }

    @Test
    public void aPromoCodePurchaseIsAnExternalPurchaseTheGameTakesWithAKey() throws Exception {
        String gem = product("gem", "inapp", 990000);
        startBilling(GOOGLE);
        BillingClient.redeemPromoCodeForTest(gem);
        out = host.run(BILLING + "BuyItemWithExternalPurchase $activity \"" + gem + "\" \"promo\" callback", "wait 3000");
        assertFailed(out, -3523);

        RestoreItemInfo restored = restore();
        assertEquals(1, restored.getExternalPurchases().size());
        assertEquals(gem, restored.getExternalPurchases().get(0).getProductId());
        assertEquals("GOOGLE_PROMOTION", restored.getInfoJson().getJSONArray("external_purchase").getJSONObject(0).getString("purchase_type"));

        out = host.run(BILLING + "BuyItemWithExternalPurchase $activity \"other_" + unique + "\" \"promo\" callback", "wait 3000");
        assertFailed(out, -3524);
        out = host.run(BILLING + "BuyItemWithExternalPurchase $activity \"" + gem + "\" \"promo\" callback", "wait 3000");
        String key = paymentKey(out);
        assertTrue(out, request(out, "/pay/receipt", "payment_key=" + key).endsWith("-> 1"));
        assertTrue(out, restore().getExternalPurchases().isEmpty());
    }

    @Test
    public void theHistoryRestorePaysPurchasesWithAndWithoutAKey() throws Exception {
        String gem = product("gem", "inapp", 990000);
        String ship = product("ship", "inapp", 990000);
        startBilling(GOOGLE);
        BillServer.storeDelay(-1);
        BillingClient.payNextPurchaseForTest();
        assertFailed(buy(false, gem), -30);
        String gemKey = request(out, "/pay/receipt", "product_id=" + gem).replaceAll(".*payment_key=(\\w+).*", "$1");
        BillServer.storeDelay(0);
        BillingClient.redeemPromoCodeForTest(ship);

        JoypleResult<RestoreItemInfo> restored = call(cb -> Joyple.Billing.RestoreItemsWithHistory(UnityPlayer.currentActivity, cb));
        assertTrue(out, request(out, "/pay/purchase-history/restore", gemKey).endsWith("-> 1"));
        assertTrue(out, request(out, "/v1/restore/purchases", ship).endsWith("-> 1"));
        List<String> keys = restored.getContent().getPaymentKeys();
        assertEquals(out, 2, keys.size());
        assertEquals(gemKey, keys.get(0));
        // both consumed
        BillingClient.payNextPurchaseForTest();
        assertNotNull(out, paymentKey(buy(false, gem)));
        BillingClient.payNextPurchaseForTest();
        assertNotNull(out, paymentKey(buy(false, ship)));
    }
}
