/*
 * Runs a contact form that validates an email address and a message body, then sends them with a
 * chosen topic through EmailQueryRequest. onCreate decides once whether the signed-in account's
 * email replaces the typed one. The submit listener checks the fields and passes the values to
 * sendQuery. sendQuery locks the submit button while a ConfirmCallback waits for the reply, and
 * unlocks it when the reply comes. A second clickable layout opens WhatsApp with the same sender
 * email and no validation.
 */
package com.alveto.omrevaluator.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.EmailData;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.EmailQueryRequest;
import unnamed.RequestBuilder;
import unnamed.ServerRequest;
import unnamed.UserInfo;

/**
 * Contact form that sends a query through EmailQueryRequest and also offers a WhatsApp shortcut.
 * When f() returns a UserInfo with an email address, the email fields are hidden and its address is used instead of
 * typed input.
 */
public class ContactUsActivity extends AppCompatActivity {

    /**
     * Lets the anonymous listeners and the callback below pass the activity as a Context without
     * writing ContactUsActivity.this.
     */
    public ContactUsActivity activity = this;
    public Button submitButton;
    public ProgressBar progressBar;

    @Override
    public boolean onSupportNavigateUp() {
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
        setContentView(R.layout.activity_contact_us);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_contactUs);
        setSupportActionBar(myToolbar);
        // Keeps the soft keyboard closed when the form first opens, so it only shows once the user
        // taps a field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView emailText = (TextView) findViewById(R.id.textView_contactEmail);
        EditText emailEditText = (EditText) findViewById(R.id.editText_contactEmail);
        EditText bodyEditText = (EditText) findViewById(R.id.editText_messageBody);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_contactUsTitle);
        submitButton = (Button) findViewById(R.id.button_submitForm);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_sendQuery);
        UserInfo userInfo = FirebaseAuth.getInstance().f();
        // Final so that both anonymous listeners can capture it; it is true only when there is a
        // UserInfo whose email is non-null and non-empty, and it never changes while the activity
        // lives.
        final boolean useAccountEmail = userInfo != null && !TextUtils.isEmpty(userInfo.getEmail());

        if (useAccountEmail) {
            emailText.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks form an else-if chain, so only the first failing field gets an error
                // and focus: email empty, then email malformed, then body empty.
                boolean cancel = false;
                View focusView = null;
                bodyEditText.setError(null);
                emailEditText.setError(null);

                String title = (String) spinner.getSelectedItem();
                String email;
                if (useAccountEmail) {
                    email = userInfo.getEmail();
                } else {
                    email = emailEditText.getText().toString();
                }

                // Check for a valid email address.
                if (TextUtils.isEmpty(email)) {
                    emailEditText.setError(getString(R.string.error_field_required));
                    focusView = emailEditText;
                    cancel = true;
                } else if (!isValidEmail(email)) {
                    emailEditText.setError(getString(R.string.toast_invalid_email));
                    focusView = emailEditText;
                    cancel = true;
                } else if (TextUtils.isEmpty(bodyEditText.getText().toString())) {
                    bodyEditText.setError(getString(R.string.error_field_required));
                    focusView = bodyEditText;
                    cancel = true;
                }

                // Every branch that sets cancel also sets focusView, so focusView is non-null
                // here.
                if (cancel) {
                    // There was an error; focus the form field with the error.
                    focusView.requestFocus();
                } else {
                    sendQuery(title, email, bodyEditText.getText().toString());
                }

            }
        });
        findViewById(R.id.layout_contactWithWhatsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same email source as submit, but nothing is checked, so the text may be
                // empty.
                String fromEmail;
                if (useAccountEmail) {
                    fromEmail = userInfo.getEmail();
                } else {
                    fromEmail = emailEditText.getText().toString();
                }

                AppUtils.sendWhatsAppMessage(activity, "910000000000", "from :" + fromEmail);
            }
        });
    }

    /**
     * Only a loose check: more than five characters and any '@' anywhere, so "xx@@@@" counts as
     * valid.
     */
    public final boolean isValidEmail(String email) {
        return email.length() > 5 && email.contains("@");
    }

    public final void sendQuery(String title, String email, String body) {
        // The button is disabled and greyed until the callback fires, so repeated taps cannot
        // queue more than one query.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.colorLightGrey));
        ServerRequest serverRequest = new RequestBuilder(activity, AppUtils.getAuthToken()).build();
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Falls back to an empty string when no country was ever stored under "user_country" in
        // "MyPref".
        String country = sharedPreferences.getString("user_country", "");
        new EmailQueryRequest(new EmailData(email, title, body, country), serverRequest, new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                // A null result counts as failure. In both cases the progress bar is hidden and
                // the button restored, so the user can send again.
                if (object != null) {
                    AppUtils.showToast(activity, R.string.msg_query_sent, R.drawable.ic_tick_white, R.drawable.toast_blue);
                } else {
                    AppUtils.showToast(activity, R.string.msg_query_error, R.drawable.ic_error, R.drawable.toast_red);
                }
                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                submitButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
    }
}
