/*
 * Lets a user buy SMS credit: it shows the current credit, prices an entered SMS count, and
 * requests a purchase link from the server. Typing or tapping the update button recomputes the
 * per-SMS rate and the total. Pressing send checks the user's role and the count, disables the
 * button, and calls requestSmsLink. The callback either opens the returned link in a viewer and
 * closes the screen, or restores the button for a retry. The handler is created in onCreate before
 * bindViews, because bindViews's key listener posts to it.
 */
package com.alveto.omrevaluator.activities;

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

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.Clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.Clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.ResponseModel.SMSBuyLink;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.RequestBuilder;
import unnamed.ServerRequest;
import unnamed.SmsLinkRequest;

public class BuySmsCreditActivity extends AppCompatActivity {

    public EditText smsCountEditText;
    public TextView priceLabel;
    public TextView amountLabel;
    public Button sendRequestButton;
    public ProgressBar progressBar;
    /**
     * Alias of the activity, used inside anonymous listeners where this would name the listener
     * instead.
     */
    public Context context = this;
    public TextView smsCreditLabel;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sms_credit);

        handler = new Handler();

        bindViews();
        setupSendButton();
    }

    public final void setupSendButton() {
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The role check comes first, so a non-owner sees the dialog without any count
                // validation or toast.
                if(!checkPurchaseAllowed())
                    return;

                int smsNo = 0;

                String smsCountStr = smsCountEditText.getText().toString();
                // An empty or blank field and a count below 50 show the same toast; for example 49
                // stops here, while 50 proceeds.
                if (smsCountStr.trim().equals("")) {
                    AppUtils.showToast(context, R.string.toast_enter_no_of_sms, R.drawable.ic_error, R.drawable.toast_red);
                } else {
                    smsNo = Integer.parseInt(smsCountStr);
                    if(smsNo<50)
                        AppUtils.showToast(context, R.string.toast_enter_no_of_sms, R.drawable.ic_error, R.drawable.toast_red);
                    else {
                        // The request is sent only when this call returns non-null; otherwise the
                        // click does nothing visible.
                        if (FirebaseAuth.getInstance().f() != null) {
                            // The button is disabled while the request runs so repeated taps do
                            // not send duplicate requests; the callback re-enables it.
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                sendRequestButton.setEnabled(false);
                                sendRequestButton.setTextColor(context.getResources().getColor(R.color.colorLightGrey));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            requestSmsLink(smsNo);
                        }
                    }
                }
            }
        });
    }

    public final boolean checkPurchaseAllowed() {
        OrgProfile orgProfile = OrgProfile.getInstance(context);
        // A missing profile allows the purchase; only a loaded profile whose role is not OWNER is
        // refused, with a dialog and a false result.
        if (orgProfile != null && orgProfile.getRole() != UserRole.OWNER) {
            AppUtils.showAlertDialog(context, null, R.string.title_action_not_allowed, R.string.msg_purchase_not_allowed, R.string.btn_close, 0, false);
            return false;
        }
        return true;
    }

    public final void requestSmsLink(final int smsNo) {
        // Build the server request for the SMS purchase link
        ServerRequest request = new RequestBuilder(context, AppUtils.getAppKey()).build();
        new SmsLinkRequest(context, request, smsNo, new ConfirmCallback() {
            @Override
            public void onResponse(Object responseObject) {

                // The instanceof test already rejects null, so a null or any other response type
                // counts as failure.
                if(responseObject!=null && responseObject instanceof SMSBuyLink){
                    SMSBuyLink smsBuyLink = ((SMSBuyLink) responseObject);
                    // Stores the current date plus 25 under SMS_LINK_EXP in the MyPref
                    // preferences; if getCurrentDate returned 100, 125 is saved. commit writes
                    // synchronously before the link is opened.
                    int oneDayBeforeExpiry = AppUtils.getCurrentDate() + 25;
                    getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                            .putInt("SMS_LINK_EXP", oneDayBeforeExpiry)
                            .commit();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsBuyLink.getShortUrl()));
                        startActivity(intent);
                    }catch(ActivityNotFoundException exception){
                        Toast.makeText(context, "No application can handle this request."
                                + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                        exception.printStackTrace();
                    }

                    finish();
                }else{
                    AppUtils.showToast(context,R.string.msg_request_failed, R.drawable.ic_error, R.drawable.toast_red);
                    // On failure the screen stays open and the button is relabelled for another
                    // attempt.
                    sendRequestButton.setText(R.string.btn_retry);
                }
                // These steps run for success and failure alike, undoing the disabled state set in
                // the click handler.
                progressBar.setVisibility(View.INVISIBLE);
                sendRequestButton.setEnabled(true);
                sendRequestButton.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
        });
    }

    public final void bindViews() {
        smsCountEditText = (EditText) findViewById(R.id.editText_number_sms);
        priceLabel = (TextView) findViewById(R.id.textView_price_label);
        amountLabel = (TextView) findViewById(R.id.textView_amount_label);
        smsCountEditText = (EditText) findViewById(R.id.editText_number_sms);
        sendRequestButton = (Button) findViewById(R.id.button_sendRequest);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_sendSmsRequest);
        smsCreditLabel = (TextView) findViewById(R.id.textView_smsCredit);

        // Concatenating with an empty string yields text; passing the int directly would pick the
        // setText overload that takes a resource ID. The credit defaults to 0 when the SMS_CREDIT
        // extra is absent.
        smsCreditLabel.setText("" + getIntent().getIntExtra("SMS_CREDIT", 0));

        smsCountEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Each key event schedules its own update 500 ms later, after the EditText has
                // applied the key; returning false leaves the event for the EditText to handle.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePriceLabels();
                    }
                }, 500);
                return false;
            }
        });

        findViewById(R.id.imageButton_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePriceLabels();
            }
        });
    }

    public final void updatePriceLabels() {
        String smsCountStr = smsCountEditText.getText().toString();
        int smsNo = 0;
        // Text that does not parse leaves the count at 0, so the labels show the lowest-tier rate
        // and a zero total.
        try {
            smsNo = Integer.parseInt(smsCountStr);
        }catch(Exception e){}

        String priceStr = getPriceFormat(smsNo);
        String amountStr = getTotalFormat(smsNo);

        amountLabel.setText(amountStr);
        priceLabel.setText(priceStr);
    }

    /**
     * Picks a per-SMS rate from the count: above 9999 is 16, above 4999 is 17, above 499 is 20,
     * otherwise 23. The total is the rate times the count divided by 100, so 600 SMS gives
     * 20*600/100 = 120.0 INR. Multiplying by 1.0 forces floating division, so 7 SMS at 23 gives
     * 1.61 rather than 1.
     */
    public final String getTotalFormat(int no){
        int price= 20;
        if(no>9999)
            price =16;
        else if(no>4999)
            price =17;
        else if(no>499)
            price =20;
        else
            price =23;

        double totalAmountInRs = price*no*1.0/100;
        return  getString(R.string.total_amount) + " : " + totalAmountInRs + " INR ";
    }

    /**
     * Uses its own tiers: above 4999 is 15, above 499 is 17, otherwise 20, then appends the
     * per-SMS suffix; for 600 SMS the label begins with 17.
     */
    public final String getPriceFormat(int no) {
        int price= 20;
         if(no>4999)
             price =15;
        else if(no>499)
             price =17;
        else
             price =20;

        return price + getString(R.string.msg_paisa_per_sms);
    }
}
