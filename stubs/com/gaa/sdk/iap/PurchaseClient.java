// Stand-in for the ONE store IAP SDK's PurchaseClient. It is the ONE store of this device (store code
// MKT_ONE, signed in, up to date): the app's catalog is what a test put there with addTestProduct (a
// product's JSON as ProductDetail holds it); the account's purchases live here until consumed. A purchase
// flow answers RESULT_USER_CANCELED (nothing is bought) unless a test called payNextPurchaseForTest() first;
// its answer comes on the main looper after launchPurchaseFlow returns, the other calls answer at once.
// The device's ONE store may be signed out (setSignedIn(false): the connection answers RESULT_NEED_LOGIN
// until GaaSignInClient signs in) or out of date (setUpToDate(false): RESULT_NEED_UPDATE until the update
// flow). The store's own records are what the bill server checks a receipt against (issuedPurchase).
package com.gaa.sdk.iap;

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

public class PurchaseClient {
    private static final String STORE_CODE = "MKT_ONE";
    private static final Map<String, ProductDetail> catalog = new LinkedHashMap<>();
    private static final List<PurchaseData> owned = new ArrayList<>();
    /** every purchase the store made, by purchase id, consumed or not */
    private static final Map<String, PurchaseData> issued = new LinkedHashMap<>();
    private static int paidPurchases;
    private static boolean signedIn = true;
    private static boolean upToDate = true;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test hook: puts a product into the app's catalog. */
    public static synchronized void addTestProduct(String productDetailJson) throws JSONException {
        ProductDetail detail = new ProductDetail(productDetailJson);
        catalog.put(detail.json.optString("productId"), detail);
    }

    /** Test hook: the next purchase flow goes through and is paid. */
    public static synchronized void payNextPurchaseForTest() {
        paidPurchases++;
    }

    /** The device's ONE store account signs in or out. */
    public static synchronized void setSignedIn(boolean signedIn) {
        PurchaseClient.signedIn = signedIn;
    }

    /** The device's ONE store service app is up to date, or needs an update. */
    public static synchronized void setUpToDate(boolean upToDate) {
        PurchaseClient.upToDate = upToDate;
    }

    /** The store's record of the purchase of a purchase id (its JSON), or null when the store never made it. */
    public static synchronized String issuedPurchase(String purchaseId) {
        PurchaseData purchase = issued.get(purchaseId);
        return purchase == null ? null : purchase.getOriginalJson();
    }

    private static synchronized boolean takePaidPurchase() {
        if (paidPurchases == 0) return false;
        paidPurchases--;
        return true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private IapResult result(int responseCode) {
        return new IapResult(connected ? responseCode : ResponseCode.ERROR_SERVICE_DISCONNECTED);
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        connected = true;
        int code;
        synchronized (PurchaseClient.class) {
            code = !upToDate ? ResponseCode.RESULT_NEED_UPDATE : !signedIn ? ResponseCode.RESULT_NEED_LOGIN : ResponseCode.RESULT_OK;
        }
        stateListener.onSetupFinished(result(code));
    }

    public void endConnection() {
        connected = false;
    }

    public void getStoreInfoAsync(StoreInfoListener storeInfoListener) {
        storeInfoListener.onStoreInfoResponse(result(ResponseCode.RESULT_OK), STORE_CODE);
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetail> found = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (String productId : params.productIdList) {
                ProductDetail detail = catalog.get(productId);
                if (detail != null && detail.json.optString("type").equals(params.productType)) found.add(detail);
            }
        }
        detailsListener.onProductDetailsResponse(result(ResponseCode.RESULT_OK), found);
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener purchasesListener) {
        List<PurchaseData> found = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : owned) {
                ProductDetail detail = catalog.get(purchase.json.optString("productId"));
                if (detail != null && detail.json.optString("type").equals(productType)) found.add(purchase);
            }
        }
        purchasesListener.onPurchasesResponse(result(ResponseCode.RESULT_OK), found);
    }

    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        IapResult launched = result(ResponseCode.RESULT_OK);
        if (!launched.isSuccess()) return launched;
        final boolean paid = takePaidPurchase();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(new IapResult(ResponseCode.RESULT_USER_CANCELED), null);
                return;
            }
            PurchaseData purchase;
            synchronized (PurchaseClient.class) {
                int code = ResponseCode.RESULT_OK;
                if (!catalog.containsKey(params.productId)) code = ResponseCode.RESULT_ITEM_UNAVAILABLE;
                else if (find(params.productId) != null) code = ResponseCode.RESULT_ITEM_ALREADY_OWNED;
                if (code != ResponseCode.RESULT_OK) {
                    listener.onPurchasesUpdated(new IapResult(code), null);
                    return;
                }
                purchase = newPurchase(params);
                owned.add(purchase);
            }
            listener.onPurchasesUpdated(new IapResult(ResponseCode.RESULT_OK), Collections.singletonList(purchase));
        });
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        int code = ResponseCode.RESULT_ITEM_NOT_OWNED;
        synchronized (PurchaseClient.class) {
            for (PurchaseData purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseData.getPurchaseToken())) {
                    owned.remove(purchase);
                    code = ResponseCode.RESULT_OK;
                    break;
                }
            }
        }
        consumeListener.onConsumeResponse(result(code), params.purchaseData);
    }

    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) {
        System.out.println("ONE store: the service app updates");
        setUpToDate(true);
        resultListener.onResponse(new IapResult(ResponseCode.RESULT_OK));
    }

    private PurchaseData newPurchase(PurchaseFlowParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "ONE." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", params.productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseId", UUID.randomUUID().toString());
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", 0);
            json.put("quantity", 1);
            json.put("developerPayload", params.developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PurchaseData purchase = new PurchaseData(json.toString());
        issued.put(json.optString("purchaseId"), purchase);
        return purchase;
    }

    private static PurchaseData find(String productId) {
        for (PurchaseData purchase : owned) {
            if (purchase.json.optString("productId").equals(productId)) return purchase;
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }

    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_ITEM_UNAVAILABLE = 4;
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
        public static final int RESULT_NEED_LOGIN = 10;
        public static final int RESULT_NEED_UPDATE = 11;
        public static final int ERROR_SERVICE_DISCONNECTED = 1007;
    }
}
