package unnamed;

import com.google.common.base.VerifyException;

/**
 * Always-enabled assertion helper that throws {@link VerifyException} when the expression is
 * {@code false}.
 */
public abstract class Verify {

	/**
	 * Verify {@code true} and throw a {@link VerifyException} if it fails.
	 *
	 * @param expression the assertion expression
	 * @param errorMessageTemplate template for the {@code VerifyException} message
	 * @param errorMessageArg argument for the template
	 * @throws VerifyException if {@code expression} is {@code false}
	 */
	public static void verify(
		boolean expression,
		String errorMessageTemplate,
		Object errorMessageArg) {
		if (!expression) {
			// The message is built only on failure, so passing checks pay no formatting cost.
			// lenientFormat fills the template with the one argument.
			throw new VerifyException(MessageFormatter.lenientFormat(errorMessageTemplate, errorMessageArg));
		}
	}
}
