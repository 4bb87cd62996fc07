/*
 * Shows a fixed text resource describing the plans under a toolbar. Going up only finishes the
 * activity.
 */
package com.alveto.omrevaluator.more;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;

import unnamed.BaseActivity;

/**
 * What each plan (professional, enterprise, custom) offers; opened by the learn-more buttons of
 * ProductAndServicesActivity.
 */
public class SubscriptionDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which finds nothing until views exist.
        setContentView(R.layout.activity_subscription_detail);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.textView_subscription_detail)).setText(R.string.subscription_detail);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
