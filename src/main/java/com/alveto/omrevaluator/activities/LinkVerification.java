/*
 * Completes email-link sign-in when the app is opened from a link. It checks that the intent's
 * data is a Firebase sign-in link, pairs it with the email LoginActivity stored under "uId" in
 * "MyPref", and signs in. On success it shows a ProfileDialog whose callback moves on to
 * HomeBottomNavActivity.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alveto.omrevaluator.R;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;
import unnamed.ProfileDialog;

public class LinkVerification extends BaseActivity {
    private static String TAG = "tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_verfication);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        String emailLink = getIntent().getData().toString();

        if (auth.isSignInWithEmailLink(emailLink)) {
            // Email saved when the sign-in link was requested
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            String email = preferences.getString("uId", "");
            // An empty value means no email was stored on this device, so the link cannot be
            // paired and the screen closes with a message.
            if (email.isEmpty()) {
                Toast.makeText(this, R.string.sign_in_link_other_device, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Both the stored email and the full link string are passed. The result arrives
            // asynchronously, so this screen stays open until the listener runs.
            auth.signInWithEmailLink(email, emailLink).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    showCompletionDialog();
                } else {
                    // A failure is logged, the user is told, and this screen closes.
                    Log.e(TAG, "Error signing in with email link", task.getException());
                    Toast.makeText(this, R.string.sign_in_link_invalid, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    private void showCompletionDialog() {
        ProfileDialog profileDialog = new ProfileDialog(this, false, new ActionCallback() {
            @Override
            public void onAction(Object object) {
                // LoginActivity calls handleLoginChange before it shows the dialog, but here it
                // runs only inside the callback, just before HomeBottomNavActivity starts and this
                // screen finishes.
                OmrEvaluatorUtils.handleLoginChange(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), HomeBottomNavActivity.class);
                startActivity(intent);
                finish();
            }
        });
        profileDialog.show();
    }
}
