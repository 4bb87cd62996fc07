/*
 * Finds the last element that an arithmetic progression from start toward end actually reaches, in
 * int and long versions. Both use a floor modulo that never returns a negative value. A zero step
 * throws, and a progression that runs the wrong way returns end.
 */
package unnamed;

public abstract class ProgressionUtilKt {
    public static final int differenceModulo(int a, int b, int modulus) {
        // Reducing both operands first keeps each in the range from 0 to modulus minus 1, so the
        // subtraction cannot overflow.
        return floorMod(floorMod(a, modulus) - floorMod(b, modulus), modulus);
    }

    public static final long differenceModuloLong(long a, long b, long modulus) {
        return floorModLong(floorModLong(a, modulus) - floorModLong(b, modulus), modulus);
    }

    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // Example: start 1, end 10, step 4 gives differenceModulo(10, 1, 4) = 1, so the last
            // element is 9 (1, 5, 9).
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        }
        if (start <= end) {
            return end;
        }
        // Example: start 10, end 1, step -4 gives differenceModulo(10, 1, 4) = 1, so the last
        // element is 2 (10, 6, 2).
        return end + differenceModulo(start, end, -step);
    }

    public static final long getProgressionLastElementLong(long start, long end, long step) {
        if (step > 0) {
            return start >= end ? end : end - differenceModuloLong(end, start, step);
        }
        if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        }
        if (start <= end) {
            return end;
        }
        return end + differenceModuloLong(start, end, -step);
    }

    public static final int floorMod(int value, int modulus) {
        int remainder = value % modulus;
        // Example: -7 % 3 is -1, which is shifted to 2.
        return remainder >= 0 ? remainder : remainder + modulus;
    }

    public static final long floorModLong(long value, long modulus) {
        long remainder = value % modulus;
        return remainder >= 0 ? remainder : remainder + modulus;
    }
}
