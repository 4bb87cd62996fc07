package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.OmrEvaluatorUtils;

/** Shared steps of the attendance tests: sign-in through the Auth stand-in, paid state, waiting. */
final class AttendanceTestSupport {
    private AttendanceTestSupport() {
    }

    /**
     * A plain activity that hosts a fragment, as the home screen will. No window action bar: the
     * list's action mode is then a standalone one, whose finish() may be called again from
     * onDestroyActionMode (SessionMultiChoiceListener does).
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(android.R.id.custom);
            setContentView(frame);
        }
    }

    /**
     * Starts WorkManager as at the start of a new app process: androidx.startup's provider from the
     * manifest (Robolectric does not create providers by itself). The library singletons that the
     * previous test's "process" left in this class loader are dropped first.
     */
    static void startWorkManager() throws Exception {
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field initializer = AppInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        initializer.set(null, null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.alveto.omrevaluator.androidx-startup");
    }

    /** Signs the email in with the email link the Auth stand-in writes to its outbox. */
    static void signIn(String email) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.sendSignInLinkToEmail(email, ActionCodeSettings.newBuilder()
                .setUrl("https://signin.example/finishSignUp").setHandleCodeInApp(true).build());
        ShadowLooper.idleMainLooper();
        File outbox = new File(System.getProperty("stubs.data.dir"), "auth/outbox/" + email.toLowerCase() + ".txt");
        String link = new String(Files.readAllBytes(outbox.toPath())).trim();
        auth.signInWithEmailLink(email, link);
        ShadowLooper.idleMainLooper();
        assertTrue(auth.getCurrentUser() != null);
    }

    /** Test-only: stores the purchase account the app's own purchase check reads. */
    static void setPaid(Context context) throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        PurchaseAccount account = new PurchaseAccount("p1", uid, OmrEvaluatorUtils.getCurrentMinutes() + 60 * 24 * 30, 5, "PREMIUM");
        context.getSharedPreferences("MyPref", 0).edit()
                .putString(Constants.PURCHASED_ACCOUNT, CryptoUtil.encryptString(new Gson().toJson(account), uid)).commit();
    }

    /** Runs the main looper (Volley, Task and WorkManager callbacks) until the condition holds, at most 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
