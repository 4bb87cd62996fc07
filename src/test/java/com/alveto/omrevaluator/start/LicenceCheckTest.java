/*
 * Starts the licence server stub, creates a ConnectionChecker whose callback stores its answer,
 * and pumps the main looper until an answer arrives or 10 seconds pass. The test then requires the
 * answer to be Boolean.FALSE and the "MyPref" preferences to hold no key starting with the date or
 * sync prefixes.
 */
package com.alveto.omrevaluator.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alveto.stubs.licence.LicenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.ConnectionChecker;
import unnamed.Constants;

/**
 * The start screen's licence check against the licence server stand-in, which refuses: the
 * checker reports the refusal and leaves no licence value behind.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test
    public void refusedCheckReportsFalseAndStoresNothing() throws Exception {
        LicenceServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Object> answer = new AtomicReference<>();
        // Constructing the checker is enough to start the check; the instance is not kept.
        new ConnectionChecker(context, answer::set, "device-1");
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper runs work posted to it. If no answer arrives in time, the value
        // stays null and the assertion below fails.
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Boolean.FALSE, answer.get());
        // Mode 0 is Context.MODE_PRIVATE.
        assertTrue(context.getSharedPreferences("MyPref", 0).getAll().keySet().stream()
                .noneMatch(key -> key.startsWith(Constants.DATE_KEY_PREFIX) || key.startsWith(Constants.SYNC_VALUES)));
    }
}
