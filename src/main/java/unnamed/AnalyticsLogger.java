package unnamed;

import android.content.Context;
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

    /**
     * The analytics instance the screens keep for logEvent and logFailure.
     */
    public static FirebaseAnalytics create(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /**
     * As logEvent, with one more value (for example the exam's subjects and question counts).
     */
    public static void logEvent(FirebaseAnalytics analytics, String event, String deviceId, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putString("value", value);
        analytics.logEvent(event, bundle);
    }

    /**
     * A failure the screens report before closing (missing exam id or template).
     */
    public static void logFailure(FirebaseAnalytics analytics, String event, String deviceId) {
        logEvent(analytics, event, deviceId);
    }
}
