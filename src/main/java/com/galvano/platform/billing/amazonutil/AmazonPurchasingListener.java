/*
 * Receives the Amazon In-App Purchasing callbacks and routes each result into the rest of the
 * billing code. User data from user, purchase and purchase-update responses is stored on the
 * shared AmazonIapManager, and receipts are handed to its handleReceipt. Product and purchase
 * results go to the static listeners held by AmazonIabService, so those listeners must be set
 * before the matching Amazon request is made. Product-data handling also reads the requested SKU
 * list kept on AmazonIabService. The shared instance is built lazily through a holder class, and
 * building any instance activates its manager.
 */
package com.galvano.platform.billing.amazonutil;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.platform.Galvano;
import com.galvano.platform.billing.AmazonIabService;
import com.galvano.platform.billing.IabInventory;
import com.galvano.platform.billing.IabResult;
import com.galvano.platform.billing.IabSkuDetails;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AmazonPurchasingListener implements PurchasingListener {
    private static final String TAG = "[AmazonPurchasingListener]";
    /**
     * Given at construction and never replaced; every user ID and receipt taken from the callbacks
     * below is written to this manager.
     */
    private final AmazonIapManager amazonIapManager;

    /**
     * The JVM initializes AmazonPurchasingListenerHolder once, on its first use here, so the
     * shared manager is created and activated only on the first call.
     */
    public static AmazonPurchasingListener getInstance() {
        return AmazonPurchasingListenerHolder.instance;
    }

    public AmazonPurchasingListener(final AmazonIapManager amazonIapManager) {
        this.amazonIapManager = amazonIapManager;

        // Each listener activates the manager it is given as soon as it is built, including the
        // one created by the holder.
        amazonIapManager.activate();
    }

    public AmazonIapManager getAmazonIapManager() {
        return amazonIapManager;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // User ID Response
    //
    ///////////////////////////////////////////////////////////////////
    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        JoypleLogger.d(TAG + " onUserDataResponse status:::" + status);
        // toJSON declares JSONException; a failure only skips this debug line, and handling of the
        // response goes on.
        try{
            JoypleLogger.d(TAG + " onUserDataResponse userDataResponse.toJSON():::" + userDataResponse.toJSON());
        }catch (JSONException e){

        }
        // A successful response records the user ID and marketplace, while FAILED and
        // NOT_SUPPORTED clear both to null; any other status leaves the stored user unchanged.
        switch (status) {
            case SUCCESSFUL:
                String currentAmazonUserId = userDataResponse.getUserData().getUserId();
                String currentAmazonMarketPlace = userDataResponse.getUserData().getMarketplace();
                JoypleLogger.d(TAG + " onUserDataResponse current [userID]:::" + currentAmazonUserId + "[marketPlace]:::" + currentAmazonMarketPlace);
                amazonIapManager.setAmazonUserID(currentAmazonUserId,currentAmazonMarketPlace);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                JoypleLogger.d(TAG + " onUserDataResponse failed, status code is " + status);
                amazonIapManager.setAmazonUserID(null,null);
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    // getProductData Response
    //
    ///////////////////////////////////////////////////////////////////
    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        JoypleLogger.d(TAG + " onProductDataResponse getRequestStatus:::" + status);
        JoypleLogger.d(TAG + " onProductDataResponse" + productDataResponse.getUnavailableSkus().toString());
        try{
            JoypleLogger.d(TAG + " onProductDataResponse productDataResponse.toJSON():::" + productDataResponse.toJSON());
        }catch (JSONException e){

        }
        switch (status) {

            case SUCCESSFUL:
                //(1) when you request skulist is correct

                final Map<String, Product> validProductMap = productDataResponse.getProductData();

                // Without a requested SKU list the query fails with -4001 instead of building an
                // inventory.
                if(AmazonIabService.mQueryInventoryInputSKUs != null) {
                    IabInventory mIabInventory = new IabInventory();

                    // Walks the requested SKUs in order and keeps only those present in the
                    // returned map, so the inventory follows the request's order. Example: a
                    // request of [a, b, c] with a and c returned gives an inventory of a then c,
                    // and b is dropped with no error.
                    for (int i = 0; i < AmazonIabService.mQueryInventoryInputSKUs.size(); i++) {

                        Product sku = validProductMap.get(AmazonIabService.mQueryInventoryInputSKUs.get(i));

                        JoypleLogger.d(TAG + " onProductDataResponse validProductMap size:::" + validProductMap.size());
                        if (sku != null) {
                            // The product type is stored as its enum name string, next to SKU,
                            // title, description, price and small icon URL.
                            IabSkuDetails iabSkuDetails = new IabSkuDetails(sku.getProductType().toString(), sku.getSku(), sku.getTitle(), sku.getDescription(), sku.getPrice(), sku.getSmallIconUrl());

                            mIabInventory.addSkuDetails(iabSkuDetails);
                        }
                    }

                    // Success is reported even when no requested SKU matched, in which case the
                    // inventory is empty.
                    AmazonIabService.mQueryInventoryListener.success(mIabInventory);
                }
                else{
                    //(2) when you request skulist is empty seting
                    AmazonIabService.mQueryInventoryListener.fail(new IabResult(-4001, "AMAZON_ERROR_GETPRODUCTDATA_EMPTY_SKUS",Galvano.getStaticContext()));
                }
            break;
        case FAILED:
        case NOT_SUPPORTED:
            // A failed or unsupported product request reports -4002 to the same query listener.
            AmazonIabService.mQueryInventoryListener.fail(new IabResult(-4002, "AMAZON_ERROR_GETPRODUXTDATA_FAIL",Galvano.getStaticContext()));
            break;
        }
    }

    ///////////////////////////////////////////////////////////////////
    //
    // Purchase Response
    //
    ///////////////////////////////////////////////////////////////////
    @Override
    public void
    onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        JoypleLogger.d(TAG + " onPurchaseResponse getRequestStatus:::" + status);

        switch(status) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                JoypleLogger.d(TAG + " onPurchaseResponse receipt json:::" + receipt.toJSON());
                JoypleLogger.d(TAG + " onPurchaseResponse response.getUserData().toJSON():::" + purchaseResponse.getUserData().toJSON());
                JoypleLogger.d(TAG + " onPurchaseResponse notifyFullfillment call!!!!!");

                // The purchase response carries its own user data, which replaces what the manager
                // holds before the receipt is processed.
                String currentAmazonUserId = purchaseResponse.getUserData().getUserId();
                String currentAmazonMarketPlace = purchaseResponse.getUserData().getMarketplace();
                JoypleLogger.d(TAG + " onPurchaseResponse current [userID]:::" + currentAmazonUserId + "[marketPlace]:::" + currentAmazonMarketPlace);
                amazonIapManager.setAmazonUserID(currentAmazonUserId,currentAmazonMarketPlace);

                // Passes false as the last argument, whereas receipts from purchase updates pass
                // true; the response's user data goes along with the receipt.
                amazonIapManager.handleReceipt(receipt, purchaseResponse.getUserData(), false);
                break;
            // Each non-success status maps to its own code on the purchase listener: -4005 already
            // purchased, -4006 invalid SKU, -4007 failed or unsupported.
            case ALREADY_PURCHASED:
                JoypleLogger.d(TAG + " onPurchaseResponse: already purchased, should never get here for a consumable.");
                AmazonIabService.mPurChasesListener.fail(new IabResult(-4005, "AMAZON_ERROR_PURCHASE_ALREADY_PURCHASED",Galvano.getStaticContext()));
                break;
            case INVALID_SKU:
                JoypleLogger.d(TAG + " onPurchaseResponse: invalid SKU! onProductDataPesponse should have disabled buy button already.");
                AmazonIabService.mPurChasesListener.fail(new IabResult(-4006, "AMAZON_ERROR_PURCHASE_INVAILD_SKU",Galvano.getStaticContext()));
                break;
            case FAILED:
            case NOT_SUPPORTED:
                JoypleLogger.d(TAG + " onPurchaseResponse: failed so remove purchase request form local storage");
                AmazonIabService.mPurChasesListener.fail(new IabResult(-4007, "AMAZON_ERROR_PURCHASE_DAFAULT_FAIL",Galvano.getStaticContext()));
                break;
        }
    }
    ///////////////////////////////////////////////////////////////////
    //
    // getPurchaseUpdates Response
    //
    ///////////////////////////////////////////////////////////////////
    @Override
    public void
    onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
        JoypleLogger.d(TAG + " onPurchaseUpdatesResponse getRequestStatus:::" + status);
        try{
            JoypleLogger.d(TAG + " onPurchaseUpdatesResponse purchaseUpdatesResponse.toJSON():::" + purchaseUpdatesResponse.toJSON());
        }catch (JSONException e){

        }
        // Only SUCCESSFUL is handled here; for any other status nothing is stored and no listener
        // is told.
        switch (status) {
            case SUCCESSFUL:
                amazonIapManager.setAmazonUserID(purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());

                List<Receipt> receiptList = purchaseUpdatesResponse.getReceipts();

                // A null or empty receipt list skips processing but the check for more pages still
                // runs.
                if (receiptList != null && receiptList.size() > 0) {
                    for (final Receipt receipt : receiptList) {
                        amazonIapManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData(), true);
                    }
                }

                // request the next page of updates
                if (purchaseUpdatesResponse.hasMore()) {
                    // Passing false continues from where the previous call stopped rather than
                    // restarting from the first receipt; the next page comes back through this
                    // same method, so paging repeats until hasMore is false.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
        }

    }

    private static final class AmazonPurchasingListenerHolder {
        /**
         * Built with Galvano's static context when the holder class is first initialized.
         */
        public static AmazonPurchasingListener instance = new AmazonPurchasingListener(new AmazonIapManager(Galvano.getStaticContext()));
    }
}
