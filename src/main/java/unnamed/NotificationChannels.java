/*
 * Creates a NotificationChannel from an id, display name and importance, so callers need not call
 * its constructor.
 */
package unnamed;

import android.app.NotificationChannel;

/** Helper for creating a NotificationChannel. */
public abstract class NotificationChannels {

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
