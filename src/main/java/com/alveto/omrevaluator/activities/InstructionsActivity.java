/*
 * Shows help content from a string resource as HTML in a WebView under its own toolbar. It also
 * offers a row that opens a WhatsApp chat, prefilled with the signed-in user's email when there is
 * one.
 */
package com.alveto.omrevaluator.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.google.firebase.auth.FirebaseAuth;

import unnamed.AppUtils;
import unnamed.UserInfo;

public class InstructionsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_instruction);
        o(toolbar);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The page comes only from the help_content string, read as UTF-8 HTML with a null base
        // URL.
        webView.loadDataWithBaseURL(null,getString(R.string.help_content), "text/html", "utf-8", null);

        InstructionsActivity activity = this;
        findViewById(R.id.layout_helpWithWtahsApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo currentUser = FirebaseAuth.getInstance().f();

                // Stays empty for a signed-out user, so no sender line is sent. When signed in it
                // becomes "from: " followed by the account email.
                String userInfo = "";
                if(currentUser!=null){
                    userInfo = "from: "+currentUser.getEmail();
                }
                // open help chat
                AppUtils.openWhatsApp(activity,"910000000000",userInfo);
            }
        });
    }

    @Override
    public boolean m() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
