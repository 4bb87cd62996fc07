package unnamed;

import android.os.Build;
import android.view.View;

/**
 * A helper class for setting tooltip text; uses the framework API on API 26 and above and a
 * helper class on older platforms.
 */
public abstract class TooltipCompat {

    /**
     * Keeps the API 26 call apart so it is reached only after the version check in setTooltip.
     */
    public abstract static class TooltipApi26 {
        public static void setTooltipText(View view, CharSequence tooltipText) {
            view.setTooltipText(tooltipText);
        }
    }

    /**
     * Set the tooltip text for a view.
     *
     * @param view the view for which to set the tooltip text.
     * @param tooltipText the tooltip text.
     */
    public static void setTooltip(View view, CharSequence tooltipText) {

        // View.setTooltipText exists only from API 26, so older platforms go through the helper
        // instead.
        if (Build.VERSION.SDK_INT >= 26) {
            TooltipApi26.setTooltipText(view, tooltipText);
        } else {
            ViewCompatHelper.setTooltipText(view, tooltipText);
        }
    }
}
