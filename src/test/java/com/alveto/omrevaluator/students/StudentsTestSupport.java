package com.alveto.omrevaluator.students;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.stubs.backend.Backend;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.OmrEvaluatorUtils;

/** Shared steps of the students tests: waiting on the main looper, signing in, a paid state. */
final class StudentsTestSupport {

    /** A plain host for u.ClassListFragment (the home screen joins it with the core issue). */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.alveto.omrevaluator.R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.content + 1);
            setContentView(root);
            getSupportFragmentManager().beginTransaction().replace(root.getId(), new unnamed.ClassListFragment()).commitNow();
        }
    }

    /** Idles the main looper until the condition holds (background tasks and HTTP calls), at most 15 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Signs the email in through the Auth stand-in's email link. */
    static void signIn(String email) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        ActionCodeSettings settings = ActionCodeSettings.newBuilder().setUrl("https://signin.example/finishSignUp")
                .setHandleCodeInApp(true).build();
        auth.sendSignInLinkToEmail(email, settings);
        File mail = new File(System.getProperty("stubs.data.dir"), "auth/outbox/" + email + ".txt");
        String link = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8).trim();
        if (!auth.signInWithEmailLink(email, link).isSuccessful()) throw new AssertionError("sign-in failed");
    }

    /** Starts the backend stand-in; another JVM may hold its ports for a while (parallel runs). */
    static void startBackend() throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                Backend.start();
                Backend.reset();
                return;
            } catch (IllegalStateException e) {
                if (i > 120) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Puts the app in the state an active cloud-storage purchase leaves (tests only). */
    static void setPaid(Context context) throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        PurchaseAccount account = new PurchaseAccount("test", uid, OmrEvaluatorUtils.getCurrentMinutes() + 60 * 24, 1, "PROFESSIONAL");
        context.getSharedPreferences("MyPref", 0).edit()
                .putString(Constants.PURCHASED_ACCOUNT, CryptoUtil.encryptString(new Gson().toJson(account), uid)).commit();
    }
}
