package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Helpers for PopupWindow anchor overlap, window layout type and drop-down placement.
 */
public abstract class PopupWindowCompat {

   /**
    * These PopupWindow methods exist only from API 23, and nothing here checks the version, so
    * callers must be on API 23 or higher.
    */
   public abstract static class PopupWindowApi {
      public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
         popupWindow.setOverlapAnchor(overlapAnchor);
      }

      public static boolean getOverlapAnchor(PopupWindow popupWindow) {
         return popupWindow.getOverlapAnchor();
      }

      public static void setWindowLayoutType(PopupWindow popupWindow, int windowLayoutType) {
         popupWindow.setWindowLayoutType(windowLayoutType);
      }

      public static int getWindowLayoutType(PopupWindow popupWindow) {
         return popupWindow.getWindowLayoutType();
      }
   }

   /**
    * Set whether the popup window will be placed such that it will be positioned entirely on screen
    * in an overlapping position over its anchor view; useful when the anchor is a full screen size
    * view and you want your popup to appear over a specific portion of it.
    *
    * @param popupWindow  popup window to change the anchor overlapping behavior.
    * @param overlapAnchor boolean indicating whether the popupWindow should overlap its anchor
    */
   public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
      // Passes straight to the framework setter, so the platform rules for overlapping the anchor
      // apply unchanged.
      PopupWindowApi.setOverlapAnchor(popupWindow, overlapAnchor);
   }

   /**
    * Set the window layout type of the popup window.
    *
    * @param popupWindow popup window to change the window layout type
    * @param type        the layout type
    */
   public static void setWindowLayoutType(PopupWindow popupWindow, int type) {
      PopupWindowApi.setWindowLayoutType(popupWindow, type);
   }

   /**
    * Show the popup window anchored to the view with the given offsets and gravity.
    *
    * @param popupWindow popup window to be anchored
    * @param anchor      the view to which this window is to be anchored
    * @param xoff        the horizontal offset of the popup position
    * @param yoff        the vertical offset of the popup position
    * @param gravity     the gravity which controls the placement of the popup window
    */
   public static void showAsDropDown(PopupWindow popupWindow, View anchor,
                                     int xoff, int yoff, int gravity) {
      // The overload that takes a gravity exists from API 19. The gravity picks which anchor edge
      // the popup lines up with, and the offsets are added after that alignment.
      popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
   }

}
