// Stand-in for Firebase Analytics: events are written to the Android log (tag "FA") instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Names are checked as the real client does (1 to 40 letters, digits or '_', starting with a letter); a bad one is dropped. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.w(TAG, "Invalid event name, event dropped: " + name);
            return;
        }
        Log.v(TAG, "Logging event: " + name + (params == null ? "" : ", " + params));
    }
}
