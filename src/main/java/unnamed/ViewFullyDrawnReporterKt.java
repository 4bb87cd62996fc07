/*
 * Attaches a fully-drawn reporter owner to a view by storing it as the view's tag under key
 * ViewTags6.REPORT_DRAWN, replacing any earlier value.
 */
package unnamed;

import android.view.View;

public abstract class ViewFullyDrawnReporterKt {
    public static final void setFullyDrawnReporterOwner(View view, FullyDrawnReporterOwner fullyDrawnReporterOwner) {
        Preconditions4.e(view, "<this>");
        Preconditions4.e(fullyDrawnReporterOwner, "fullyDrawnReporterOwner");
        view.setTag(ViewTags6.REPORT_DRAWN, fullyDrawnReporterOwner);
    }
}
