package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * After a drag leaves hostView, or a long-press timer fires, the rest of the gesture is sent to a
 * popup's content view. Subclasses supply the popup and decide whether forwarding may start.
 */
public abstract class ForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public final View hostView;
    public final float touchSlop;
    public final int tapTimeout;
    public final int longPressTimeout;

    /**
     * forwarding is true while events go to the popup. activePointerId is the pointer captured on
     * ACTION_DOWN and is the only pointer followed.
     */
    public boolean forwarding;
    public int activePointerId;

    /**
     * Runnable used to prevent conflicts with scrolling parents.
     */
    public Runnable disallowInterceptRunnable;

    /**
     * Runnable used to trigger forwarding on long-press.
     */
    public Runnable longPressRunnable;

    /**
     * Temporary array for screen locations.
     */
    public final int[] screenOffset = new int[2];

    /**
     * @param hostView        where to listen for touch events
     */
    public ForwardingTouchListener(View hostView) {
        this.hostView = hostView;
        hostView.setLongClickable(true);
        // The attach listener lets a detach reset state and drop pending callbacks.
        hostView.addOnAttachStateChangeListener(this);

        // The scaled slop is the margin isPointInView allows outside the view's bounds.
        touchSlop = ViewConfiguration.get(hostView.getContext()).getScaledTouchSlop();
        // The disallow-intercept request fires after tapTimeout. The long-press timer uses the
        // midpoint of tap and system long-press timeouts, so 100 and 500 ms give 300 ms.
        tapTimeout = ViewConfiguration.getTapTimeout();

        // Use a modified version of the standard long-press duration.
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /**
     * @return whether forwarding can be initiated
     */
    public abstract boolean canForward();

    /**
     * @return the popup or anchor to forward tap events to
     */
    public abstract ShowablePopup getPopup();

    /**
     * Called when forwarding would like to be stopped. Dismisses the popup if it is showing.
     *
     * @return true to allow forwarding to stop
     */
    public boolean onForwardingStopped() {
        // Always agrees to stop here. An override returning false keeps onTouch forwarding.
        final ShowablePopup popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(final View view) {
    }

    @Override
    public void onViewDetachedFromWindow(final View view) {
        // Clears forwarding state so a reattached view starts fresh, and stops the pending
        // intercept request from firing.
        forwarding = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (disallowInterceptRunnable != null) {
            hostView.removeCallbacks(disallowInterceptRunnable);
        }
    }

    /**
     * Offsets the event from view coordinates to screen coordinates.
     * @param current      the active movement event
     * @return true
     */
    public final boolean offsetToScreen(final View destView, final MotionEvent current) {
        // Shares the screenOffset array, so calls must not overlap. The event is shifted in place.
        final int[] offset = screenOffset;
        destView.getLocationOnScreen(offset);
        current.offsetLocation(offset[0], offset[1]);
        return true;

    }

    /**
     * Offsets the event from screen coordinates to view coordinates.
     * @param current      the active movement event
     *
     * @return true
     */
    public final boolean offsetToView(final View destView, final MotionEvent current) {
        final int[] offset = screenOffset;
        destView.getLocationOnScreen(offset);
        current.offsetLocation(-offset[0], -offset[1]);
        return true;
    }

    /**
     * Handles forwarding the given {@link MotionEvent} to the visible
     * popup by offsetting the event coordinates to the popup content's
     * coordinate system.
     * @param current    the active movement event
     *
     * @return true if the event was forwarded to the showing popup, or false otherwise
     */
    public final boolean forwardEvent(final MotionEvent current) {
        final View hostView = this.hostView;
        final ShowablePopup popup = getPopup();
        if (popup != null && popup.isShowing()) {
            // The content view must be a ForwardingPopupView, or the cast throws.
            final ForwardingPopupView dst = (ForwardingPopupView)popup.getContentView();
            if (dst != null && dst.isShown()) {
                // Make a copy of the event to avoid affecting the original.
                final MotionEvent dstEvent = MotionEvent.obtainNoHistory(current);
                // Shifts coordinates from host-local to screen space, then from screen space into
                // the popup content's local space.
                offsetToScreen(hostView, dstEvent);
                offsetToView(dst, dstEvent);
                final boolean handled = dst.forwardEvent(dstEvent, activePointerId);

                // Recycled immediately, so dst must not keep a reference to the copied event.
                dstEvent.recycle();

                final int action = current.getActionMasked();
                final boolean keepForwarding =
                        action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;

                // UP and CANCEL end forwarding even when the popup handled them.
                return handled && keepForwarding;
            }
        }
        return false;
    }

    /**
     * Starts a forward event sequence by obtaining a cancel event.
     */
    public void forwardCancelEvent() {
        // Removing both timers first keeps the other runnable from firing as well.
        cancelPendingCallbacks();

        final View hostView = this.hostView;
        // Nothing happens when the host is disabled or long-clickable, or when the subclass
        // refuses to forward.
        if (!hostView.isEnabled() || hostView.isLongClickable() || !canForward()) {
            return;
        }

        // Stop the parent from intercepting further events.
        final ViewParent parent = hostView.getParent();
        parent.requestDisallowInterceptTouchEvent(true);


        final long now = SystemClock.uptimeMillis();
        // A synthetic cancel ends the host's own touch handling before the popup takes over.
        final MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        hostView.onTouchEvent(event);
        event.recycle();
        // From now on onTouch routes events through forwardEvent.
        forwarding = true;
    }

    /**
     * Determines whether to hijack the next {@link MotionEvent}s to forward
     * to the drop-down view.
     *
     * @param event the motion event to examine
     * @return true for suppressing the host view's onTouchEvent, false for normal action
     */
    public final boolean handleTouchEvent(final MotionEvent event) {
        // Returns true only on a MOVE where the active pointer leaves the view plus slop. onTouch
        // then starts forwarding if canForward agrees.
        final View hostView = this.hostView;
        if (!hostView.isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);

                if (disallowInterceptRunnable == null) {
                    // Each runnable is created once and reused, so removeCallbacks can find the
                    // posted instance.
                    disallowInterceptRunnable = new DisallowInterceptRunnable();
                }
                hostView.postDelayed(disallowInterceptRunnable, tapTimeout);

                if (longPressRunnable == null) {
                    longPressRunnable = new LongPressRunnable();
                }
                hostView.postDelayed(longPressRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                // A negative index means the active pointer is no longer in this event, so the
                // move is ignored.
                if (activePointerIndex >= 0) {
                    final float y = event.getY(activePointerIndex);
                    if (!isPointInView(hostView, event.getX(activePointerIndex), y, touchSlop)) {
                        cancelPendingCallbacks();

                        // The default action here is to just pass the event through to
                        // the view. We'll do that, but also disallow future intercepts.
                        final ViewParent parent = hostView.getParent();
                        parent.requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling before the timers fire cancels both.
                cancelPendingCallbacks();
                break;
        }

        return false;
    }

    /**
     * Cancels any pending callbacks for the listener and the host view.
     */
    public final void cancelPendingCallbacks() {
        if (longPressRunnable != null) {
            hostView.removeCallbacks(longPressRunnable);
        }

        if (disallowInterceptRunnable != null) {
            hostView.removeCallbacks(disallowInterceptRunnable);
        }
    }

    /**
     * Returns whether a {@link MotionEvent} is a touch inside the bounds
     * of a {@link View} with some acceptable margin.
     *
     * @param view              the view that received the motion event
     * @param x                 the local x coordinate of the motion event
     * @param y                 the local y coordinate of the motion event
     * @param slop              the acceptable margin, in pixels
     * @return true if the event lies within the view or its acceptable margin
     */
    public static boolean isPointInView(final View view, final float x, final float y, final float slop) {
        // x and y are view-local. For a 100 px wide view with slop 8, x from -8 up to just under
        // 108 counts as inside.
        return x >= -slop && y >= -slop && x < ((view.getRight() - view.getLeft()) + slop) && y < ((view.getBottom() - view.getTop()) + slop);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final boolean wasForwarding = forwarding;
        // This local shadows the field, which is written only after the decision is made.
        final boolean forwarding;
        if (wasForwarding) {
            // Forwarding continues while the popup accepts events, or while onForwardingStopped
            // declines to stop.
            forwarding = forwardEvent(event) || !onForwardingStopped();
        } else {
            forwarding = handleTouchEvent(event) && canForward();
            if (forwarding) {
                // Make sure we cancel any ongoing source event stream.
                final long now = SystemClock.uptimeMillis();
                final MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                hostView.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
        }

        this.forwarding = forwarding;
        // Also true for the event that ends forwarding, so the host never sees the tail of a
        // forwarded gesture.
        return forwarding || wasForwarding;
    }

    /**
     * Runs after longPressTimeout unless UP, CANCEL or a drag-out removes it first.
     */
    public class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            forwardCancelEvent();
        }
    }

    public class DisallowInterceptRunnable implements Runnable {
        @Override
        public void run() {
            final ViewParent parent = hostView.getParent();
            // The parent can be null once the view is detached.
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
