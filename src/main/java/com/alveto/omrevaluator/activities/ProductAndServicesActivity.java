/*
 * Sells in-app plans through the Play Billing library and shows the user's current plan and SMS
 * credit balance. onCreate reads the signed-in user's id and encrypted email, wires the views and
 * connects billing. Once connected, it requests details for four fixed product ids, then on the
 * handler's thread re-queries owned purchases and fills in prices. Every purchase, whether from
 * the update listener or the owned-purchase query, goes through handlePurchase, which builds a
 * PurchaseTransaction per product id and passes it to AccountSetupTask. PurchaseGrantCallback then
 * reports the result. onResume refreshes the SMS section, the stored purchase account and owned
 * purchases; state such as productDetails, renewDue, smsCredit and progressDialog is shared across
 * these callbacks.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b;
import com.android.billingclient.api.e;
import com.alveto.omrevaluator.Clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.Clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.Serializables.ResponseModel.PurchaseTransaction;
import com.alveto.omrevaluator.Serializables.SmsAccount;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountSetupTask;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AsyncResultCallback;
import unnamed.BillingClientWrapper;
import unnamed.BillingConnectionListener;
import unnamed.ConfirmCallback;
import unnamed.CreditFetcher;
import unnamed.ProductDetailsListener;
import unnamed.ProductSelectDialog;
import unnamed.PurchaseAccountFetcher;
import unnamed.PurchaseProgressDialog;
import unnamed.PurchaseUpdateListener;
import unnamed.PurchasesListener;
import unnamed.QueryParamsBuilder;
import unnamed.RequestBuilder;
import unnamed.ServerRequest;
import unnamed.SmsLinkChecker;
import unnamed.TextUtil;
import unnamed.UserInfo;

public class ProductAndServicesActivity extends androidx.appcompat.app.d {

    /**
     * Self-reference used inside anonymous listeners, where this would mean the listener.
     * PurchaseGrantCallback also reaches the activity through it.
     */
    public ProductAndServicesActivity activity = this;
    public LinearLayout purchaseInfoLayout;
    public ProgressBar loadingProgress;
    public TextView activePlanView, teacherLimitView, validTillView, professionalPriceView, enterprisePriceView;
    public Button buyEnterpriseButton, buyProfessionalButton, contactUsButton;
    /**
     * Null until onProductDetailsLoaded stores the billing response; the buy buttons read it to
     * find products.
     */
    public List<com.android.billingclient.api.d> productDetails;
    public String userId;
    public String email;
    /**
     * Set only by showAccountInfo when the stored account reports a renewal is due, and copied
     * into every PurchaseTransaction built afterwards.
     */
    public boolean renewDue = false;

    public BillingClientWrapper billingClient;
    public Handler handler;

    // Finishes the activity and reports the event as handled.
    @Override
    public boolean m() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_and_services);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_productAndService);
        o(toolbar);
        handler = new Handler();
        setTitle(R.string.nav_product_and_services);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        UserInfo userInfo = mAuth.f();
        // The user id is kept for transactions and passed into the billing flow in launchPurchase.
        userId = userInfo.getUid();
        try {
            // If encryption throws, the stack trace is printed and email stays null, so
            // transactions are built with a null email.
            email = TextUtil.encrypt(userInfo.getEmail(), "emailKey");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
        // Connecting after initViews matters because the billing callbacks write to the price
        // views and buttons.
        connectBillingClient();


    }

    /**
     * Blocks the purchase and shows an alert only when an org profile exists and its role is not
     * OWNER. With no profile at all, the purchase is allowed.
     */
    public boolean checkPurchaseAllowed() {
        OrgProfile user = OrgProfile.getInstance(activity);
        if (user != null) {
            if (user.getRole() != UserRole.OWNER) {
                AppUtils.showAlertDialog(activity, null, R.string.title_action_not_allowed, R.string.msg_purchase_not_allowed, R.string.btn_close, 0, false);
                return false;

            }
        }

        return true;
    }

    /**
     * The buy-credits button passes SMS_CREDIT only once a balance has been fetched (smsCredit
     * above -1). The CreditFetcher callback shows "--" when it gets no account object, and
     * otherwise stores and shows the credit.
     */
    public void setupSmsCredits(){
        findViewById(R.id.button_buy_sms_credits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BuySmsCreditActivity.class);
                if(activity.smsCredit>-1){
                    intent.putExtra("SMS_CREDIT",activity.smsCredit);
                }
                startActivity(intent);
            }
        });
        ConfirmCallback smsCreditCallback = new ConfirmCallback() {
            @Override
            public void onRetry(Object accountObject) {
                if (accountObject == null) {
                    ((TextView) findViewById(R.id.textView_smsCreditBalance)).setText("Available credits : --");
                    return;
                }
                SmsAccount smsAccount = (SmsAccount) accountObject;
                activity.smsCredit = smsAccount.getCredit();
                ((TextView) findViewById(R.id.textView_smsCreditBalance)).setText("Available credits : " + activity.smsCredit);
            }
        };


        ServerRequest serverRequest = new RequestBuilder(activity, AppUtils.getApiBaseUrl()).build();
        new CreditFetcher(activity, serverRequest, smsCreditCallback);
    }

    /**
     * -1 means no balance has been fetched yet; setupSmsCredits checks for it before passing the
     * value on.
     */
    public int smsCredit = -1;

    public void startSubscriptionActivity(){
        Intent intent = new Intent(activity, SubscriptionDetailActivity.class);
        startActivity(intent);
    }

    /**
     * The transaction is handed to PurchaseGrantCallback as well, so a failed setup can be retried
     * with the same data through PurchaseRetryAction.
     */
    public void setupAccount(PurchaseTransaction purchaseTransaction) {

        showProgress(R.string.msg_setting_up_account);
        new AccountSetupTask(purchaseTransaction,
                activity, new PurchaseGrantCallback(this,purchaseTransaction));
    }

    public void queryOwnedPurchases() {
        // Returns quietly when billing is not connected, which can happen on the first onResume.
        // The query is repeated after product details load.
        if (!billingClient.isReady()) return;
        billingClient.queryPurchasesAsync(QueryParamsBuilder.newBuilder().setProductType("inapp").build(), new PurchasesListener() {
            @Override
            public void onQueryPurchasesResponse(com.android.billingclient.api.c billingResult, List<Purchase> list) {
                // Only a response code of 0 is acted on; any other result is ignored without a
                // message.
                if (billingResult.b() == 0) {
                    for (Purchase purchase : list) {
                        FirebaseAnalytics.getInstance(activity).a("PURCHASE_OWNED_FOUND", null);
                        handlePurchase(purchase);
                    }
                }
            }
        });

    }

    public void handlePurchase(Purchase purchase) {
        // 2 is the pending purchase state
        if (purchase.d() == 2) {
            dismissProgress();
            AppUtils.showAlertDialog(activity, null, R.string.pending_purchase, R.string.msg_pending_purchase, R.string.btn_close, 0, false);
            return;
        }
        // One transaction and one setup task are started per product id in the purchase. All of
        // them share the single progress dialog, because showProgress reuses it.
        for (String skuId : purchase.c()) {
            PurchaseTransaction purchaseTransaction = new PurchaseTransaction(purchase.a(),
                    email,
                    userId,
                    skuId,
                    purchase.e(),
                    null, AppUtils.getCurrentTime(),renewDue);
            setupAccount(purchaseTransaction);
        }
    }

    /**
     * Created on the first showProgress call and kept for the activity's lifetime; later calls
     * only change its message, and dismissProgress hides it without clearing the field.
     */
    public PurchaseProgressDialog progressDialog;

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Also called again by the retry dialogs, which replaces billingClient with a new client and
     * starts a new connection.
     */
    public void connectBillingClient() {
        billingClient = BillingClientWrapper.newBuilder(this)
                .setListener(new PurchaseUpdateListener() {
                    @Override
                    public void onPurchasesUpdated(com.android.billingclient.api.c billingResult, List<Purchase> list) {
                        // Code 0 with a list sets up each purchase. Code 7 drops the progress and
                        // re-queries owned purchases so they are handled there. Any other code, or
                        // a null list with code 0, shows the contact-us dialog.
                        if (billingResult.b() == 0 && list != null) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                            }

                            FirebaseAnalytics.getInstance(activity).a("PURCHASE_OK", null);
                        } else if (billingResult.b() == 7
                        ) {
                            dismissProgressFromActivity(activity);

                            refreshOwnedPurchases(activity);
                            FirebaseAnalytics.getInstance(activity).a("PURCHASE_OWNED", null);
                        } else {
                            dismissProgressFromActivity(activity);
                            showPurchaseError(activity);
                            FirebaseAnalytics.getInstance(activity).a("PURCHASE_OTHER", null);
                        }
                    }
                }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingConnectionListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.c billingResult) {
                // On a code of 0, all four product ids are requested as "inapp" products in a
                // single details query.
                if (billingResult.b() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("teachers_01");
                    skuList.add("teachers_03");
                    skuList.add("teachers_05");
                    skuList.add("enterprise_10");
                    List<e.b> productList = new ArrayList<>();
                    for (String prodId : skuList) {
                        productList.add(e.b.a()
                                .b(prodId)
                                .c("inapp")
                                .a());
                    }

                    ImmutableList<e.b> productIdList =
                            ImmutableList.copyOf(productList);

                    e queryProductDetailsParams =
                            e.a().b(productIdList).a();

                    getBillingClient(activity).queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsListener() {
                        @Override
                        public void onProductDetailsResponse(com.android.billingclient.api.c billingResult, List<com.android.billingclient.api.d> productDetailsList) {
                            if (billingResult.b() == 0) {
                                // Posts to the handler made in onCreate, so the owned-purchase
                                // refresh and the view updates run on the thread that created it
                                // rather than in the billing callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshOwnedPurchases(activity);
                                        onProductDetailsLoaded(productDetailsList);
                                    }
                                });

                            }
                        }
                    });

                } else {
                    // A failed setup is logged and the user is offered a retry, which runs
                    // connectBillingClient again.
                    FirebaseAnalytics.getInstance(activity).a("BILLING_CLIENT_START_FAILED", null);
                    ConfirmCallback confirmCallback = new ConfirmCallback() {
                        @Override
                        public void onRetry(Object data) {
                            retryBillingConnection(activity);
                        }
                    };
                    AppUtils.showAlertDialog(activity, confirmCallback, R.string.error_connection, R.string.msg_server_googleplay_connection_error, R.string.btn_retry, R.string.btn_close, true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                FirebaseAnalytics.getInstance(activity).a("BILLING_CLIENT_DISCONNECTED", null);
                // A lost billing connection closes the screen instead of reconnecting.
                finish();
            }
        });
    }

    public void initViews() {

        purchaseInfoLayout = (LinearLayout) findViewById(R.id.layout_purchase_info);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar_load_purchase);
        activePlanView = (TextView) findViewById(R.id.textView_plan_1);
        buyEnterpriseButton = (Button) findViewById(R.id.button_buy_enterprise);
        buyProfessionalButton = (Button) findViewById(R.id.button_buy_professional);
        contactUsButton = (Button) findViewById(R.id.button_contact_us);
        teacherLimitView = (TextView) findViewById(R.id.textView_sub_heading_1);
        validTillView = (TextView) findViewById(R.id.textView_sub_heading_2);
        professionalPriceView = (TextView) findViewById(R.id.tv_price_professional);
        enterprisePriceView = (TextView) findViewById(R.id.tv_price_enterprise);

        buyProfessionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isPurchaseAllowed(activity)) return;
                ConfirmCallback callback = new ConfirmCallback() {
                    @Override
                    public void onRetry(final Object data) {

                        // Only acts when the dialog hands back a product details object; any other
                        // value is ignored.
                        if (null != data && data instanceof com.android.billingclient.api.d) {
                            final com.android.billingclient.api.d product = (com.android.billingclient.api.d) data;
                            loadingProgress.setVisibility(View.VISIBLE);
                            // Deferred through the handler so the billing flow starts after the
                            // dialog callback has returned.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    launchPurchase(product);
                                }
                            });


                        }
                    }
                };
                // The professional dialog lists every loaded product except enterprise_10, so it
                // offers only the teachers_ plans.
                List<com.android.billingclient.api.d> subscriptionsList = new ArrayList<>();
                for(com.android.billingclient.api.d product : activity.productDetails) {
                    if(product.b().equals("enterprise_10"))
                    continue;
                    subscriptionsList.add(product);
                }
                new ProductSelectDialog(activity, callback,subscriptionsList).show();
            }
        });

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ContactUsActivity.class);
                startActivity(intent);
            }
        });

        buyEnterpriseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isPurchaseAllowed(activity)) return;
                // Launches the first product with id enterprise_10; if that product did not load,
                // the tap does nothing.
                for(com.android.billingclient.api.d product : activity.productDetails) {
                    if(product.b().equals("enterprise_10")) {
                        launchPurchase(product);
                        break;
                    }
                }
            }
        });

        findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpSnackbar(v);
            }
        });

        findViewById(R.id.bt_learn_more_professional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three learn-more buttons open the same SubscriptionDetailActivity.
                ProductAndServicesActivity.openSubscription(activity);
            }
        });

        findViewById(R.id.bt_learn_more_enterprise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductAndServicesActivity.openSubscription(activity);
            }
        });

        findViewById(R.id.bt_learn_more_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductAndServicesActivity.openSubscription(activity);
            }
        });
    }

    public void fetchPurchaseAccount() {
        new RequestBuilder(getApplicationContext(), AppUtils.getApiBaseUrl()).build();

        // The callback ignores the success flag and code and always redraws from the stored
        // account. A failed fetch therefore shows whatever account was stored before.
        new PurchaseAccountFetcher(this, new AsyncResultCallback() {
                    @Override
                    public void onGrantComplete(boolean success, int responseCode, Object returnObject) {
                        onPurchaseAccountFetched(activity);
                    }
                });
    }

    public void setupSmsSection() {
        // The SMS section is shown only when the stored user_country is INDIA in any letter case;
        // a missing value reads as an empty string and hides it.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        String userCountry = pref.getString("user_country", "");

        if (!userCountry.toUpperCase().equals("INDIA")) {
            findViewById(R.id.layout_buy_credits).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_buy_credits).setVisibility(View.VISIBLE);
            // A missing SMS_LINK_EXP reads as 0. When the stored value is greater than the current
            // time, the link status is checked first and credits load in its callback; otherwise
            // credits load directly.
            if (pref.getInt("SMS_LINK_EXP", 0) > AppUtils.getCurrentTime()) {
                fetchSmsLinkStatus();
            } else {
                setupSmsCredits();

            }
        }
    }

    public void showAccountInfo() {
        // Reads the locally stored account that fetchPurchaseAccount's callback leads back to. A
        // null account hides the whole info block.
        PurchaseAccount purchaseAccount = AppUtils.getPurchaseAccount(activity);

        if (null != purchaseAccount) {
            String expiryDate = purchaseAccount.getExpiryDate();
            purchaseInfoLayout.setVisibility(View.VISIBLE);
            activePlanView.setText(getString(R.string.active_plan) + " : " + purchaseAccount.getAccountType());
            teacherLimitView.setText(getString(R.string.max_teacher_account) + " : " + purchaseAccount.getTeachersCount());
            // FREE accounts hide the expiry line, since only paid plans show a valid-till date.
            if ("FREE".equals(purchaseAccount.getAccountType())) {
                validTillView.setVisibility(View.GONE);
            } else {
                validTillView.setText(getString(R.string.valid_till) + " : " + expiryDate);
            }

            // Only the button matching the current account type is relabelled as renew.
            if (purchaseAccount.isRenewDue()) {
                renewDue = true;
                if (purchaseAccount.getAccountType().equals(AppConstants.ACCOUNT_TYPE_PROFESSIONAL)) {
                    buyProfessionalButton.setText(getString(R.string.renew));
                }
                if (purchaseAccount.getAccountType().equals(AppConstants.ACCOUNT_TYPE_ENTERPRISE)) {
                    buyEnterpriseButton.setText(getString(R.string.renew));
                }

            }
        } else {
            purchaseInfoLayout.setVisibility(View.GONE);
        }
    }

    public void onProductDetailsLoaded(List<com.android.billingclient.api.d> productDetailsList) {
        // The spinner is hidden even for an empty result, and then the retry dialog takes its
        // place.
        loadingProgress.setVisibility(View.GONE);
        productDetails = productDetailsList;

        if (null != productDetails && productDetails.size() > 0) {
            // Only the professional button is enabled here. Its price is taken from teachers_01,
            // and the enterprise price from enterprise_10.
            buyProfessionalButton.setEnabled(true);
            for (com.android.billingclient.api.d skuDetails : productDetails) {
                if (skuDetails.b().equals("teachers_01")) {
                    professionalPriceView.setText(skuDetails.a().a());
                }
                if (skuDetails.b().equals("enterprise_10")) {
                    enterprisePriceView.setText(skuDetails.a().a());
                }
            }
            showAccountInfo();
        } else {
            ConfirmCallback confirmCallback = new ConfirmCallback() {
                @Override
                public void onRetry(Object data) {
                    retryBillingConnection(activity);
                }
            };
            AppUtils.showAlertDialog(activity, confirmCallback, R.string.error_connection, R.string.msg_server_googleplay_connection_error, R.string.btn_retry, R.string.btn_close, true);

        }
    }

    public void showContactUsDialog() {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onRetry(Object data) {
                Intent intent = new Intent(activity, ContactUsActivity.class);
                startActivity(intent);
            }
        };
        AppUtils.showAlertDialog(activity, confirmCallback, 0, R.string.msg_contact_us_2, R.string.nav_contact, R.string.btn_close, false);
    }

    public void showHelpSnackbar(View view) {
        // The snackbar is created with empty text, and its padding is removed so the custom
        // layout, inserted at index 0, fills it.
        Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        View customSnackView = getLayoutInflater().inflate(R.layout.layout_snackbar_help, null);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) (snackbar.getView());
        snackbarLayout.setPadding(0, 0, 0, 0);

        customSnackView.findViewById(R.id.layout_query_watsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signed-in user's email is put in the message text so the reply can be
                // matched to the account.
                String toMail = FirebaseAuth.getInstance().f().getEmail();

                AppUtils.sendWhatsAppMessage(activity, "910000000000", "from :" + toMail);
            }
        });
        snackbarLayout.addView(customSnackView, 0);
        snackbar.show();
    }

    public void showProgress(int messageId) {
        if (null == progressDialog) {
            progressDialog = new PurchaseProgressDialog(activity, messageId);
            progressDialog.show();
        } else {
            progressDialog.updateMessage(messageId);
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because onDestroy may run before connectBillingClient has built a client.
        if (null != billingClient) billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Shows the waiting message before starting the flow. The outcome arrives later in the
     * purchase update listener set in connectBillingClient, not as a return value here.
     */
    public void launchPurchase(com.android.billingclient.api.d product) {
        activity.showProgress(R.string.msg_waiting_for_purchase);
        // The billing flow is built for one product only, with the user id from onCreate attached.
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        b.b_2.a()
                                .b(product)
                                .a()
                );
        b billingFlowParams =
                b
                        .a()
                        .c(productDetailsParamsList)
                        .b(userId)
                        .a();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen. The owned-purchase query is skipped until billing
        // has connected.
        super.onResume();
        setupSmsSection();
        fetchPurchaseAccount();
        queryOwnedPurchases();
    }

    public void fetchSmsLinkStatus() {
        ServerRequest request = new RequestBuilder(this, AppUtils.getApiBaseUrl()).build();

        // The callback ignores the link status it receives and always goes on to load the credit
        // balance.
        new SmsLinkChecker(request, new ConfirmCallback() {
            @Override
            public void onRetry(Object data) {
                onSmsLinkFetched(activity);
            }
        });
    }

    /**
     * Static forwarders to instance methods, used from the anonymous listeners and from
     * PurchaseGrantCallback.
     */
    public static void openSubscription(ProductAndServicesActivity activity) {
        activity.startSubscriptionActivity();
    }

    public static void retryBillingConnection(ProductAndServicesActivity activity) {
        activity.connectBillingClient();
    }

    public static void dismissProgressFromActivity(ProductAndServicesActivity activity) {
        activity.dismissProgress();
    }

    public static void refreshPurchaseAccount(ProductAndServicesActivity activity) {
        activity.fetchPurchaseAccount();
    }

    public static void retryPurchaseSetup(ProductAndServicesActivity activity, PurchaseTransaction transaction) {
        activity.setupAccount(transaction);
    }

    public static void onPurchaseAccountFetched(ProductAndServicesActivity activity) {
        activity.showAccountInfo();
    }

    public static void onSmsLinkFetched(ProductAndServicesActivity activity) {
        activity.setupSmsCredits();
    }

    public static void refreshOwnedPurchases(ProductAndServicesActivity activity) {
        activity.queryOwnedPurchases();
    }

    public static void showPurchaseError(ProductAndServicesActivity activity) {
        activity.showContactUsDialog();
    }

    public static BillingClientWrapper getBillingClient(ProductAndServicesActivity activity) {
        return activity.billingClient;
    }

    public static int getSmsCredit(ProductAndServicesActivity activity) {
        return activity.smsCredit;
    }

    /**
     * Returns the value it has just stored, so callers can use the assignment as an expression.
     */
    public static int setSmsCredit(ProductAndServicesActivity activity, int smsCredit) {
        activity.smsCredit = smsCredit;
        return smsCredit;
    }

    public static boolean isPurchaseAllowed(ProductAndServicesActivity activity) {
        return activity.checkPurchaseAllowed();
    }

    public static void showHelp(ProductAndServicesActivity activity, View view) {
        activity.showHelpSnackbar(view);
    }
}
