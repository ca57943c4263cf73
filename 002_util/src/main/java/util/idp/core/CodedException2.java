/*
 * Checked exception that carries an int code beside its message, so callers can branch on the code
 * instead of parsing the text.
 */
package util.idp.core;

/**
 * Error with a numeric code, raised by the key store helper of the biometric module.
 */
public class CodedException2 extends Exception {

	private final int code;

	public CodedException2(final int code, final String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
