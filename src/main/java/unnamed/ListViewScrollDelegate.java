/*
 * Reports whether a ListView can scroll in a direction by inspecting its attached children, and
 * scrolls it through ListView.scrollListBy. Positive directions mean toward the end of the list,
 * and negative directions mean toward the start.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

public class ListViewScrollDelegate extends ListScrollHelper {
    public final ListView listView;

    public ListViewScrollDelegate(ListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;  // ListViews don't scroll horizontally.
    }

    @Override
    public boolean canScrollVertically(int direction) {
        final ListView listView = this.listView;

        // An empty adapter can never scroll, and this also avoids reading child views that do not
        // exist.
        final int itemCount = listView.getCount();
        if (itemCount == 0) {
            return false;
        }

        final int childCount = listView.getChildCount();
        final int firstPosition = listView.getFirstVisiblePosition();

        if (direction > 0) {
            // Check if the last item is entirely visible.
            final int lastPosition = firstPosition + childCount;
            // The last item is attached once the first visible position plus the child count
            // reaches the item count. For example, with 10 items, first position 7 and 3 children,
            // 7 + 3 = 10. Scrolling is then possible only if that child extends past the list
            // height.
            if (lastPosition >= itemCount) {
                final View lastView = listView.getChildAt(childCount - 1);
                if (lastView.getBottom() <= listView.getHeight()) {
                    return false;
                }
            }
        } else if (direction < 0) {
            // Check if the first item is entirely visible.
            if (firstPosition <= 0) {
                // Position 0 is attached here, so scrolling up is possible only if its top is
                // above the list's top edge.
                final View firstView = listView.getChildAt(0);
                if (firstView.getTop() >= 0) {
                    return false;
                }
            }
        } else {
            // The arguments are invalid.
            return false;
        }

        // Reached when the edge item is not attached or extends beyond the visible area.
        return true;
    }

    @Override
    public void scrollListBy(int axis, int y) {
        // The axis is ignored, and the value is always applied as a vertical scroll.
        listView.scrollListBy(y);
    }
}
