/*
 * Background IntentService that refreshes the class list for users with an active purchase: an
 * intent with ACTION_SYNC_CLASS_LIST runs a token refresh, then the class-list download, then
 * broadcasts UPDATE_CLASS_LIST so screens can reload.
 */
package com.alveto.omrevaluator.students.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alveto.omrevaluator.students.clients.GetAllClassList;

import unnamed.OmrEvaluatorUtils;
import unnamed.TokenRefresher;

public class SyncClassListService extends IntentService {

    public Context context = this;

    public SyncClassListService() {
        super("SyncClassListService");
    }


    @Override
    public void onHandleIntent(Intent intent) {
        boolean hasActiveSubscription = OmrEvaluatorUtils.hasActivePurchase(this);
        // Null intents, other actions and users without an active purchase fall through with no
        // work done.
        if (intent != null && hasActiveSubscription) {
            final String action = intent.getAction();
            if (ACTION_SYNC_CLASS_LIST.equals(action)) {
                syncClassList();
            }
        }
    }

    public final void syncClassList() {
        // The download starts inside the refresher's callback whatever that callback reports, and
        // the broadcast with data_changed true is sent once the download reports back, whether it
        // succeeded or failed.
        new TokenRefresher(context, (success, code, data) -> {
            new GetAllClassList(context, (success1, code1, data1) -> {
                    Intent refreshIntent = new Intent(UPDATE_CLASS_LIST);
                    refreshIntent.putExtra("data_changed", true);
                    context.sendBroadcast(refreshIntent);
            });
        });
    }


    /**
     * Posts the sync action to this service; onHandleIntent does the rest on the service's worker
     * thread.
     */
    public static void startSync(Context context, boolean forceSync) {
        Intent intent = new Intent(context, SyncClassListService.class);
        intent.setAction(ACTION_SYNC_CLASS_LIST);
        context.startService(intent);
    }


    public static final String ACTION_SYNC_CLASS_LIST = "ACTION_SYNC_CLASS_LIST";
    public static final String UPDATE_CLASS_LIST = "UPDATE_CLASS_LIST";
}
