/*
 * Connects to Google Play Billing when constructed, looks up the in-app purchases the account
 * already holds, and reports each one to the app's backend before consuming it. setUpBillingClient
 * starts the connection. Once setup succeeds, the query sends pending purchases to
 * processPendingPurchase and all others to grantOwnedPurchase. Both build one PurchaseTransaction
 * per product from the signed-in Firebase user, and a pending purchase is granted only after the
 * backend answers that it was purchased. submitTransaction posts the transaction and, when a
 * PurchaseAccount comes back, consumes the token with the shared billingClient, logging an
 * analytics event at each step.
 */
package unnamed;

import com.google.firebase.auth.FirebaseUser;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alveto.omrevaluator.clients.purchaseClients.models.PendingPurchaseResponse;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseTransaction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class BillingManager {
    public Context context;
    /**
     * Created in setUpBillingClient, which the constructor runs, so it is set before any other
     * method of an instance can be called.
     */
    public BillingClient billingClient;

    public BillingManager(final Context context) {
        this.context = context;
        setUpBillingClient();
    }


    /**
     * Consuming the token marks the one-time product as used, so Play lets the user buy it again
     * and the startup query stops returning it.
     */
    public final void consumePurchase(final String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final com.android.billingclient.api.BillingResult billingResult, String outToken) {
                billingResult.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Only a PurchaseAccount reply counts as a grant. Any other reply, null included, logs the
     * failure and leaves the token unconsumed, so the purchase comes back in the next startup
     * query and is submitted again.
     */
    public final void submitTransaction(final PurchaseTransaction transaction) {

        new PurchaseTransactionRequest(transaction, context, new ResultCallback() {
            @Override
            public void onResult(boolean result, int responseCode, Object data) {
                if (data != null && data instanceof PurchaseAccount) {
                    FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_OWNED_GRANT_COMPLETED", null);
                    consumePurchase(transaction.getPurchaseToken());
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_OWNED_GRANT_FAILED", null);
                }
            }
        });
    }

    /**
     * Builds and submits one transaction per product id in the purchase, carrying the order id,
     * purchase token, the signed-in user's uid, the email as returned by CryptoUtil.encryptString
     * and the current time from OmrEvaluatorUtils. If no user is signed in, getUid throws a
     * NullPointerException that the empty catch absorbs, so nothing is submitted.
     */
    public final void grantOwnedPurchase(final Purchase purchase) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_NON_PENDING_FOUND", null);
            List<String> skus = purchase.getProducts();
            for (String sku : skus) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                final String userId = firebaseUser.getUid();
                String emailId = firebaseUser.getEmail();
                String encryptedEmail = CryptoUtil.encryptString(emailId,"emailKey");
                PurchaseTransaction transaction = new PurchaseTransaction(purchase.getOrderId(), encryptedEmail, userId, sku, purchase.getPurchaseToken(), null, OmrEvaluatorUtils.getCurrentMinutes(), false);
                submitTransaction(transaction);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Asks the backend through PendingPurchaseRequest, one request per product id, whether the
     * pending purchase has since been paid. A reply with result true and purchased set passes the
     * whole purchase to grantOwnedPurchase. Any other reply only logs PURCHASE_PENDING_FOUND, and
     * the purchase is checked again the next time a BillingManager sets up its client.
     */
    public final void processPendingPurchase(final Purchase purchase) {
        try {
            List<String> skus = purchase.getProducts();
            for (String sku : skus) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                final String userId = firebaseUser.getUid();
                String emailId = firebaseUser.getEmail();
                String encryptedEmail = CryptoUtil.encryptString(emailId,"emailKey");
                PurchaseTransaction transaction = new PurchaseTransaction(purchase.getOrderId(), encryptedEmail, userId, sku, purchase.getPurchaseToken(), null, OmrEvaluatorUtils.getCurrentMinutes(), false);
                new PendingPurchaseRequest(transaction, context, new ResultCallback() {
                    @Override
                    public void onResult(boolean result, int responseCode, Object data) {
                        if (result && data instanceof PendingPurchaseResponse && ((PendingPurchaseResponse) data).purchased) {
                            grantOwnedPurchase(purchase);
                        } else {
                            FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_PENDING_FOUND", null);
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public final void setUpBillingClient() {
        // enablePendingPurchases lets the startup query return purchases still awaiting payment,
        // which the state check below routes to processPendingPurchase.
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchases) {

                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                // Response code 0 is BillingResponseCode.OK. Any other setup result skips the
                // query and only logs BILLING_SETUP_FAILED.
                if (billingResult.getResponseCode() == 0) {

                    // Only one-time in-app products are queried, matching the consume step that
                    // follows a grant.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                            , new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List purchaseList) {
                                    if (billingResult.getResponseCode() == 0) {
                                        for (Purchase purchase : (List<Purchase>) purchaseList) {
                                            // purchase state 2 marks a pending purchase
                                            if (purchase.getPurchaseState() == 2) {
                                                processPendingPurchase(purchase);
                                            } else {
                                                FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_OWNED_FOUND", null);
                                                grantOwnedPurchase(purchase);
                                            }
                                        }
                                    }
                                }
                            });

                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("BILLING_SETUP_FAILED", null);
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        return;
    }
}
