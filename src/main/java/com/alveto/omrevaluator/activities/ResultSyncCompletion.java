/*
 * Completion step of a result sync: passes the owning callback's activity and refresh flag to
 * ResultActivity.onSyncFinished.
 */
package com.alveto.omrevaluator.activities;

public class ResultSyncCompletion implements Runnable {
    public final TemplateSyncCallback owner;

    public ResultSyncCompletion(TemplateSyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ResultActivity.onSyncFinished(owner.activity, owner.refresh);
    }
}
