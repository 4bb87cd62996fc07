/*
 * Lets a user choose how many SMS credits to buy, shows a price estimate, and on submit asks the
 * server for a purchase link that it opens in a browser. onCreate creates the handler before
 * initViews, because the key listener posts to it, and then wires the send button. A send click
 * runs the role check, then input validation, then submitPurchaseRequest. The price rule (25 paisa
 * per SMS, 22 above 9999) is repeated in formatPricePerSms and formatTotalAmount, and
 * updatePriceLabels feeds both from the input field. A successful request stores a link expiry
 * minute in shared preferences and closes the screen.
 */
package com.alveto.omrevaluator.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.serializable.ResponseModel.SMSBuyLink;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.ActionCallback;
import unnamed.DialogHelper;
import unnamed.RequestQueueBuilder;
import unnamed.BaseActivity;
import unnamed.SmsBuyLinkRequest;
import com.android.volley.RequestQueue;
import unnamed.OmrEvaluatorUtils;

public class BuySmsCreditActivity extends BaseActivity {

    /**
     * Holds the activity itself so anonymous listeners and callbacks can pass it wherever a
     * Context is needed.
     */
    public Context context = this;

    public EditText smsNumberInput;
    public TextView priceLabel;
    public TextView amountLabel;
    public Button sendRequestButton;
    public ProgressBar progressBar;
    public TextView smsCreditLabel;
    /**
     * Created in onCreate before initViews, because the key listener posts delayed label updates
     * to it.
     */
    public Handler handler;

    private void initViews( ) {
        smsNumberInput = findViewById(R.id.editText_number_sms);
        priceLabel = findViewById(R.id.textView_price_label);
        amountLabel = findViewById(R.id.textView_amount_label);
        smsNumberInput = findViewById(R.id.editText_number_sms);
        sendRequestButton = findViewById(R.id.button_sendRequest);
        progressBar = findViewById(R.id.progressBar_sendSmsRequest);

        smsCreditLabel = findViewById(R.id.textView_smsCredit);
        // Credit balance passed by the launching screen under "SMS_CREDIT"; it is 0 when that
        // extra is absent.
        int smsCredit = getIntent().getIntExtra("SMS_CREDIT", 0);
        smsCreditLabel.setText("" + smsCredit);

        // Each key event schedules a price update half a second later, so the field already holds
        // the new character when the update runs. Returning false lets the EditText still handle
        // the key. Quick typing queues several updates, and each one reads the field's text at the
        // moment it runs.
        smsNumberInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePriceLabels();
                    }
                }, 500);
                return false;
            }
        });

        // Manual refresh of the price labels.
        findViewById(R.id.imageButton_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePriceLabels();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_buy_sms);

        setSupportActionBar(toolbar);
        // The toolbar navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Purchases are blocked only when a profile exists and its role is not OWNER; with no stored
     * profile the check passes. The dialog explains the refusal, and callers must stop when false
     * is returned.
     */
    public final boolean isPurchaseAllowed() {
        OrgProfile orgProfile = OrgProfile.getInstance(context);
        if (orgProfile != null && orgProfile.getRole() != UserRole.OWNER) {
            DialogHelper.showDialog(context, null, R.string.not_permitted, R.string.msg_purchase_not_allowed,
                    R.string.close, 0, 0, 0);
            return false;
        }
        return true;
    }

    /**
     * The price per SMS is 22 paisa above 9999 messages and 25 otherwise, and 100 paisa make one
     * rupee. For 500 SMS: 500*25/100 = 125.0 INR; for 10000: 10000*22/100 = 2200.0 INR. The 1.0
     * factor turns the product into a double before the division, so fractions are kept, as in
     * 101*25/100 = 25.25.
     */
    public final String formatTotalAmount(int noOfSms) {
        int paisaPerSms = noOfSms > 9999 ? 22 : 25;
        double amountInRs = noOfSms * paisaPerSms * 1.0 / 100;
        return getString(R.string.total_amount) + " : " + amountInRs + " INR " ;
    }

    /**
     * Uses the same 9999 threshold as formatTotalAmount, so both labels change tier together:
     * 10000 gives 22 and 9999 gives 25.
     */
    public final String formatPricePerSms(int i) {
        StringBuffer sb = new StringBuffer();
        int paisaPerSms = (i > 9999) ? 22 : 25;
        sb.append(paisaPerSms).append(getString(R.string.msg_paisa_per_sms));
        return sb.toString();
    }


    public final void setupSendButton() {
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-owners stop here, before any input is read.
                if (!isPurchaseAllowed())
                    return;
                String numberOfSmsValue = smsNumberInput.getText().toString();
                if (numberOfSmsValue.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.msg_enter_no_of_sms, R.drawable.ic_error, R.drawable.toast_red);
                } else {
                    // parseInt throws NumberFormatException on non-digit text or on values above
                    // 2147483647; such input gets the same toast as empty input.
                    int numberOfSms;
                    try {
                        numberOfSms = Integer.parseInt(numberOfSmsValue);
                    } catch (NumberFormatException e) {
                        OmrEvaluatorUtils.showResToast(context, R.string.msg_enter_no_of_sms, R.drawable.ic_error, R.drawable.toast_red);
                        return;
                    }
                    // Orders below 100 SMS are refused with the same toast as empty input.
                    if (numberOfSms < 100) {
                        OmrEvaluatorUtils.showResToast(context, R.string.msg_enter_no_of_sms, R.drawable.ic_error, R.drawable.toast_red);
                        return;
                    }

                    // With no signed-in Firebase user the click does nothing further. Otherwise
                    // the button is disabled and the progress bar shown before the request, so a
                    // second tap cannot start a second request; the callback undoes both.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        try {
                            progressBar.setVisibility(View.VISIBLE);
                            sendRequestButton.setEnabled(false);
                            sendRequestButton.setTextColor(context.getResources().getColor(R.color.colorLightGrey));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int finalNumberOfSms = numberOfSms;
                        submitPurchaseRequest(finalNumberOfSms);
                    }

                }

            }
        });
    }

    public final void submitPurchaseRequest(int finalNumberOfSms) {
        // A new Volley queue is built for each request, pointed at the server host from
        // OmrEvaluatorUtils.
        RequestQueue requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build();


        SmsBuyLinkRequest smsBuyLinkRequest = new SmsBuyLinkRequest(context, requestQueue, finalNumberOfSms, new ActionCallback() {
            @Override
            public void onAction(Object smsBuyLink) {

                // A null result or any object that is not an SMSBuyLink counts as a failure.
                if(smsBuyLink==null || !( smsBuyLink instanceof SMSBuyLink))
                {
                    OmrEvaluatorUtils.showResToast(context, R.string.msg_request_failed, R.drawable.ic_error, R.drawable.toast_red);
                    // On failure the button label becomes retry; the button itself is re-enabled
                    // below so the user can try again.
                    sendRequestButton.setText(R.string.retry);
                }else {
                    SMSBuyLink sMSBuyLink = (SMSBuyLink) smsBuyLink;

                    // Stores the value from getCurrentMinutes plus 25 under "SMS_LINK_EXP" in
                    // "MyPref"; commit writes synchronously before the browser is opened.
                    int currentMinute = OmrEvaluatorUtils.getCurrentMinutes() + 25;
                    getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                            .edit().putInt("SMS_LINK_EXP", currentMinute).commit();
                    try {
                        // The short URL from the response is opened with ACTION_VIEW; if no app
                        // can handle it, a toast says so and the screen still closes.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sMSBuyLink.getShortUrl()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No application can handle this request."
                                + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    finish();
                }
                // Runs after both outcomes, hiding the progress bar and restoring the enabled
                // white button.
                progressBar.setVisibility(View.GONE);
                sendRequestButton.setEnabled(true);
                sendRequestButton.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
        });
    }

    /**
     * Text that does not parse (empty, non-digit or too large) leaves the count at 0, so the
     * labels show 25 paisa per SMS and a total of 0.0 INR.
     */
    public final void updatePriceLabels() {
        String numberOfSmsValue = smsNumberInput.getText().toString();
        int numberOfSms = 0;
        try {
            numberOfSms = Integer.parseInt(numberOfSmsValue);
        }catch (Exception e){

        }
        String pricePerSms = formatPricePerSms(numberOfSms);
        String amount = formatTotalAmount(numberOfSms);

        amountLabel.setText(amount);
        priceLabel.setText(pricePerSms);

    }

    /**
     * The order matters: the layout must be set before views are looked up, and the handler must
     * exist before initViews registers the key listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sms_credit);
        handler = new Handler();
        initViews();
        initToolbar();
        setupSendButton();
    }
}
