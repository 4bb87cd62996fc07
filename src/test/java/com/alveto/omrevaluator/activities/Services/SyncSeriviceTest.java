/*
 * Robolectric test of the startup sync service. It seeds a signed-in account, a saved scan count,
 * a lower-case country code and an Android ID, then creates the service. It waits for the
 * service's initialLoadDone and purchaseSynced flags, and then runs onHandleIntent directly. The
 * test checks that the returned organisation profile and user data were stored, that no purchase
 * is active, and that three follow-up services were started in a fixed order.
 */
package com.alveto.omrevaluator.activities.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.more.Online;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.OmrEvaluatorUtils;

@RunWith(RobolectricTestRunner.class)
public class SyncSeriviceTest {

    @Test
    public void startUpSyncStoresTheProfilesAndStartsTheOtherSyncs() throws Exception {
        Online.start("sync@school.example");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the values are in place before the service reads them.
        prefs.edit().putInt("count_saveScan", 12).putString("user_country_code", "in").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1e77d04b3c");

        SyncSerivice service = Robolectric.buildService(SyncSerivice.class).create().get();
        // onHandleIntent runs only after both flags are set, because the assertions below depend
        // on the initial load and the purchase sync.
        Online.await(() -> service.initialLoadDone && service.purchaseSynced);
        service.onHandleIntent(null);

        OrgProfile profile = OrgProfile.getInstance(app);
        assertEquals(UserRole.OWNER, profile.getRole());
        assertEquals("sync@school.example", profile.getTeacherList().get(0).getEmailId());
        // the user data the backend returns (sent with the country upper-cased) is stored back
        assertEquals(12, prefs.getInt("count_saveScan", 0));
        assertEquals("IN", prefs.getString("user_country_code", null));
        assertNotNull(prefs.getString("fcmId", null));
        assertEquals(false, OmrEvaluatorUtils.hasActivePurchase(app));

        // Each getNextStartedService call takes the oldest start that has not been read yet. The
        // three lines therefore assert the order in which the services were started.
        assertEquals("com.alveto.omrevaluator.students.services.SyncStudentService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.alveto.omrevaluator.students.services.SyncClassListService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.alveto.omrevaluator.activities.Services.SyncImageService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Signing out stops this test's user from carrying over into later tests.
        FirebaseAuth.getInstance().signOut();
    }
}
