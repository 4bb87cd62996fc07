/*
 * Starts the app's background sync. On creation it launches several asynchronous jobs, each
 * finishing in its own callback: initial data and profile loading, push-token registration and,
 * for a signed-in user, a purchase-status refresh. The worker-thread handler then polls two shared
 * flags that those callbacks set. Only once both are true does it start the student, class list
 * and image sync services. The creation-time work runs once per service instance, while each
 * queued intent waits on the same flags.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alveto.omrevaluator.clients.UserProfileClients.models.UserDeviceDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import unnamed.ActionCallback;
import com.alveto.omrevaluator.students.services.SyncClassListService;
import com.alveto.omrevaluator.students.services.SyncStudentService;
import com.google.firebase.auth.GetTokenResult;
import unnamed.Constants;
import unnamed.InitialDataLoad;
import unnamed.OrgProfileFetchTask;
import unnamed.PurchaseSync;
import com.android.volley.RequestQueue;
import unnamed.RequestQueueBuilder;
import unnamed.ResultCallback;
import unnamed.UserDeviceRegistration;
import unnamed.UserProfileSync;
import unnamed.OmrEvaluatorUtils;

public class SyncSerivice extends IntentService {

    /**
     * Set only in the UserProfileSync callback, and polled by onHandleIntent on the worker thread.
     */
    public boolean initialLoadDone = false;
    /**
     * Set in the PurchaseSync callback whatever its outcome, so a failed sync still releases the
     * waiting handler.
     */
    public boolean purchaseSynced = false;
    /**
     * Holds the service itself so the nested anonymous callbacks, where this means the callback,
     * can pass a Context.
     */
    public final Context context = this;

    public SyncSerivice() {
        super("SyncSerivice");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on the main thread before any intent is handled; the three calls only start
        // asynchronous work and return at once.
        loadInitialData();
        fetchFcmToken();
        boolean isLoggedIn = FirebaseAuth.getInstance().getCurrentUser() != null;
        if (isLoggedIn) {
            syncPurchaseStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chains four asynchronous steps: get the cached token, fetch the organisation profile, force
     * a token refresh, then sync purchases.
     */
    public final void syncPurchaseStatus() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                new OrgProfileFetchTask(context, new ResultCallback() {
                    @Override
                    public void onResult(boolean isAppSucess, int responseCode, Object object) {

                        // true makes Firebase fetch a new ID token instead of reusing the cached
                        // one, so the purchase sync starts only after the profile fetch and with a
                        // fresh token.
                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                // Snapshot taken before the sync so the two reads can be compared:
                                // false before and true after sends the broadcast, while true
                                // before sends nothing even if the purchase is still active.
                                boolean hadActivePurchase = OmrEvaluatorUtils.hasActivePurchase(context);
                                new PurchaseSync(context, new ResultCallback() {
                                    @Override
                                    public void onResult(boolean isAppSuccess, int responseCode, Object object) {
                                        purchaseSynced = true;

                                        // Notify listeners when a purchase became active
                                        if(!hadActivePurchase && OmrEvaluatorUtils.hasActivePurchase(context)) {
                                            Intent intent = new Intent("UPDATE_PURCHASE");
                                            sendBroadcast(intent);
                                        }
                                    }
                                });
                            }
                        });

                    }
                });
            }
        });
    }

    public final void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is stored and no device registration happens.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get the FCM token
                        String fcmToken = task.getResult();
                        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        // commit writes synchronously, so the token is saved before registration
                        // starts.
                        settings.edit().putString("fcmId", fcmToken).commit();

                        registerUserDevice(fcmToken);
                    }
                });
    }

    /**
     * Reports the Firebase user id, ANDROID_ID, push token, app type and version code; the result
     * callback ignores the outcome, and any exception thrown while building the request is
     * swallowed.
     */
    public final void registerUserDevice(String fcmToken) {
        try {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            int versionCode = OmrEvaluatorUtils.getVersionCode();
            new UserDeviceRegistration(SyncSerivice.this,
                    new UserDeviceDto(FirebaseAuth.getInstance().getUid(),
                            androidId,
                            fcmToken,
                            Constants.APP_TYPE,
                            versionCode),
                    new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess, int networkCode, Object response) {
                        }
                    });
        } catch (Exception e) {
            // Nothing to handle
        }
    }

    public final void loadInitialData() {
        String androidId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
        // One queue is shared with UserProfileSync, which runs only after InitialDataLoad calls
        // back; initialLoadDone is set at the end of that chain.
        final RequestQueue requestQueue = new RequestQueueBuilder(getApplicationContext(), OmrEvaluatorUtils.getServerHost()).build();
        new InitialDataLoad(this, new ActionCallback() {
            @Override
            public void onAction(Object object) {
                new UserProfileSync(context, requestQueue, new ActionCallback() {
                    @Override
                    public void onAction(Object object) {
                        initialLoadDone = true;
                    }
                }, androidId);
            }
        }, androidId);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Wait for initial load and purchase sync
        while (!initialLoadDone || !purchaseSynced) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The downstream syncs start only after both flags are set.
        SyncStudentService.startSync(context, false);
        SyncClassListService.startSync(context, false);
        SyncImageService.startSync(context);
    }

}
