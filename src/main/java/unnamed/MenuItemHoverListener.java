package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Interface definition for a callback to be invoked when a hover event is
 * dispatched to a menu item.
 */
public interface MenuItemHoverListener {
    /**
     * Implement this to receive hover events.
     */
    void onItemHoverExit(MenuBuilder menu, final MenuItem item);

    /**
     * Implement this to receive hover events.
     */
    void onItemHoverEnter(MenuBuilder menu, final MenuItem item);
}
