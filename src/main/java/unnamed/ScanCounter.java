/*
 * Counts scans in static fields mirrored to the "MyPref" shared preferences. loadCounts should run
 * before the other methods: it reads the stored counts and, when the saved month key differs from
 * the current one, resets and saves only the monthly count. incrementScan raises both counts and
 * saves them, while subtractScans lowers only the monthly count.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ScanCounter {

    public static int totalScan = 0;
    public static int monthScan = 0;
    public static String currentMonth;

    public static void incrementScan(Context context) {
        monthScan =monthScan +1;
        totalScan =totalScan+1;
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Each milestone event fires only when the monthly count equals the value exactly. That
        // happens once per month unless subtractScans brings the count back below the milestone.
        if(monthScan == 100){
            FirebaseAnalytics.getInstance(context).logEvent("SCAN100", null);
        }

        if(monthScan == 200){
            FirebaseAnalytics.getInstance(context).logEvent("SCAN200", null);
        }

        if(monthScan == 500){
            FirebaseAnalytics.getInstance(context).logEvent("SCAN500", null);
        }
        // commit() writes synchronously on the calling thread.
        prefs.edit()
                .putInt("total_scan", totalScan)
                .putInt("month_scan", monthScan)
                .commit();


    }

    public static void subtractScans(Context context,int subtractCount) {
        monthScan = monthScan - subtractCount;
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("month_scan", monthScan)
                .commit();
    }

    public static void loadCounts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        currentMonth = prefs.getString("currentMonth","");
        monthScan = prefs.getInt("month_scan",0);
        totalScan = prefs.getInt("total_scan", 0);

        String month = currentMonthKey();
        if(!month.equals(currentMonth)){
            currentMonth = month;
            monthScan = 0;
            prefs.edit()
                    .putString("currentMonth", currentMonth)
                    .putInt("month_scan", monthScan)
                    .commit();
        }

    }

    public static String currentMonthKey() {
        Date date=new Date();
        // The key has the form "MM-yyyy" in the device's default time zone, so it changes once per
        // calendar month.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy");
        String monthKey = sdf.format(date);
        return monthKey;
    }


}
