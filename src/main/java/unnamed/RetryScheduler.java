/*
 * Runs fetches from a Fetchable on a scheduled executor and, when a fetch fails, schedules another
 * one with growing backoff. scheduleAfter starts a chain after a given delay and resets the
 * backoff. Each failure, reported on callbackExecutor, calls scheduleWithBackoff, which cancels
 * any pending run and waits longer. The fields are volatile because both scheduler threads and
 * callback threads read and write them.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RetryScheduler {
    private static final long MAX_BACKOFF_SECONDS = 960;
    public final Fetchable source;
    public final Executor callbackExecutor;
    public final ScheduledExecutorService scheduler;
    public volatile long backoffSeconds;
    public volatile ScheduledFuture pendingTask;

    public RetryScheduler(
            Fetchable source, Executor callbackExecutor, ScheduledExecutorService scheduler) {
        this.source = Preconditions.checkNotNull(source);
        this.callbackExecutor = callbackExecutor;
        this.scheduler = scheduler;
        this.backoffSeconds = -1;
    }

    public void cancelPending() {
        if (pendingTask != null && !pendingTask.isDone()) {
            // cancel(false) does not interrupt a fetch that is already running.
            pendingTask.cancel(false);
        }
    }

    // Starts at 30 seconds and doubles up to the maximum.
    public final long nextBackoff() {
        if (backoffSeconds == -1) {
            return 30;
        }
        // Traced from -1, the waits are 30, 60, 120, 240 and 480, then 960 because 480 * 2 is not
        // below 960, and 960 from then on.
        return backoffSeconds * 2 < MAX_BACKOFF_SECONDS ? backoffSeconds * 2 : MAX_BACKOFF_SECONDS;
    }

    public final void tryFetch() {
        source.fetch().addOnFailureListener(callbackExecutor, e -> scheduleWithBackoff());
    }

    /**
     * Schedule a retry {@code delayMillis} milliseconds from now using {@link
     * ScheduledExecutorService}.
     *
     * @param delayMillis The time in millis from now to schedule the retry.
     */
    public void scheduleAfter(long delayMillis) {
        cancelPending();
        // Resetting to -1 makes the next failure wait 30 seconds again; a negative delay is
        // clamped to zero.
        backoffSeconds = -1;
        pendingTask =
                scheduler.schedule(this::tryFetch, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }

    public final void scheduleWithBackoff() {
        cancelPending();
        backoffSeconds = nextBackoff();
        pendingTask = scheduler.schedule(this::tryFetch, backoffSeconds, TimeUnit.SECONDS);
    }

}
