/*
 * Parses text as a Long in a given radix and returns null instead of throwing for empty text, a
 * lone or unknown sign, a bad digit, or overflow. Digits are accumulated as a negative number so
 * that Long.MIN_VALUE can be reached, and the sign is flipped at the end unless a '-' was read.
 */
package unnamed;

public abstract class LongParsingKt extends ParseBase {
    public static Long parseLong(String text) {
        return parseLong(text, 10);
    }

    public static final Long parseLong(String text, int radix) {
        RadixUtils.checkRadix(radix);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        boolean isNegative = false;
        // Lowest allowed accumulated value: -Long.MAX_VALUE for unsigned or '+' input, lowered to
        // Long.MIN_VALUE after a '-'.
        long start = -9223372036854775807L;
        char firstChar = text.charAt(0);
        int i = 1;
        if (firstChar < '0') {
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                isNegative = true;
                start = Long.MIN_VALUE;
            } else if (firstChar != '+') {
                return null;
            }
        } else {
            i = 0;
        }
        // Overflow limit before multiplying; first taken for radix 36, recomputed for the actual radix
        long limitBeforeMul = -256204778801521550L;
        long result = 0;
        for (int i2 = i; i2 < length; i2++) {
            int digitChar = RadixUtils.digitOf(text.charAt(i2), radix);
            if (digitChar < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = start / ((long) radix);
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long prev = result * ((long) radix);
            long digit = (long) digitChar;
            // Overflow check before the digit is subtracted. With radix 10, the last step of
            // "9223372036854775808" has prev -9223372036854775800, which is below start + 8 =
            // -9223372036854775799, so it returns null. After a '-', start + 8 is
            // -9223372036854775800, so the same digits reach exactly Long.MIN_VALUE.
            if (prev < start + digit) {
                return null;
            }
            result = prev - digit;
        }
        if (isNegative) {
            return Long.valueOf(result);
        }
        return Long.valueOf(-result);
    }
}
