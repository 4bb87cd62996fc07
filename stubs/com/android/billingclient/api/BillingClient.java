// Stand-in for the Play Billing client: connects, but the store here sells nothing, the user owns nothing and no purchase completes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Answers as Play would for a user without purchases in a store without products: setup OK,
 * purchase queries OK and empty, product queries OK and empty, consuming ITEM_NOT_OWNED, and a
 * purchase flow ITEM_UNAVAILABLE (returned and also passed to the PurchasesUpdatedListener).
 * Calls before setup or after endConnection get SERVICE_DISCONNECTED. Listeners run on the main
 * thread.
 */
public class BillingClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is only checked for null and then dropped; the real builder keeps it to bind to
     * the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        return new Builder();
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    /**
     * Reports OK at once without binding to any service, so onBillingServiceDisconnected is never
     * called; real Play Billing can also report errors such as BILLING_UNAVAILABLE here.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result;
        if (state == CLOSED) {
            result = result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed and can't be reused. Please create another instance.");
        } else {
            state = CONNECTED;
            result = result(BillingResponseCode.OK, "");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    /**
     * The params are ignored: the list stays empty even for products the real store would return.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, Collections.<ProductDetails>emptyList());
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, Collections.<Purchase>emptyList());
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = isReady()
                ? result(BillingResponseCode.ITEM_UNAVAILABLE, "The requested product is not available for purchase.")
                : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result = isReady()
                ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.")
                : disconnected();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Fewer codes than the real library, which also has FEATURE_NOT_SUPPORTED (-2) and
     * NETWORK_ERROR (12).
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(listener);
        }
    }
}
