/*
 * Adapts a battery-not-low tracker to a WorkManager constraint controller: it reports constraint
 * type 5, applies only to work specs that require battery not low, and passes each tracked Boolean
 * through invert.
 */
package unnamed;

import androidx.work.impl.constraints.controllers.ConstraintController;

public final class BatteryNotLowController extends ConstraintController {
    public final int constraintType;

    public BatteryNotLowController(BatteryNotLowTracker tracker) {
        super(tracker);
        Preconditions4.e(tracker, "tracker");
        this.constraintType = 5;
    }

    @Override // androidx.work.impl.constraints.controllers.ConstraintController
    public int b() {
        return this.constraintType;
    }

    @Override // androidx.work.impl.constraints.controllers.ConstraintController
    public boolean c(WorkSpec workSpec) {
        Preconditions4.e(workSpec, "workSpec");
        return workSpec.constraints.requiresBatteryNotLow();
    }

    public boolean invert(boolean value) {
        return !value;
    }

    @Override // androidx.work.impl.constraints.controllers.ConstraintController
    public boolean e(Object obj) {
        // The tracked object is cast and unboxed, so true becomes false and false becomes true.
        return invert(((Boolean) obj).booleanValue());
    }
}
