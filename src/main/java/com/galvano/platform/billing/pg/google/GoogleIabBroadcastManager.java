/*
 * Listens for the Play Store purchase-update broadcast and passes successful ones to a callback.
 * The manager holds the context and one inner receiver, and its register and destroy methods
 * delegate to that receiver. The receiver keeps its own registered flag, so repeated registration
 * does nothing and unregistering twice only logs a warning. Each broadcast's response code is read
 * from the intent, and only a zero code reaches the callback.
 */
package com.galvano.platform.billing.pg.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvano.platform.billing.pg.google.util.BillingHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class GoogleIabBroadcastManager {
    private static final String TAG = JoypleUtil.GetClassTagName(GoogleIabBroadcastManager.class);

    public interface IabExterPurchaseCallback {
        public void onExterPurchaseReceive();
    }

    private final Context mContext;
    private final BillingBroadcastReceiver mReceiver;

    public GoogleIabBroadcastManager(final Context context, final IabExterPurchaseCallback iabExterPurchaseCallback) {
        this.mContext   = context;
        this.mReceiver  = new BillingBroadcastReceiver(iabExterPurchaseCallback);
    }

    /**
     * Pair with destroy on the same context; calling this again while registered has no effect.
     */
    void registerReceiver() {
        mReceiver.register(mContext, new IntentFilter(ACTION));
    }

    void destroy() {
        mReceiver.unRegister(mContext);
    }

    /**
     * Receives the Google Play purchase update broadcast.
     */
    private static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private class BillingBroadcastReceiver extends BroadcastReceiver {
        private final IabExterPurchaseCallback mCallback;
        /**
         * Starts false; it keeps Android from being asked to unregister a receiver it does not
         * hold, which would throw.
         */
        private boolean  mIsRegistered;
        private BillingBroadcastReceiver(final IabExterPurchaseCallback iabExterPurchaseCallback) {
            this.mCallback = iabExterPurchaseCallback;
        }

        public void register(Context context, IntentFilter filter) {
            if (!mIsRegistered) {
                // mReceiver is this same instance, since the constructor creates only one
                // receiver.
                context.registerReceiver(mReceiver, filter);
                mIsRegistered = true;
            }
        }

        public void unRegister(Context context) {
            if (mIsRegistered) {
                context.unregisterReceiver(mReceiver);
                mIsRegistered = false;
            } else {
                JoypleLogger.w(TAG + "Receiver is not registered.");
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String tag     = "GoogleIapBroadcast";
            final int responseCode = BillingHelper.getResponseCodeFromIntent(intent, tag);
            // Any nonzero code, such as 7, is logged and the callback is skipped.
            if(0 != responseCode) {
                JoypleLogger.w(TAG + "Google External Purchase Error!!!, ErrorCode : " + responseCode);
                return;
            }

            mCallback.onExterPurchaseReceive();
        }
    }
}
