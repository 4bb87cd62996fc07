/*
 * Passes a scroll-direction query straight to ListView.canScrollList.
 */
package unnamed;

import android.widget.ListView;

public abstract class ListViewUtils {

    public static boolean canScrollList(final ListView listView,
                                 final int direction) {
        return listView.canScrollList(direction);
    }
}
