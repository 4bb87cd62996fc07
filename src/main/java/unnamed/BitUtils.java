package unnamed;

public abstract class BitUtils {

	/** Keeps only the lowest four bits of {@code value}. */
	public static int maskLowNibble(int value) {
		// 0x2B gives 0xB (11). Negative input also yields 0 to 15.
		return value & 0x0000000F;
	}
}
