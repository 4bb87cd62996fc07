/*
 * Offers two sign-in routes. Google sign-in starts with request code 1, comes back in
 * onActivityResult, and is turned into a Firebase credential in signInWithGoogleAccount, which on
 * success calls showDialogAndGoHome. The email route validates the address, saves it under "uId"
 * in "MyPref" and asks Firebase to mail a link, which LinkVerification completes later. While a
 * request is pending, controls are disabled and the progress view is shown. The completion
 * handlers turn them back.
 */
package com.alveto.omrevaluator.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alveto.omrevaluator.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;
import unnamed.ProfileDialog;

public class LoginActivity extends BaseActivity {

    private FirebaseAuth auth;
    private TextInputLayout emailInputLayout;
    private EditText emailField;
    private LinearLayout signInLayout;
    private Button getEmailLinkButton;
    /**
     * Holds the activity so the anonymous listeners, where this means the listener, can pass the
     * activity to OmrEvaluatorUtils.
     */
    private LoginActivity activity = this;
    private View progressView;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        auth = FirebaseAuth.getInstance();

        emailInputLayout = findViewById(R.id.textField_email_id);
        emailField = emailInputLayout.getEditText();
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Prefills the address last used for a link request. On first use the default is an empty
        // string.
        emailField.setText(preferences.getString("uId", ""));
        signInLayout = findViewById(R.id.layout_signin);

        getEmailLinkButton = findViewById(R.id.button_get_email_link);
        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGoogleSignIn();
            }
        });
        getEmailLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSendLink();
            }
        });
        findViewById(R.id.button_student_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OmrEvaluatorUtils.openStudentAppStore(activity);
            }
        });
        progressView = findViewById(R.id.login_progress);
        // This must follow the assignment of progressView, because setProgressVisible dereferences
        // it.
        setProgressVisible(false);
    }

    private void validateAndSendLink() {
        // Clears any error left from an earlier attempt before the field is checked again.
        emailField.setError(null);
        boolean filledData = true;
        View focusView = null;

        String email = emailField.getText().toString();

        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.field_required));
            focusView = emailField;
            filledData = false;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.enter_valid_email_id));
            focusView = emailField;
            filledData = false;
        }

        // focusView is set in every branch that clears filledData, so requestFocus never runs on
        // null.
        if (!filledData) {
            focusView.requestFocus();
        } else {
            // The three controls stay disabled until sendSignInLink's completion handler turns
            // them back on, so a second request cannot start while one is pending.
            setProgressVisible(true);
            emailField.setEnabled(false);
            getEmailLinkButton.setEnabled(false);
            signInLayout.setEnabled(false);
            // commit writes synchronously, so the address is stored before the link is requested
            // and LinkVerification can read it when the link is opened.
            preferences.edit().putString("uId", email).commit();
            sendSignInLink(email);
        }

    }

    private void signInWithGoogleAccount(GoogleSignInAccount account) {
        setProgressVisible(true);
        getEmailLinkButton.setEnabled(false);

        // The ID token exists because launchGoogleSignIn called requestIdToken. The access token
        // is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // The listener is scoped to this activity, so the Tasks API removes it when the activity
        // stops. Whatever the result, the handler re-enables the link button and hides progress.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    // A successful task with no current user shows no toast, but the UI is still
                    // reset below.
                    if (auth.getCurrentUser() != null) {
                        OmrEvaluatorUtils.showResToast(activity, R.string.signin_successfull, R.drawable.ic_tick_white, R.drawable.toast_blue);
                        showDialogAndGoHome();
                    }
                } else {
                    OmrEvaluatorUtils.showResToast(activity, R.string.sign_in_failed, R.drawable.ic_error, R.drawable.toast_red);
                }
                getEmailLinkButton.setEnabled(true);
                setProgressVisible(false);
            }
        });
    }

    private void showDialogAndGoHome() {
        // The login change is handled before the dialog appears, so it has already run when the
        // ProfileDialog callback opens the home screen.
        OmrEvaluatorUtils.handleLoginChange(getApplicationContext());
        ProfileDialog profileDialog = new ProfileDialog(this, false, new ActionCallback() {
            @Override
            public void onAction(Object object) {
                Intent intent = new Intent(getApplicationContext(), HomeBottomNavActivity.class);
                startActivity(intent);
                finish();
            }
        });
        profileDialog.show();
    }

    private boolean isValidEmail(String email) {
        return email.length() > 1;
    }


    private void sendSignInLink(String email) {
        // handleCodeInApp(true) makes Firebase send a link the app opens itself.
        // setAndroidPackageName asks for installation if the app is missing, with minimum version
        // "0", and the URL is the link's continue address.
        ActionCodeSettings actionCodeSettings =
                ActionCodeSettings.newBuilder()
                        .setUrl("https://signin.example/finishSignUp")
                        .setHandleCodeInApp(true)
                        .setIOSBundleId("com.alveto.omrevaluator")
                        .setAndroidPackageName(
                                "com.alveto.omrevaluator",
                                true,
                                "0")
                        .build();

        // On success or failure it shows a message dialog, then re-enables the three controls
        // disabled in validateAndSendLink and hides progress.
        auth.sendSignInLinkToEmail(email, actionCodeSettings).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    showMessageDialog(R.string.msg_login_link_sent);
                } else {
                    showMessageDialog(R.string.link_send_failed);
                }
                emailField.setEnabled(true);
                signInLayout.setEnabled(true);
                getEmailLinkButton.setEnabled(true);
                setProgressVisible(false);
            }
        });
    }

    private void showMessageDialog(int resId) {
        // Setup the alert builder
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.Material_Alert_Dialog_1);
        // setCancelable(false) means only the OK button closes this dialog.
        builder.setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        // Show the alert dialog
        builder.show();
    }

    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the progress view's layout space, so the surrounding views do not shift
        // when it toggles.
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void launchGoogleSignIn() {
        // The web client id is requested for the ID token that signInWithGoogleAccount needs.
        // requestEmail adds the address to the returned account.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(signInIntent, 1);
        setProgressVisible(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Progress is hidden for every result. signInWithGoogleAccount shows it again while
        // Firebase works.
        setProgressVisible(false);
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. Then a stack
                // trace is printed and, unless cancelled, a failure message is shown.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInWithGoogleAccount(account);
            } catch (ApiException e) {
                e.printStackTrace();
                // A user cancel stays silent. Any other status code shows the sign_in_failed
                // toast.
                if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.sign_in_failed, R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        }
    }
}
