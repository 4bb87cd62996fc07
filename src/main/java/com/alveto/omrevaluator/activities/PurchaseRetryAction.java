/*
 * Retry handler for a failed account setup: confirming reruns
 * ProductAndServicesActivity.setupAccount with the transaction and activity held by the given
 * PurchaseGrantCallback.
 */
package com.alveto.omrevaluator.activities;

import unnamed.ConfirmCallback;

public class PurchaseRetryAction implements ConfirmCallback {
    public final PurchaseGrantCallback grantCallback;

    public PurchaseRetryAction(PurchaseGrantCallback grantCallback) {
        this.grantCallback = grantCallback;
    }

    @Override
    public void onRetry(Object data) {
        ProductAndServicesActivity.retryPurchaseSetup(grantCallback.activity,
                grantCallback.transaction);
    }
}
