/*
 * Contact form that sends a titled query to the server as an email, plus a button that opens a
 * WhatsApp chat. onCreate wires the views, and the submit listener checks the email and message
 * fields. sendContactQuery then enforces a minimum message length, shows a progress dialog and
 * posts an EmailRequest through Volley. When a Firebase user is signed in, the account email
 * replaces the hidden email field, both in the form and in the chat text.
 */
package com.alveto.omrevaluator.more;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.serializable.EmailData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import unnamed.ActionCallback;
import unnamed.DialogHelper;
import unnamed.RequestQueueBuilder;
import unnamed.EmailRequest;
import unnamed.BaseActivity;
import com.android.volley.RequestQueue;
import unnamed.OmrEvaluatorUtils;

public class ContactUsActivity extends BaseActivity {

    /**
     * Holds the activity so inner listeners can show dialogs on it and call finish on it.
     */
    public ContactUsActivity context = this;
    public Button submitButton;


    private boolean isEmailValid(String email) {
        return email.length() > 5 && email.contains("@");
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void sendContactQuery(String title, String email, String message) {

        // Messages under 20 characters are rejected here, after the submit listener's empty check.
        // A short message that is not empty therefore gets a long toast rather than a field error.
        if(message.length()<20)
        {
            OmrEvaluatorUtils.showResToastWithDuration(context, R.string.query_message_too_small, R.drawable.ic_error, R.drawable.toast_red,Toast.LENGTH_LONG);
            return;
        }

        // The button stays disabled for the whole request and is re-enabled in the callback
        // whatever the result, which prevents duplicate sends.
        submitButton.setEnabled(false);

        RequestQueue requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build();

        // The country code is read from "MyPref" and sent with the query.
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        String countryCode = preferences.getString("user_country_code", "");
        ProgressDialog p = new ProgressDialog(context);
        p.setMessage(getString(R.string.msg_sending_email));
        p.show();
        EmailData emailData = new EmailData(email,title,message,countryCode);
        EmailRequest emailRequest = new EmailRequest(emailData,requestQueue, new ActionCallback() {
            @Override
            public void onAction(Object object) {
                // The progress dialog is dismissed first in every case; any non-null result counts
                // as success.
                p.dismiss();
                if(object!=null) {
                    ActionCallback actionCallbackOk = new ActionCallback() {
                        @Override
                        public void onAction(Object object) {
                            // Closing the confirmation dialog also closes the contact screen.
                            context.finish();
                        }
                    };

                    DialogHelper.showDialog(context, actionCallbackOk, R.string.query_sent, R.string.msg_query_sent, R.string.close, 0, 0, 0);
                }
                else {
                    OmrEvaluatorUtils.showResToast(context, R.string.query_send_fail, R.drawable.ic_error, R.drawable.toast_red);
                }

                submitButton.setEnabled(true);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView contactEmailLabel = findViewById(R.id.textView_contactEmail);
        EditText emailTextView = findViewById(R.id.editText_contactEmail);
        EditText textViewMessageBody = findViewById(R.id.editText_messageBody);
        Spinner spinnerContactUsTitle = findViewById(R.id.spinner_contactUsTitle);
        String[] contactUsTitle = getResources().getStringArray(R.array.array_contact_us_title);
        ArrayAdapter<String> adapterContactUsTitle = new ArrayAdapter<String>(context, R.layout.spinner_item, contactUsTitle);
        spinnerContactUsTitle.setAdapter(adapterContactUsTitle);

        submitButton = findViewById(R.id.button_submitForm);

        // Read once at creation; both click listeners below use this same user.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Signed-in users are not asked for an email, because their account email is used instead.
        if (user != null) {
            contactEmailLabel.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset errors.
                textViewMessageBody.setError(null);
                emailTextView.setError(null);

                // Store values at the time of the submit attempt.
                String title = (String) spinnerContactUsTitle.getSelectedItem();


                String email;
                if(user !=null)
                    email = user.getEmail();
                else
                    email = emailTextView.getText().toString();

                String messageBody = textViewMessageBody.getText().toString();


                // The checks run in order (email empty, email format, message empty), and only the
                // first failure is flagged and focused.
                boolean cancel = false;
                View focusView = null;


                // Check for a valid email address.
                if (TextUtils.isEmpty(email)) {
                    emailTextView.setError(getString(R.string.field_required));
                    focusView = emailTextView;
                    cancel = true;
                } else if (!isEmailValid(email)) {
                    emailTextView.setError(getString(R.string.enter_valid_email_id));
                    focusView = emailTextView;
                    cancel = true;
                } else if (TextUtils.isEmpty(textViewMessageBody.getText().toString())) {
                    textViewMessageBody.setError(getString(R.string.field_required));
                    focusView = textViewMessageBody;
                    cancel = true;
                } else {
                    cancel = false;
                }

                if (cancel) {
                    // There was an error; don't submit and focus the
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Reached only when all three checks pass; the length rule is applied inside
                    // sendContactQuery.
                    sendContactQuery(title, email, messageBody);

                }

            }

        });

        findViewById(R.id.layout_contactWithWhatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email;
                if(user !=null)
                    email = user.getEmail();
                else
                    email = emailTextView.getText().toString();

                // Sends the user's email as the opening text of the chat to a fixed number.
                OmrEvaluatorUtils.shareViaWhatsApp(context,"915550100123","from :" + email);


            }
        });
    }

}
