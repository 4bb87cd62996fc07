/*
 * Numeric helpers for doubles that reject invalid input through Assertions.checkArgument before
 * doing bit-level or clamping work.
 */
package unnamed;

public abstract class DoubleUtils {

    /**
     * NaN is rejected, and negative values, including negative infinity, become 0.0.
     */
    public static double clampNonNegative(double value) {
        Assertions.checkArgument(!Double.isNaN(value));
        return Math.max(value, 0.0);
    }

    /**
     * Returns the 53-bit significand as an integer. For 1.0 the stored fraction is 0 and the
     * exponent is 0, so the result is 2^52.
     */
    public static long toMantissaBits(double value) {
        Assertions.checkArgument(isNormal(value), "not a normal value");
        int exponent = Math.getExponent(value);
        long bits = Double.doubleToRawLongBits(value);
        long mantissa = bits & 0xfffffffffffffL;
        // Math.getExponent returns -1023 for zero and subnormals, which have no implicit leading
        // bit, so the fraction is doubled instead. All other values get the implicit bit 2^52
        // added.
        return (exponent == -1023) ? (mantissa << 1) : (mantissa | 0x10000000000000L);
    }

    /**
     * getExponent yields 1024 only for infinity and NaN, so this is true for every finite value,
     * including zero and subnormals.
     */
    public static boolean isNormal(double value) {
        return Math.getExponent(value) <= 1023;
    }
}
