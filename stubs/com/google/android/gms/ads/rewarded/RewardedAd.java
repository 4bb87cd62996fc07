// Stand-in for Mobile Ads' RewardedAd: there is no ad server here, so every load fails with "No fill."
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    /** Calls loadCallback.onAdFailedToLoad with ERROR_CODE_NO_FILL on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || adRequest == null || loadCallback == null) {
            throw new NullPointerException("Context, ad unit id, AdRequest and callback cannot be null.");
        }
        // adUnitId and adRequest are only null-checked and then ignored. The real SDK sends them
        // in an ad request, but here no request is made and onAdLoaded is never called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener);
}
