package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alveto.omrevaluator.R;

import unnamed.BaseActivity;

/**
 * Shown on the first start: a welcome page whose button marks the first run done and opens the
 * sign-in screen.
 */
public class OnBoardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);
        findViewById(R.id.button_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit().putBoolean("first_time_user", false).commit();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });
    }
}
