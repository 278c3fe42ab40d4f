// Stand-in for Play Billing's BillingClient (Play Billing 5-7 API). It is the Play store of this device:
// the app's catalog is what a test put there with addTestProduct (a product's JSON as ProductDetails reads
// it); the account's purchases live here until consumed. A purchase flow answers USER_CANCELED (nothing is
// bought) unless a test called payNextPurchaseForTest() first; its answer comes on the main looper after
// launchBillingFlow returns, the other calls answer at once. A test may also make the next purchase pending
// (paid later), forged (never made by Play), redeem a promo code or renew the subscriptions. Play's own
// records are what the bill server checks a receipt against (issuedPurchase, as Play's developer API would).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, PurchaseHistoryRecord> history = new LinkedHashMap<>();
    /** every purchase Play made, by purchase token, consumed or not */
    private static final Map<String, Purchase> issued = new LinkedHashMap<>();
    /** pending purchases that were paid since, to report at the app's next purchase flow */
    private static final List<Purchase> completed = new ArrayList<>();
    private static int paidPurchases;
    private static int pendingPurchases;
    private static int forgedPurchases;
    private static int renewals;
    private static String appPackage = "";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        appPackage = context.getPackageName();
    }

    /** Test hook: puts a product into the app's catalog. */
    public static synchronized void addTestProduct(String productDetailsJson) throws JSONException {
        ProductDetails details = new ProductDetails(productDetailsJson);
        catalog.put(details.getProductId(), details);
    }

    /** Test hook: the next purchase flow goes through and is paid. */
    public static synchronized void payNextPurchaseForTest() {
        paidPurchases++;
    }

    /** Test hook: the next purchase flow ends pending (paid later, as cash at a shop is). */
    public static synchronized void payNextPurchaseLaterForTest() {
        pendingPurchases++;
    }

    /** Test hook: the next purchase flow answers with a purchase Play never made (as a patched store app does). */
    public static synchronized void forgeNextPurchaseForTest() {
        forgedPurchases++;
    }

    /** Test hook: the pending purchases are paid; Play reports them at the app's next purchase flow. */
    public static synchronized void payPendingPurchasesForTest() {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                purchase.set("purchaseState", 0);
                completed.add(purchase);
            }
        }
    }

    /** Test hook: the person redeems a promo code for the product in the Play Store app (no account or profile ids). */
    public static synchronized void redeemPromoCodeForTest(String productId) {
        ProductDetails details = catalog.get(productId);
        Purchase purchase = newPurchase(details, null, null, appPackage);
        owned.add(purchase);
        history.put(productId, new PurchaseHistoryRecord(purchase.getOriginalJson()));
    }

    /** Test hook: the owned subscriptions renew: a new order of the same purchase token. */
    public static synchronized void renewSubscriptionsForTest() {
        for (Purchase purchase : owned) {
            if (!typeOf(purchase).equals(ProductType.SUBS)) continue;
            purchase.set("orderId", purchase.getOrderId().split("\\.\\.")[0] + ".." + renewals++);
            purchase.set("purchaseTime", System.currentTimeMillis());
        }
    }

    /** Play's record of the purchase of a token (its JSON), or null when Play never made it. */
    public static synchronized String issuedPurchase(String purchaseToken) {
        Purchase purchase = issued.get(purchaseToken);
        return purchase == null ? null : purchase.getOriginalJson();
    }

    private static synchronized boolean takePaidPurchase() {
        if (paidPurchases == 0) return false;
        paidPurchases--;
        return true;
    }

    private static synchronized boolean takePendingPurchase() {
        if (pendingPurchases == 0) return false;
        pendingPurchases--;
        return true;
    }

    private static synchronized boolean takeForgedPurchase() {
        if (forgedPurchases == 0) return false;
        forgedPurchases--;
        return true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalog.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) found.add(details);
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (typeOf(purchase).equals(params.productType)) found.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        if (!ready) {
            responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, PurchaseHistoryRecord> entry : history.entrySet()) {
                ProductDetails details = catalog.get(entry.getKey());
                if (details != null && details.getProductType().equals(params.productType)) found.add(entry.getValue());
            }
        }
        responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        final boolean pending = takePendingPurchase();
        final boolean forged = !pending && takeForgedPurchase();
        final boolean paid = pending || forged || takePaidPurchase();
        final List<Purchase> reported;
        synchronized (BillingClient.class) {
            reported = new ArrayList<>(completed);
            completed.clear();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Purchase purchase : reported) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
            if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase;
            synchronized (BillingClient.class) {
                if (find(details.getProductId()) != null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
                purchase = newPurchase(details, params.obfuscatedAccountId, params.obfuscatedProfileId, context.getPackageName());
                if (pending) purchase.set("purchaseState", 4);
                if (forged) issued.remove(purchase.json.optString("purchaseToken"));
                owned.add(purchase);
                history.put(details.getProductId(), new PurchaseHistoryRecord(purchase.getOriginalJson()));
            }
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Purchase purchase = findByToken(params.purchaseToken);
            if (purchase != null && typeOf(purchase).equals(ProductType.INAPP)) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Purchase purchase = findByToken(params.purchaseToken);
            if (purchase != null) {
                purchase.setAcknowledged();
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    private static Purchase newPurchase(ProductDetails details, String accountId, String profileId, String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json);
        issued.put(json.optString("purchaseToken"), purchase);
        return purchase;
    }

    private static String typeOf(Purchase purchase) {
        ProductDetails details = catalog.get(purchase.json.optString("productId"));
        return details == null ? "" : details.getProductType();
    }

    private static Purchase find(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.json.optString("productId").equals(productId)) return purchase;
        }
        return null;
    }

    private static Purchase findByToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.json.optString("purchaseToken").equals(purchaseToken)) return purchase;
        }
        return null;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
