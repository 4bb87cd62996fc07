/*
 * Helpers for rounding doubles and converting them to long under a RoundingMode. roundIntermediate
 * brings a finite value to the right integral neighbour, and roundToLong then checks the range and
 * truncates it with a cast. The factorial table is a standalone constant.
 */
package unnamed;

import java.math.RoundingMode;

public abstract class DoubleMath {

  public static final double LN_2 = Math.log(2);

  // 52 is the number of explicit significand bits in a double
  public static boolean isMathematicalInteger(double x) {
    // A nonzero finite value is integral when the lowest set significand bit sits at or above the
    // binary point, which means the fraction bits in use (52 minus the trailing zeros) must not
    // exceed the unbiased exponent.
    return Double.isFinite(x)
        && (x == 0
            || ((52 - Long.numberOfTrailingZeros(DoubleUtils.toMantissaBits(x))
                <= Math.getExponent(x))));
  }

  public static double roundIntermediate(double x, RoundingMode mode) {
    if (!Double.isFinite(x)) {
      throw new ArithmeticException("input is infinite or NaN");
    }
    switch (mode) {
      case UNNECESSARY:
        RoundingChecks.checkRoundingUnnecessary(isMathematicalInteger(x));
        return x;
      case FLOOR:
        if (x >= 0.0 || isMathematicalInteger(x)) {
          return x;
        } else {
          // The long cast truncates toward zero, so a negative non-integer needs one subtracted,
          // for example -2.5 becomes -2 and then -3.
          return ((long) x) - 1;
        }
      case CEILING:
        if (x <= 0.0 || isMathematicalInteger(x)) {
          return x;
        } else {
          return ((long) x) + 1;
        }
      case DOWN:
        // No adjustment is needed because the caller's long cast already truncates toward zero.
        return x;
      case UP:
        if (isMathematicalInteger(x)) {
          return x;
        } else {
          // Moves one step away from zero after truncation, for example 2.1 becomes 3 and -2.1
          // becomes -3.
          return ((long) x) + (x > 0 ? 1 : -1);
        }
      case HALF_EVEN:
        return Math.rint(x);
      case HALF_UP:
        {
          double z = Math.rint(x);
          if (Math.abs(x - z) == 0.5) {
            // rint breaks ties toward even, so an exact half is pushed outward instead, and the
            // later truncation finishes the job, for example 2.5 becomes 3.0 and -2.5 becomes
            // -3.0.
            return x + Math.copySign(0.5, x);
          } else {
            return z;
          }
        }
      case HALF_DOWN:
        {
          double z = Math.rint(x);
          if (Math.abs(x - z) == 0.5) {
            // An exact half is left as is, so the truncating cast sends it toward zero, for
            // example 2.5 becomes 2.
            return x;
          } else {
            return z;
          }
        }
      default:
        throw new AssertionError();
    }
  }

  static final double LONG_MIN_SAFE_DOUBLE = -0x1p63 - 0x1p9;

  static final double LONG_MAX_SAFE_DOUBLE = 0x1p63 - 1;

  public static long roundToLong(double x, RoundingMode mode) {
    double z = roundIntermediate(x, mode);
    // As doubles both bounds round to ±2^63, so only z in [-2^63, 2^63) passes, and the cast below
    // is exact for every such z.
    RoundingChecks.checkInRange(
        LONG_MIN_SAFE_DOUBLE - z < 1 & z < LONG_MAX_SAFE_DOUBLE,
        x,
        mode);
    return (long) z;
  }

  // Values of n! for n = 0, 16, 32, ..., 160.
  public static final double[] EVERY_SIXTEENTH_FACTORIAL = {
    1.0, 2.0922789888E13, 2.631308369336935E35, 1.2413915592536073E61,
    1.2688693218588417E89, 7.156945704626381E118, 9.916779348709496E149, 1.974506857221074E182,
    3.856204823625804E215, 5.5502938327393044E249, 4.7147236359920616E284
  };
}
