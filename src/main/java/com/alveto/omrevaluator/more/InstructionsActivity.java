/*
 * Help screen that renders HTML help text from a string resource in a WebView. A button starts a
 * WhatsApp chat, prefilled with the signed-in user's email when a user is signed in.
 */
package com.alveto.omrevaluator.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;

public class InstructionsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        WebView webView = (WebView)findViewById(R.id.webView);
        // The help text is passed as inline HTML data rather than as a URL, decoded as UTF-8, with
        // no base URL for relative links.
        webView.loadDataWithBaseURL(null,getString(R.string.help_content),"text/html", "utf-8", null);
        InstructionsActivity activity = this;
        findViewById(R.id.layout_helpWithWtahsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = "";

                // The user is read at click time. Without a signed-in user the chat opens with no
                // prefilled text.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                     email = "from: "+user.getEmail();
                }

                OmrEvaluatorUtils.shareViaWhatsApp(activity,"915550100123", email);


            }
        });
    }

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
}
