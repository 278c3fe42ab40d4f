// Stand-in for Play Billing's BillingClient (Play Billing 5-7 API). It is the Play store of this device:
// the app's catalog is what a test put there with addTestProduct (a product's JSON as ProductDetails reads
// it); the account's purchases live here until consumed. A purchase flow answers USER_CANCELED (nothing is
// bought) unless a test called payNextPurchaseForTest() first; its answer comes on the main looper after
// launchBillingFlow returns, the other calls answer at once.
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
    private static int paidPurchases;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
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

    private static synchronized boolean takePaidPurchase() {
        if (paidPurchases == 0) return false;
        paidPurchases--;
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
        final boolean paid = takePaidPurchase();
        new Handler(Looper.getMainLooper()).post(() -> {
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
                purchase = newPurchase(details, params);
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

    private Purchase newPurchase(ProductDetails details, BillingFlowParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(json);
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
