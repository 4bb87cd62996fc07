/*
 * A screen with two rows that open the privacy policy and terms and conditions screens, each in
 * its own activity. The toolbar's up arrow closes this screen.
 */
package com.alveto.omrevaluator.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;

import unnamed.BaseActivity;

public class TermsAndPrivacyPolicyActivity extends BaseActivity {

    public Context context = this;
    public LinearLayout privacyPolicyLayout;
    public LinearLayout termsLayout;

    /**
     * Finishing this activity returns to whatever screen opened it, and returning true marks up
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void setupPrivacyPolicyClick() {
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }
    public final void setupTermsClick() {
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The two layouts must be looked up before the setup methods run, because those methods attach
     * listeners to these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.layout_privacyPolicy);
        termsLayout = (LinearLayout) findViewById(R.id.layout_tandc);
        setupPrivacyPolicyClick();
        setupTermsClick();
    }

}
