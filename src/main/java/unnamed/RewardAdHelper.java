package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads a rewarded ad and shows it at once; the listener is told when the user earned the
 * reward, the failure listener when no ad could be loaded.
 */
public class RewardAdHelper {
    public static final String REWARD_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public interface LoadFailListener {
        void onLoadFailed(LoadAdError loadAdError);
    }

    public static void showRewardAd(final Activity activity, final OnUserEarnedRewardListener rewardListener, final LoadFailListener failListener) {
        MobileAds.initialize(activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, REWARD_AD_UNIT_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                rewardedAd.show(activity, rewardListener);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (failListener != null) {
                    failListener.onLoadFailed(loadAdError);
                }
            }
        });
    }
}
