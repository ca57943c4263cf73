/*
 * Static guards that treat null and empty alike: either one fails the check.
 */
package util.idp.core.checks;

/**
 * Argument checks; a failed check throws an {@link IllegalArgumentException} with the given
 * message.
 */
public final class RequireUtil {

	private RequireUtil() {
	}

	public static void requireNonEmptyString(final String value, final String message) {
		// null is tested first, so length() is never called on null; a string of only spaces still
		// passes.
		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void requireNonEmptyBytes(final byte[] value, final String message) {
		// Same rule for arrays: a single zero byte has length 1 and passes.
		if (value == null || value.length == 0) {
			throw new IllegalArgumentException(message);
		}
	}
}
