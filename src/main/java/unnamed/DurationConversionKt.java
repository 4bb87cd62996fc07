/*
 * Converts a long between two Kotlin DurationUnit values through their Java TimeUnit equivalents;
 * the two methods do identical work. TimeUnit.convert truncates toward zero, so 1500 milliseconds
 * become 1 second, and it saturates at the Long limits on overflow.
 */
package unnamed;

import kotlin.time.DurationUnit;

public abstract class DurationConversionKt {
    public static final long convertDuration(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Preconditions4.checkNotNullParameter(sourceUnit, "sourceUnit");
        Preconditions4.checkNotNullParameter(targetUnit, "targetUnit");
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }

    public static final long convertDurationChecked(long value, DurationUnit sourceUnit, DurationUnit targetUnit) {
        Preconditions4.checkNotNullParameter(sourceUnit, "sourceUnit");
        Preconditions4.checkNotNullParameter(targetUnit, "targetUnit");
        return targetUnit.getTimeUnit$kotlin_stdlib().convert(value, sourceUnit.getTimeUnit$kotlin_stdlib());
    }
}
