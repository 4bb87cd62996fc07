package unnamed;

import com.google.firebase.auth.FirebaseUser;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.alveto.omrevaluator.clients.purchaseClients.models.PendingPurchaseResponse;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseTransaction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * On construction, connects to billing and queries one-time purchases. Owned ones are granted
 * through a server request, and pending ones are first checked with the server.
 */
public class BillingManager {
    public Context context;
    public BillingConnection billingClient;

    public BillingManager(final Context context) {
        this.context = context;
        setUpBillingClient();
    }


    public final void consumePurchase(final String purchaseToken) {
        ConsumeRequest consumeParams =
                ConsumeRequest.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeListener listener = new ConsumeListener() {
            @Override
            public void onConsumed(final com.android.billingclient.api.BillingResult billingResult, String outToken) {
                billingResult.b();
            }
        };

        billingClient.consume(consumeParams, listener);
    }

    public final void submitTransaction(final PurchaseTransaction transaction) {

        new PurchaseGrantRequest(transaction, context, new ResponseCallback() {
            @Override
            public void onResponse(boolean result, int responseCode, Object data) {
                // Consumes only after the server returns a PurchaseAccount. A failed grant leaves
                // the purchase unconsumed, so later purchase queries still return it.
                if (data != null && data instanceof PurchaseAccount) {
                    FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_OWNED_GRANT_COMPLETED", null);
                    consumePurchase(transaction.getPurchaseToken());
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_OWNED_GRANT_FAILED", null);
                }
            }
        });
    }

    public final void grantOwnedPurchase(final Purchase purchase) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent("PURCHASE_NON_PENDING_FOUND", null);
            List<String> skus = purchase.c();
            // Sends one transaction per sku, and each successful grant consumes the same token.
            for (String sku : skus) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                final String userId = firebaseUser.getUid();
                String emailId = firebaseUser.getEmail();
                String encryptedEmail = CryptoUtil.encryptString(emailId,"emailKey");
                PurchaseTransaction transaction = new PurchaseTransaction(purchase.a(), encryptedEmail, userId, sku, purchase.e(), null, OmrEvaluatorUtils.getCurrentMinutes(), false);
                submitTransaction(transaction);
            }

        } catch (Exception e) {
        }
    }

    public final void processPendingPurchase(final Purchase purchase) {
        try {
            List<String> skus = purchase.c();
            for (String sku : skus) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                final String userId = firebaseUser.getUid();
                String emailId = firebaseUser.getEmail();
                String encryptedEmail = CryptoUtil.encryptString(emailId,"emailKey");
                PurchaseTransaction transaction = new PurchaseTransaction(purchase.a(), encryptedEmail, userId, sku, purchase.e(), null, OmrEvaluatorUtils.getCurrentMinutes(), false);
                new PendingPurchaseRequest(transaction, context, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean result, int responseCode, Object data) {
                        // Only a successful response reporting purchased goes on to the grant;
                        // anything else is just logged.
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
        billingClient = BillingConnection.newBuilder(context)
                .setListener(new PurchaseUpdateListener() {
                    @Override
                    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List purchases) {

                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new SetupListener() {
            @Override
            public void onSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.b() == 0) {

                    // "inapp" limits the query to one-time products.
                    billingClient.queryPurchases(PurchaseQuery.newBuilder().setProductType("inapp").build()
                            , new PurchasesListener() {
                                @Override
                                public void onPurchasesResult(com.android.billingclient.api.BillingResult billingResult, List purchaseList) {
                                    if (billingResult.b() == 0) {
                                        for (Purchase purchase : (List<Purchase>) purchaseList) {
                                            // purchase state 2 marks a pending purchase
                                            if (purchase.d() == 2) {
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
            public void onDisconnected() {

            }
        });
        return;
    }
}
