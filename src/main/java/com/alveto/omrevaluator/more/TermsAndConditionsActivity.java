/*
 * Shows an HTML string resource in a WebView under a toolbar. Going up only finishes the activity,
 * which returns to the screen that opened it.
 */
package com.alveto.omrevaluator.more;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;

import unnamed.BaseActivity;

/**
 * Shows the app's terms and conditions (HTML from a string resource); opened from TermsAndPrivacyPolicyActivity.
 */
public class TermsAndConditionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first, because the toolbar and WebView lookups below need the
        // inflated layout.
        setContentView(R.layout.activity_terms_and_conditions);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null, getString(R.string.terms_content), "text/html", "utf-8", null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
