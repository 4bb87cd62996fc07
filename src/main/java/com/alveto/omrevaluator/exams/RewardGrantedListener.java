/*
 * Runs when the user earns the reward from the ad shown by UploadActionCallback. It records the ad
 * as watched, starts ExcelDownloader for the activity's exam with the callback's forceUpload flag,
 * logs an analytics event and shows a confirmation toast.
 */
package com.alveto.omrevaluator.exams;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.util.DataModels.AdsCount;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.OmrEvaluatorUtils;
import unnamed.ExcelDownloader;

public class RewardGrantedListener implements OnUserEarnedRewardListener {

    public final UploadActionCallback callback;

    public RewardGrantedListener(UploadActionCallback parent) {
        this.callback = parent;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Pairs with AdLoadFailureListener, which records a skipped ad instead when loading has
        // failed more than once.
        AdsCount.incrementWatched(callback.activity);
        // Handle the reward.
        new ExcelDownloader(callback.activity, callback.activity.examId, callback.forceUpload);
        FirebaseAnalytics.getInstance(callback.activity).logEvent("REWARD_EXCEL_GRANTED", null);
        OmrEvaluatorUtils.showTextToast(callback.activity, callback.activity.getString(R.string.extra_download_rewarded), R.drawable.ic_tick_white, R.drawable.toast_blue);

    }
}
