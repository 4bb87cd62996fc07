/*
 * Acts on the item passed to onAction. "UPGRADE" opens ProductAndServicesActivity, and
 * "WATCH_VIDEO" shows a reward ad whose grant and load-failure listeners both read this callback's
 * activity and forceUpload flag.
 */
package com.alveto.omrevaluator.exams;

import android.content.Intent;

import com.alveto.omrevaluator.more.ProductAndServicesActivity;

import unnamed.ActionCallback;
import unnamed.RewardAdHelper;

public class UploadActionCallback implements ActionCallback {
    public final ExamDetailActivity activity;
    public final boolean forceUpload;


    public UploadActionCallback(ExamDetailActivity parent, boolean forceUpload) {
        activity = parent;
        this.forceUpload = forceUpload;
    }

    @Override
    public void onAction(Object selectedItem) {
        // Null or any other value does nothing. Both checks compare with String.equals.
        if(selectedItem != null && selectedItem.equals("UPGRADE")){
            Intent intent = new Intent(activity, ProductAndServicesActivity.class);
            activity.startActivity(intent);
        }
        if(selectedItem != null && selectedItem.equals("WATCH_VIDEO")){
            RewardAdHelper.showRewardAd(activity, new RewardGrantedListener(this), new AdLoadFailureListener(this));
        }
    }

}
