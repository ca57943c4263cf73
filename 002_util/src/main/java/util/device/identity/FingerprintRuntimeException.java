/*
 * Unchecked exception that pairs a fingerprint failure's numeric code with its message and cause.
 */
package util.device.identity;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/**
 * Unchecked form of a device fingerprint failure, with the code of the failure.
 */
public class FingerprintRuntimeException extends IdpRuntimeException {

	private final int errorCode;

	public FingerprintRuntimeException(int errorCode, String message, Throwable cause) {
		// Doubles each percent sign, which is the escaping a format string needs for a literal
		// percent; a null message becomes empty.
		super(cause, message == null ? "" : message.replace("%", "%%"));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
