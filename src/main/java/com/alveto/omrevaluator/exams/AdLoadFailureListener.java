/*
 * Handles a reward ad that failed to load after UploadActionCallback asked for one, logging an
 * analytics event each time.
 */
package com.alveto.omrevaluator.exams;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.util.DataModels.AdsCount;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.OmrEvaluatorUtils;
import unnamed.RewardAdHelper;
import unnamed.ExcelDownloader;

public class AdLoadFailureListener implements RewardAdHelper.LoadFailListener {

    public final UploadActionCallback callback;

    public AdLoadFailureListener(UploadActionCallback parent) {
        this.callback = parent;
    }

    @Override
    public void onLoadFailed(LoadAdError loadAdError) {
        callback.activity.adLoadFailures++;
        FirebaseAnalytics.getInstance(callback.activity).logEvent("REWARD_EXCEL_LOAD_FAIL", null);

        // adLoadFailures is kept on the activity, not on this listener. The first failure only
        // shows an error toast, while the second and later ones record a skipped ad and start
        // ExcelDownloader anyway with the callback's forceUpload flag.
        if (callback.activity.adLoadFailures > 1) {
            AdsCount.incrementSkipped(callback.activity);
            new ExcelDownloader(callback.activity, callback.activity.examId, callback.forceUpload);
        } else {
            OmrEvaluatorUtils.showTextToast(callback.activity, callback.activity.getString(R.string.msg_ad_failed_to_load), R.drawable.ic_error, R.drawable.toast_red);

        }
    }
}
