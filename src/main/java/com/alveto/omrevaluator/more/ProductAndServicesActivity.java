/*
 * Shows the user's current plan and report storage, loads Play Billing prices for one professional
 * and four enterprise one-time products, and runs purchases from the store through the app server.
 * onCreate connects billing. Once setup succeeds, product details are posted through the handler
 * to onProductsLoaded, and owned purchases are re-checked. Each purchase reported by the billing
 * listener or found as owned goes to handlePurchase. handlePurchase sends one server transaction
 * per product id; only after the server returns a PurchaseAccount is the purchase consumed and the
 * plan view refreshed. onResume refreshes the SMS credit section, the plan details and the owned
 * purchases each time the screen returns.
 */
package com.alveto.omrevaluator.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.ReportStorageDto;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseTransaction;
import com.alveto.omrevaluator.serializable.SmsAccount;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountRefreshTask;
import unnamed.ActionCallback;
import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.DialogHelper;
import unnamed.LoadingDialog;
import unnamed.OmrEvaluatorUtils;
import unnamed.ProductPickerDialog;
import unnamed.PurchaseAccountRequest;
import unnamed.PurchaseTransactionRequest;
import unnamed.ReportStorageRequest;
import unnamed.RequestQueueBuilder;
import unnamed.ResultCallback;
import unnamed.SmsAccountRequest;
import unnamed.SmsLinkRefreshRequest;
import com.android.volley.RequestQueue;
import com.google.firebase.auth.FirebaseUser;

public class ProductAndServicesActivity extends AppCompatActivity {
    public TextView priceProfessionalText, priceEnterpriseText, planText, subHeading1, subHeading2;
    public LinearLayout purchaseInfoLayout;
    public Button buyProfessionalButton, buyEnterpriseButton, contactUsButton;
    public ProgressBar progressBar;
    /**
     * Reference to this activity, used as the Context inside anonymous listeners where a bare this
     * would mean the listener.
     */
    public ProductAndServicesActivity self = this;
    public androidx.appcompat.widget.Toolbar toolbar;
    public String userId, userEmailHash;
    /**
     * -1 means no balance loaded yet; the buy-credits click passes the count to the next screen
     * only when it is above -1.
     */
    public int smsCredits = -1;
    /**
     * Set to true by showPlanDetails when the stored account is due for renewal, and copied into
     * every PurchaseTransaction built in handlePurchase; nothing in this class sets it back to
     * false.
     */
    public boolean renewDue = false;
    public BillingClient billingClient;
    /**
     * Null until onProductsLoaded stores the billing response; both buy buttons iterate this list
     * to find what to sell.
     */
    public List<ProductDetails> productDetails;
    /**
     * Created in onCreate, so posted runnables run on the thread that created the activity;
     * billing callbacks use it before touching views.
     */
    public Handler handler;
    /**
     * Created lazily by showLoading and then reused, so hideLoadingDialog only dismisses it and
     * never clears the reference.
     */
    public LoadingDialog loadingDialog;

    /**
     * Blocks the purchase only when an org profile exists and its role is not OWNER, showing a
     * not-permitted dialog; with no stored profile the purchase is allowed.
     */
    private boolean isOwnerAllowed() {
        OrgProfile orgProfile = OrgProfile.getInstance(this.self);
        if (orgProfile != null && orgProfile.getRole() != UserRole.OWNER) {
            DialogHelper.showDialog(this.self, null, R.string.not_permitted, R.string.msg_purchase_not_allowed, R.string.close, 0, 0, 0);
            return false;
        }
        return true;
    }

    private void initViews() {
        purchaseInfoLayout = (LinearLayout) findViewById(R.id.layout_purchase_info);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_load_purchase);
        planText = (TextView) findViewById(R.id.textView_plan_1);
        buyEnterpriseButton = (Button) findViewById(R.id.button_buy_enterprise);
        buyProfessionalButton = (Button) findViewById(R.id.button_buy_professional);
        contactUsButton = (Button) findViewById(R.id.button_contact_us);
        subHeading1 = (TextView) findViewById(R.id.textView_sub_heading_1);
        subHeading2 = (TextView) findViewById(R.id.textView_sub_heading_2);
        priceProfessionalText = (TextView) findViewById(R.id.tv_price_professional);
        priceEnterpriseText = (TextView) findViewById(R.id.tv_price_enterprise);
        // The enterprise button offers every loaded product except teachers_01 in a picker, so the
        // choice is between the enterprise tiers the store returned.
        this.buyEnterpriseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isOwnerAllowed()) {
                    return;
                }

                ActionCallback buttonActionCallback = new ActionCallback() {
                    @Override
                    public void onAction(final Object object) {
                        if (object != null && (object instanceof ProductDetails)) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The progress bar is shown at once, but the billing flow is posted to
                            // the handler and starts after the picker callback returns.
                            handler.post(new Runnable() {
                                public void run() {
                                    launchPurchase((ProductDetails) object);
                                }
                            });
                        }
                    }
                };
                List<ProductDetails> productList = new ArrayList<>();
                for (ProductDetails productDetail : productDetails) {
                    if (!productDetail.getProductId().equals("teachers_01")) {
                        productList.add(productDetail);
                    }
                }
                new ProductPickerDialog(self, buttonActionCallback, productList);
            }
        });
        this.contactUsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(self, ContactUsActivity.class);
                startActivity(intent);
            }
        });
        // Launches the first loaded product whose id is teachers_01; if none was loaded, the click
        // does nothing.
        this.buyProfessionalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isOwnerAllowed()) {
                    return;
                }
                for (ProductDetails productDetail : productDetails) {
                    if (productDetail.getProductId().equals("teachers_01")) {
                        launchPurchase(productDetail);
                        return;
                    }
                }
            }
        });
        findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHelpSnackbar(v);
            }
        });

        // All three learn-more buttons open the same SubscriptionDetailActivity.
        findViewById(R.id.bt_learn_more_professional).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSubscriptionDetails();
            }
        });
        findViewById(R.id.bt_learn_more_enterprise).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSubscriptionDetails();
            }
        });
        // Opens the partner page with ACTION_VIEW, so whichever app handles web links shows it.
        findViewById(R.id.button_contact_us_partner).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://partner.vendor.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        findViewById(R.id.bt_learn_more_custom).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSubscriptionDetails();
            }
        });


    }

    private void setupToolbar() {
        this.toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar_product_service);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes this screen, like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Refreshes the SMS link on the server and then loads the credit balance; setupSmsCredits runs
     * whatever object the refresh returns.
     */
    private void loadSmsCreditsFromServer() {
        RequestQueue requestQueue = new RequestQueueBuilder(this, OmrEvaluatorUtils.getServerHost()).build();
        new SmsLinkRefreshRequest(requestQueue, new ActionCallback() {
            @Override
            public void onAction(Object object) {
                setupSmsCredits();
            }
        });
    }

    /**
     * Consuming the token lets the same one-time product be bought again; until then Play Billing
     * keeps it owned and queryOwnedPurchases will hand it to handlePurchase again.
     * startPurchaseFlow calls this only after the server has accepted the transaction.
     */
    public final void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)

                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The consume result is not checked.
                billingResult.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Binds the buy-credits button and fetches the SMS account. Each call re-registers the click
     * listener, replacing the old one.
     */
    public final void setupSmsCredits() {
        findViewById(R.id.button_buy_sms_credits).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(self, BuySmsCreditActivity.class);
                if (ProductAndServicesActivity.this.smsCredits > -1) {
                    intent.putExtra("SMS_CREDIT", ProductAndServicesActivity.this.smsCredits);
                }
                startActivity(intent);
            }
        });
        // A null result shows "--" and leaves smsCredits unchanged, so a failed fetch after an
        // earlier success still passes the old count on click.
        ActionCallback notifyCallback = new ActionCallback() {
            @Override
            public void onAction(Object object) {
                if (object == null) {
                    ((TextView) findViewById(R.id.textView_smsCreditBalance)).setText("Available credits : --");
                    return;
                }
                SmsAccount account = (SmsAccount) object;
                ProductAndServicesActivity.this.smsCredits = account.getCredit();
                ((TextView) findViewById(R.id.textView_smsCreditBalance)).setText("Available credits : " + smsCredits);
            }
        };
        RequestQueue requestQueue = new RequestQueueBuilder(this, OmrEvaluatorUtils.getServerHost()).build();
        new SmsAccountRequest(this, requestQueue, notifyCallback);
    }

    public final void openSubscriptionDetails() {
        Intent intent = new Intent(self, SubscriptionDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the purchase to the server and reacts to the reply. A null or non-PurchaseAccount
     * result hides the loader, logs the failure and offers a retry that resends this same
     * transaction. A PurchaseAccount result starts an account refresh, reloads plan and storage,
     * logs success and consumes the token. Consuming only after success means a failed grant
     * leaves the purchase owned, so the next onResume finds it and tries again.
     */
    public final void startPurchaseFlow(final PurchaseTransaction purchaseTransaction) {
        showLoading(R.string.msg_setting_up_account);
        new PurchaseTransactionRequest(purchaseTransaction, self, new ResultCallback() {
            @Override
            public void onResult(boolean z, int i, Object object) {
                hideLoadingDialog();
                if (object == null || !(object instanceof PurchaseAccount)) {
                    ActionCallback actionCallback = new ActionCallback() {
                        @Override
                        public void onAction(Object object) {
                            startPurchaseFlow(purchaseTransaction);
                        }
                    };
                    FirebaseAnalytics.getInstance(self).logEvent("PURCHASE_GRANT_FAILED", null);

                    DialogHelper.showDialog(self, actionCallback, 0, R.string.msg_storage_setup_fail, R.string.retry, R.string.close, 0,
                            0);
                    return;
                }
                new AccountRefreshTask(ProductAndServicesActivity.this.self);
                showPaymentOptions();
                FirebaseAnalytics.getInstance(self).logEvent("PURCHASE_GRANT_COMPLETED", null);

                consumePurchase(purchaseTransaction.getPurchaseToken());
                return;
            }
        });
    }

    /**
     * Does nothing until the billing client has finished connecting; in particular the first
     * onResume runs before setup ends. It is also called after products load and when a purchase
     * reports the item already owned.
     */
    public final void queryOwnedPurchases() {
        if (billingClient.isReady()) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                      List purchaseList) {
                            // 0 is BillingResponseCode.OK; on any other code the owned list is
                            // ignored.
                            if (billingResult.getResponseCode() == 0) {
                                // Every owned in-app purchase is sent through handlePurchase
                                // again, so purchases not yet consumed get granted on the server
                                // before they are consumed.
                                for (Purchase purchase : (List<Purchase>) purchaseList) {
                                    FirebaseAnalytics.getInstance(self).logEvent("PURCHASE_OWNED_FOUND", null);

                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * State 2 is Purchase.PurchaseState.PENDING: the loader is hidden and a pending-purchase
     * dialog is shown with no server call. Any other state goes on to the grant.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 2) {
            hideLoadingDialog();
            DialogHelper.showDialog(self, null, R.string.pending_purchase, R.string.msg_pending_purchase, R.string.close, 0, 0, 0);
            return;
        }
        // One purchase can list several product ids; each gets its own transaction sharing the
        // order id and token, stamped with the current minutes and the renewDue flag.
        for (String sku : (List<String>) purchase.getProducts()) {
            PurchaseTransaction purchaseTransaction = new PurchaseTransaction(
                    purchase.getOrderId(), userEmailHash, userId, sku,
                    purchase.getPurchaseToken(), null, OmrEvaluatorUtils.getCurrentMinutes(), renewDue);
            startPurchaseFlow(purchaseTransaction);
        }
    }

    public final void hideLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new BillingClient on every call, so the retry dialogs below reconnect from scratch.
     * In the purchases listener, OK with a list handles each purchase. Code 7, ITEM_ALREADY_OWNED,
     * re-queries owned purchases so an earlier unconsumed one is granted. Every other code, user
     * cancel included, hides the loader and offers the contact dialog.
     */
    public final void connectBilling() {
        this.billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        handlePurchase(purchase);

                    }
                    FirebaseAnalytics.getInstance(self).logEvent("PURCHASE_OK", null);

                } else if (billingResult.getResponseCode() == 7) {
                    hideLoadingDialog();
                    queryOwnedPurchases();
                    FirebaseAnalytics.getInstance(self).logEvent("PURCHASE_OWNED", null);

                } else {
                    hideLoadingDialog();
                    showContactUsDialog();
                    FirebaseAnalytics.getInstance(self).logEvent("PURCHASE_OTHER", null);

                }
            }
        }).enablePendingPurchases().build();
        // On setup failure the user can retry, which calls connectBilling again; losing the
        // billing service connection closes the screen.
        this.billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    // The five in-app product ids this screen can sell; teachers_01 is the
                    // professional plan and the other four are the enterprise choices offered in
                    // the picker.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("teachers_01");
                    skuList.add("enterprise_05");
                    skuList.add("enterprise_10");
                    skuList.add("enterprise_15");
                    skuList.add("enterprise_20");

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    for (String skuId : skuList) {
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuId)
                                .setProductType("inapp")
                                .build());
                    }
                    ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.copyOf(productList);
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();

                    billingClient.queryProductDetailsAsync(
                            params,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                              final List productDetailsList) {
                                    if (billingResult.getResponseCode() == 0) {
                                        // The owned-purchase check and the UI update are posted to
                                        // the handler so that onProductsLoaded touches views on
                                        // the handler's thread.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                queryOwnedPurchases();
                                                onProductsLoaded(productDetailsList);

                                            }
                                        });
                                    }
                                }
                            }
                    );
                    return;
                }
                FirebaseAnalytics.getInstance(self).logEvent("BILLING_CLIENT_START_FAILED", null);

                DialogHelper.showDialog(self, new ActionCallback() {
                    @Override
                    public void onAction(Object object) {
                        connectBilling();
                    }
                }, R.string.connection_error, R.string.msg_server_googleplay_connection_error, R.string.retry,
                        R.string.close, 0, R.drawable.icon_alerttriangle);
            }

            public void onBillingServiceDisconnected() {
                FirebaseAnalytics.getInstance(self).logEvent("BILLING_CLIENT_DISCONNECTED", null);

                finish();
            }
        });
    }

    /**
     * Starts two independent server requests, each calling showPlanDetails when it returns,
     * whatever the outcome. The plan view is therefore redrawn once per reply, in whichever order
     * they arrive.
     */
    public final void showPaymentOptions() {
        new PurchaseAccountRequest(this, new ResultCallback() {
            @Override
            public void onResult(boolean z, int i, Object object) {
                showPlanDetails();
            }
        });
        new ReportStorageRequest(this, new ResultCallback() {
            @Override
            public void onResult(boolean z, int i, Object object) {
                showPlanDetails();
            }
        });
    }

    public final void checkSmsCreditEligibility() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing country code reads as "" and hides the section, so only a stored code of IN
        // shows SMS credits.
        if (!preferences.getString("user_country_code", "").toUpperCase().equals("IN")) {
            findViewById(R.id.layout_buy_credits).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.layout_buy_credits).setVisibility(View.VISIBLE);
        // SMS_LINK_EXP is compared with the current time in minutes. A stored expiry still in the
        // future refreshes the link before loading credits; a missing value reads as 0 and loads
        // credits directly.
        if (preferences.getInt("SMS_LINK_EXP", 0) > OmrEvaluatorUtils.getCurrentMinutes()) {
            loadSmsCreditsFromServer();
        } else {
            setupSmsCredits();
        }
    }

    /**
     * Renders from locally stored state only: the saved PurchaseAccount and ReportStorageDto. With
     * no saved account the whole plan section is hidden. A FREE account hides the valid-till line.
     */
    public final void showPlanDetails() {
        PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(self);
        if (purchaseAccount != null) {
            String validTill = purchaseAccount.getExpiryDate();
            this.purchaseInfoLayout.setVisibility(View.VISIBLE);
            this.planText.setText(getString(R.string.active_plan) + " : " + purchaseAccount.getAccountType());
            this.subHeading1.setText(getString(R.string.max_teacher_account) + " : " + purchaseAccount.getTeachersCount());
            if ("FREE".equals(purchaseAccount.getAccountType())) {
                subHeading2.setVisibility(View.GONE);
            } else {
                this.subHeading2.setText(getString(R.string.valid_till) + " : " + validTill);
            }
            if (purchaseAccount.isRenewDue()) {
                renewDue = true;
                // Only the button of the current plan type is relabelled Renew; the other keeps
                // its buy text.
                if (purchaseAccount.getAccountType().equals(Constants.ACCOUNT_TYPE_PROFESSIONAL)) {
                    this.buyProfessionalButton.setText(getString(R.string.renew));
                }
                if (purchaseAccount.getAccountType().equals(Constants.ACCOUNT_TYPE_ENTERPRISE)) {
                    this.buyEnterpriseButton.setText(getString(R.string.renew));
                }
            }
            ReportStorageDto reportStorageDto = ReportStorageDto.getInstance(self);

            // The report quota is 1000 per teacher account. Requiring a positive teacher count
            // also keeps the percentage below from dividing by zero.
            if (reportStorageDto != null && purchaseAccount.getTeachersCount() > 0) {

                findViewById(R.id.layout_report_storage).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textView_report_count)).setText(reportStorageDto.reportsCount + "/" + purchaseAccount.getTeachersCount() * 1000);
                // Example: 1500 reports with 3 teacher accounts gives a quota of 3000 and 1500 *
                // 100 / 3000 = 50 percent. The 100L literal keeps the product in long arithmetic.
                int percentageCompleted = (int) ((reportStorageDto.reportsCount * 100L) / (purchaseAccount.getTeachersCount() * 1000));
                ((ProgressBar) findViewById(R.id.progressbar_report_count)).setProgress(percentageCompleted);

            } else {
                findViewById(R.id.layout_report_storage).setVisibility(View.GONE);
            }
        } else {
            this.purchaseInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list is treated as a connection error, and retry rebuilds the billing
     * client. Otherwise the professional button is enabled and prices are shown for teachers_01
     * and enterprise_05 only, so the enterprise price label shows the enterprise_05 tier.
     */
    public void onProductsLoaded(List<ProductDetails> productDetailsList) {
        progressBar.setVisibility(View.GONE);
        productDetails = productDetailsList;
        if (productDetails == null || productDetails.size() <= 0) {
            ActionCallback actionCallback = new ActionCallback() {
                @Override
                public void onAction(Object object) {
                    connectBilling();
                }
            };
            DialogHelper.showDialog(self, actionCallback, R.string.connection_error, R.string.msg_server_googleplay_connection_error,
                    R.string.retry, R.string.close, 0, R.drawable.icon_alerttriangle);
            return;
        }

        buyProfessionalButton.setEnabled(true);
        for (ProductDetails productDetail : productDetails) {
            if (productDetail.getProductId().equals("teachers_01")) {
                priceProfessionalText.setText(productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
            }
            if (productDetail.getProductId().equals("enterprise_05")) {
                priceEnterpriseText.setText(productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
            }

        }
        showPlanDetails();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The handler is created and views are bound before connectBilling, because billing callbacks
     * post to the handler and update those views. If email encryption throws, userEmailHash stays
     * null and is sent that way in purchase transactions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_product_and_services);
        setupToolbar();
        this.handler = new Handler();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        this.userId = user.getUid();
        try {
            userEmailHash = CryptoUtil.encryptString(user.getEmail(), "emailKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        connectBilling();

    }

    /**
     * Ends the billing service connection this activity opened in connectBilling.
     */
    @Override
    public void onDestroy() {
        BillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();
        }
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, for example after buying SMS credits, so the balance,
     * plan and any unconsumed purchases are checked again.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkSmsCreditEligibility();
        showPaymentOptions();
        queryOwnedPurchases();
    }

    /**
     * Shown when a purchase ends with a response other than OK or already owned; the positive
     * button opens ContactUsActivity.
     */
    public final void showContactUsDialog() {
        ActionCallback buttonCallback = new ActionCallback() {
            @Override
            public void onAction(Object object) {
                Intent intent = new Intent(self, ContactUsActivity.class);
                startActivity(intent);
            }
        };
        DialogHelper.showDialog(self, buttonCallback, 0, R.string.msg_contact_us_2, R.string.contact_us, R.string.close, 0, 0);
    }

    /**
     * Uses duration 0, which is Snackbar.LENGTH_LONG, with empty text. A custom layout is inserted
     * at index 0 of the snackbar's own layout after its padding is cleared. Tapping the query row
     * shares a message containing the signed-in user's email through OmrEvaluatorUtils.
     */
    public final void showHelpSnackbar(View parentView) {
        Snackbar snackbar = Snackbar.make(parentView, "", 0);
        View snackbarView = getLayoutInflater().inflate(R.layout.layout_snackbar_help, null);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarView.findViewById(R.id.layout_query_watsapp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phoneNumberWithCountryCode = "910000000000";
                FirebaseAuth auth = FirebaseAuth.getInstance();
                String userEmail = auth.getCurrentUser().getEmail();
                String text = "from :" + userEmail;
                OmrEvaluatorUtils.shareViaWhatsApp(self, phoneNumberWithCountryCode, text);
            }
        });
        snackbarLayout.addView(snackbarView, 0);
        snackbar.show();
    }

    /**
     * Creates the dialog on the first call and afterwards only changes its message, so the
     * purchase wait and the account setup reuse one dialog.
     */
    public final void showLoading(int messageId) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(self, messageId);
        } else {
            this.loadingDialog.updateMessage(messageId);
        }
    }

    /**
     * Starts the store purchase for a single product, tagging the flow with userId as the account
     * identifier. The result arrives later in the PurchasesUpdatedListener set in connectBilling,
     * which hides or reuses this loading dialog.
     */
    public void launchPurchase(ProductDetails productDetails) {
        showLoading(R.string.msg_waiting_for_purchase);
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .setObfuscatedAccountId(userId)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

}
