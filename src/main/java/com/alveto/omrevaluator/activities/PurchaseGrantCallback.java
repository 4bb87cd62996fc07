/*
 * Receives the AccountSetupTask result for one PurchaseTransaction. Whether setup worked is judged
 * only by whether the returned object is a PurchaseAccount; the success flag and code are ignored.
 * On failure it logs the event and offers a retry that reruns setup with the same transaction. On
 * success it shows a confirmation and reloads the purchase account.
 */
package com.alveto.omrevaluator.activities;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.Serializables.ResponseModel.PurchaseTransaction;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppUtils;
import unnamed.AsyncResultCallback;
import unnamed.PurchaseSuccessDialog;

public class PurchaseGrantCallback implements AsyncResultCallback {
    public final ProductAndServicesActivity activity;
    public final PurchaseTransaction transaction;

    public PurchaseGrantCallback(ProductAndServicesActivity activity, PurchaseTransaction transaction) {
        this.activity = activity;
        this.transaction = transaction;
    }

    @Override
    public void onGrantComplete(boolean success, int retCode, Object accountObject) {

        // Runs before either branch so the progress dialog closes whatever the outcome.
        ProductAndServicesActivity.dismissProgressFromActivity(activity);
        if (accountObject == null || !(accountObject instanceof PurchaseAccount)) {
            PurchaseRetryAction purchaseRetryAction = new PurchaseRetryAction(this);
            FirebaseAnalytics.getInstance(activity.activity).a("PURCHASE_GRANT_FAILED", null);
            // Retrying through PurchaseRetryAction calls setupAccount again, which starts a new
            // AccountSetupTask with a new callback for the same transaction.
            AppUtils.showAlertDialog(activity.activity, purchaseRetryAction, 0, R.string.msg_storage_setup_fail, R.string.btn_retry, R.string.btn_close, false);
            return;
        }
        PurchaseSuccessDialog purchaseDialog = new PurchaseSuccessDialog(activity.activity);
        purchaseDialog.show();
        // Re-fetching the account redraws the plan info, including any renew labels.
        ProductAndServicesActivity.refreshPurchaseAccount(activity);
        FirebaseAnalytics.getInstance(activity.activity).a("PURCHASE_GRANT_COMPLETED", null);

    }
}
