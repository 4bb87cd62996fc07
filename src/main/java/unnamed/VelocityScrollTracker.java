/*
 * Turns motion events into flings on a FlingTarget. Each event first refreshes the minimum and
 * maximum fling velocities when the source, device or axis changes. A minimum of Integer.MAX_VALUE
 * releases the VelocityTracker. Otherwise the event is added to the tracker and the scaled
 * velocity is computed. A new device or a change of direction stops the running fling, and a
 * velocity at or above the minimum starts a new one, clamped to the maximum. The limit and
 * velocity strategies are injectable, and the static methods serve as defaults.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class VelocityScrollTracker {

    public interface LimitsProvider {
        void provideLimits(Context context, int[] limits, MotionEvent event, int axis);
    }

    public interface VelocityComputer {
        float computeVelocity(VelocityTracker tracker, MotionEvent event, int axis);
    }

    public final Context context;
    public final FlingTarget settings;
    public final VelocityComputer velocityComputer;
    public final LimitsProvider limitsProvider;

    /**
     * The -1 sentinels make the first event always count as a change, so the limits load before
     * they are first used.
     */
    public int lastPointerId = -1;
    public int lastSource = -1;
    public int lastDeviceId = -1;
    // [0] minimum and [1] maximum fling velocity; a minimum of Integer.MAX_VALUE disables flinging
    public final int[] limits = {Integer.MAX_VALUE, 0};
    public VelocityTracker velocityTracker;
    public float lastVelocity;

    public VelocityScrollTracker(Context context, FlingTarget settings) {
        this(context, settings, VelocityScrollTracker::computeLimits, VelocityScrollTracker::computeVelocity);
    }

    public VelocityScrollTracker(
            Context context,
            FlingTarget settings,
            LimitsProvider limitsProvider,
            VelocityComputer velocityComputer) {
        this.context = context;
        this.settings = settings;
        this.limitsProvider = limitsProvider;
        this.velocityComputer = velocityComputer;
    }

    public void onMotionEvent(MotionEvent event, int axis) {
        // Must run first so that the disabled check and clamping below use the limits for this
        // event's device.
        boolean hasNewDevice = updateLimits(event, axis);

        if (limits[0] == Integer.MAX_VALUE) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        } else {
            // The raw tracker velocity is scaled by the target's scroll factor before any
            // comparison.
            float newVelocity = getScrollVelocity(event, axis) * settings.getScaledScrollFactor();
            float newSign = Math.signum(newVelocity);

            // Zero velocity never counts as a reversal. For example, if lastVelocity was 500 and
            // the new velocity is -300, the fling stops.
            if (hasNewDevice || (newSign != Math.signum(lastVelocity) && newSign != 0)) {
                settings.stopFling();
            }

            // Velocities below the minimum leave the fling and lastVelocity untouched. For
            // example, with limits {50, 8000}, 9000 is clamped to 8000 and -20 is ignored.
            if (!(Math.abs(newVelocity) < limits[0])) {
                float clampedVelocity = Math.max(-limits[1], Math.min(newVelocity, limits[1]));
                // Stores 0 when the target refuses the fling, so the next direction check compares
                // against 0.
                lastVelocity = settings.startFling(clampedVelocity) ? clampedVelocity : 0;
            }
        }
    }

    public final boolean updateLimits(MotionEvent event, int axis) {
        int newSource = event.getSource();
        int newDevice = event.getDeviceId();
        boolean changed =
                lastSource != newSource || lastDeviceId != newDevice || lastPointerId != axis;

        if (changed) {
            limitsProvider.provideLimits(context, limits, event, axis);
            lastSource = newSource;
            lastDeviceId = newDevice;
            lastPointerId = axis;
        }

        return changed;
    }

    /**
     * The tracker is obtained lazily and kept across events until the disabled branch recycles it.
     */
    public final float getScrollVelocity(MotionEvent event, int axis) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityComputer.computeVelocity(velocityTracker, event, axis);
    }

    public static void computeLimits(Context context, int[] limits, MotionEvent event, int axis) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        limits[0] =
                ViewConfigurationHelper.getScaledMinimumFlingVelocity(
                        context, vc, event.getDeviceId(), axis, event.getSource());
        limits[1] =
                ViewConfigurationHelper.getScaledMaximumFlingVelocity(
                        context, vc, event.getDeviceId(), axis, event.getSource());
    }

    public static float computeVelocity(VelocityTracker velocityTracker, MotionEvent event, int axis) {
        VelocityTrackerHelper.addMovement(velocityTracker, event);
        // 1000 is the units argument, which the platform VelocityTracker reads as pixels per
        // second.
        VelocityTrackerHelper.computeCurrentVelocity(velocityTracker, 1000);
        return VelocityTrackerHelper.getAxisVelocity(velocityTracker, axis);
    }
}
