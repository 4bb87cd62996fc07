package com.alveto.omrevaluator.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alveto.omrevaluator.activities.Services.ScanSyncService;
import com.alveto.stubs.backend.Backend;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.OmrEvaluatorUtils;
import unnamed.RequestQueueBuilder;
import unnamed.ScanCounter;
import unnamed.SyncRequest;

@RunWith(RobolectricTestRunner.class)
public class ScanSyncServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test gets a fresh backend and no signed-in user; the second test depends on that
        // sign-out.
        Backend.start();
        Backend.reset();
        FirebaseAuth.getInstance().signOut();
    }

    static void signIn(String email) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendSignInLinkToEmail(email, ActionCodeSettings.newBuilder().setUrl("https://signin.example/finishSignUp").setHandleCodeInApp(true).build());
        // Idling after each Auth call runs any callbacks it posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        File link = new File(System.getProperty("stubs.data.dir"), "auth/outbox/" + email + ".txt");
        // The first line of the outbox file holds the sign-in link, with surrounding whitespace
        // trimmed.
        auth.signInWithEmailLink(email, Files.readAllLines(link.toPath()).get(0).trim());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (Volley and Task callbacks land there) until done, at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 s in all. It returns quietly if done
        // never holds, so callers assert the condition afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void scanCountsReachTheServer() throws Exception {
        signIn("scanner4@example.com");
        // The service reads these static counters; the total of 19 is checked on the server below.
        ScanCounter.totalScan = 19;
        ScanCounter.monthScan = 9;
        ScanCounter.currentMonth = "12-2026";
        // the checked-sheet screen starts the service; its worker waits until the request is done
        ScanSyncService service = Robolectric.buildService(ScanSyncService.class, new Intent(context, ScanSyncService.class)).create().get();
        // onStartCommand is called by hand after create; the test then waits until the service
        // calls stopSelf.
        service.onStartCommand(new Intent(context, ScanSyncService.class), 0, 1);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());

        Object[] reply = new Object[1];
        // Given only a queue and a callback, SyncRequest hands back the stored record as a JSON
        // string, parsed below.
        new SyncRequest(new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build(), r -> reply[0] = r);
        waitFor(() -> reply[0] != null);
        JsonObject stored = JsonParser.parseString((String) reply[0]).getAsJsonObject();
        // The stored record carries the signed-in user's uid as its userId.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), stored.get("userId").getAsString());
        assertEquals(19, stored.get("totalScan").getAsInt());
        assertEquals("12-2026", stored.get("month").getAsString());
    }

    @Test
    public void withoutUserTheRequestEndsAtOnce() {
        // The reply starts non-null, so a callback that never ran would fail the assertion. Null
        // proves the callback ran before the constructor returned.
        Object[] reply = {"not called"};
        new SyncRequest(new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build(), r -> reply[0] = r);
        assertNull(reply[0]);
    }
}
