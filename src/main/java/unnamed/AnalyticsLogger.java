package unnamed;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs analytics events that carry the device id.
 */
public class AnalyticsLogger {

    public static void logEvent(FirebaseAnalytics analytics, String event, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        analytics.logEvent(event, bundle);
    }
}
