package com.alveto.omrevaluator.util.DataModels;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * Ad counters kept in static fields and mirrored to the "MyPref" preferences under "ads_skipped"
 * and "ads_watched".
 */
public class AdsCount  implements Serializable {

    public static int skipped = 0;
    public static int watched = 0;

    public static void loadAdsCount(Context context){
        SharedPreferences sp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        skipped = sp.getInt("ads_skipped",0);
        watched = sp.getInt("ads_watched",0);
    }

    public static void incrementSkipped(Context context){
        skipped++;
        SharedPreferences sp = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        sp.edit().putInt("ads_skipped",skipped).commit();
    }

    /**
     * Watching an ad resets the skipped count to 0, and both values are written in a single
     * commit.
     */
    public static void incrementWatched(Context context){
        watched++;
        skipped=0;
        SharedPreferences sp = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        sp.edit().putInt("ads_watched",watched).putInt("ads_skipped",skipped).commit();
    }
}
