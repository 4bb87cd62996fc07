/*
 * Immutable grouping of a Crashlytics report with its session id and backing file, built only
 * through the static factory.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;

public abstract class CrashReportBundle {

    /**
     * Hides the concrete class, so callers depend only on the abstract getters.
     */
    public static CrashReportBundle create(
            CrashlyticsReport report, String sessionId, File file) {
        return new CrashReportBundleImpl(report, sessionId, file);
    }

    public abstract CrashlyticsReport getReport();

    public abstract File getFile();

    public abstract String getSessionId();
}
