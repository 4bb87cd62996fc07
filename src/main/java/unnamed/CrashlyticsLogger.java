/*
 * Gates every Android Log call on a minimum level or on the platform's per-tag setting, using one
 * shared instance tagged "FirebaseCrashlytics". Each level has two methods, and the one-argument
 * form passes a null throwable to the two-argument form.
 */
package unnamed;

import android.util.Log;

public class CrashlyticsLogger {
    public final static CrashlyticsLogger instance = new CrashlyticsLogger("FirebaseCrashlytics");
    public final String tag;
    /**
     * Defaults to INFO, so DEBUG and VERBOSE messages are dropped unless Log.isLoggable enables
     * them for the tag.
     */
    public int logLevel = Log.INFO;

    public CrashlyticsLogger(String firebaseCrashlytics) {
        tag = firebaseCrashlytics;
    }

    public static CrashlyticsLogger getInstance() {
        return instance;
    }


    /**
     * Either condition is enough. For example, DEBUG (3) is below INFO (4), so a debug message
     * prints only when the tag's system log level allows DEBUG.
     */
    public final boolean isLoggable(int level) {
        return logLevel <= level || Log.isLoggable(tag, level);
    }

    public void debug(String message) {
        debug(message, null);
    }

    public void debug(String message, Throwable ex) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message, ex);
        }
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String message, Throwable ex) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message, ex);
        }
    }

    public void info(String message) {
        info(message, null);
    }

    public void info(String message, Throwable ex) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, message, ex);
        }
    }

    public void verbose(String message) {
        verbose(message, null);
    }

    public void verbose(String message, Throwable ex) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, message, ex);
        }
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable ex) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message, ex);
        }
    }
}
