/*
 * Static wrappers around a Cursor's notification-URI list getter and setter. Each one null-checks
 * its arguments before handing the call to the cursor.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public final class CursorNotifications {
    public static final CursorNotifications INSTANCE = new CursorNotifications();

    public static final List getNotificationUris(Cursor cursor) {
        Preconditions4.checkNotNullParameter(cursor, "cursor");
        List<Uri> notificationUris = cursor.getNotificationUris();
        // The list comes straight from the cursor and is checked for null before it is returned.
        Preconditions4.checkNotNullReturn(notificationUris);
        return notificationUris;
    }

    public static final void setNotificationUris(Cursor cursor, ContentResolver cr, List uris) {
        Preconditions4.checkNotNullParameter(cursor, "cursor");
        Preconditions4.checkNotNullParameter(cr, "cr");
        Preconditions4.checkNotNullParameter(uris, "uris");
        cursor.setNotificationUris(cr, uris);
    }
}
