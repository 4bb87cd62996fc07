/*
 * Shared setup for tests of screens that talk to the backend. start starts and empties the
 * backend, then signs in by email link. await runs the main looper until a condition holds.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertTrue;

import com.alveto.stubs.backend.Backend;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helper: a signed-in user (email-link sign-in of the Auth stand-in), an empty backend, waiting for replies. */
public final class Online {
    private Online() {
    }

    public static void start(String email) throws Exception {
        Backend.start();
        Backend.reset();
        signIn(email);
    }

    public static void signIn(String email) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signing out first makes every call switch users, even if another test left someone
        // signed in.
        auth.signOut();
        auth.sendSignInLinkToEmail(email, ActionCodeSettings.newBuilder().setUrl("https://signin.example/finishSignUp").setHandleCodeInApp(true).build());
        // The sign-in link is read from a file written when the link was sent. The file is under
        // stubs.data.dir if that property is set, or else under an omr-stubs folder in the temp
        // directory.
        File mail = new File(System.getProperty("stubs.data.dir", System.getProperty("java.io.tmpdir") + "/omr-stubs"), "auth/outbox/" + email + ".txt");
        String link = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8).trim();
        auth.signInWithEmailLink(email, link);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (Volley answers on it), at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last drain and check lets a condition met during the final sleep still pass;
        // otherwise the assertion fails with the message timed out.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
