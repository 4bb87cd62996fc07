/*
 * Runs one server sync on the IntentService worker thread and holds that thread until the sync
 * reports back. startSync builds a request queue for the configured host and gives SyncRequest a
 * callback that sets the volatile finished flag. onHandleIntent clears the flag, starts the sync
 * and polls the flag every two seconds, so queued intents are handled one after another.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ActionCallback;
import unnamed.OmrEvaluatorUtils;
import com.android.volley.RequestQueue;
import unnamed.RequestQueueBuilder;
import unnamed.SyncRequest;

public class ScanSyncService extends IntentService {

    /**
     * This flag is volatile because the callback sets it on another thread while onHandleIntent
     * reads it in its loop.
     */
    private volatile boolean finished = false;

    public ScanSyncService() {
        super("ScanSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startSync(){
        RequestQueue requestQueue = new RequestQueueBuilder(
                getApplicationContext(),
                OmrEvaluatorUtils.getServerHost()
        ).build();
        new SyncRequest(requestQueue, new ActionCallback() {
            @Override
            public void onAction(Object object) {
                finished = true;
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        finished = false;
        startSync();
        // The wait keeps onHandleIntent from returning, so the service does not stop before
        // SyncRequest calls back.
        while (!finished){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
