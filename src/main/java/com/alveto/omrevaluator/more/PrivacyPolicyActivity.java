/*
 * Shows an HTML string resource in a WebView under a toolbar. The content loads with no base URL,
 * so it can only use what the HTML itself contains.
 */
package com.alveto.omrevaluator.more;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;

import unnamed.BaseActivity;

/**
 * Shows the app's privacy policy (HTML from a string resource); opened from TermsAndPrivacyPolicyActivity.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null, getString(R.string.privacy_policy_content), "text/html", "utf-8", null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up only finishes this activity, which returns to the screen below it on the back
        // stack.
        finish();
        return true;
    }
}
