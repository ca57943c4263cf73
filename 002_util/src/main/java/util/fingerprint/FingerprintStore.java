/*
 * Supplies device fingerprint bytes to FingerprintBase through readBytes. That method builds a
 * BaseToken from the inherited fingerprintSource, or reuses reader if it is set, and returns the
 * result of computeFingerprint. The token is then wiped. A DeviceFingerprintException becomes a
 * FingerprintRuntimeException that carries its code, a string fetched by reflection, and the
 * original exception. The static block fills the byte table before any call, since decryptString
 * reads it.
 */
package util.fingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.securestorage.IdpSecureStorageException;

import util.device.identity.BaseToken;
import util.device.identity.FingerprintRuntimeException;

public class FingerprintStore extends FingerprintBase {

	/**
	 * When non-null, readBytes takes this token as is and ignores both flag and saltSize.
	 */
	protected BaseToken reader = null;

	private static byte[] tableBytes;

	private static int tableSeed;

	static {
		initTable();
	}

	FingerprintStore(final String fileName, final DeviceFingerprintSource devConnector) throws IdpSecureStorageException {
		super(fileName, devConnector);
	}

	@Override
	protected byte[] readBytes(boolean flag, final int saltSize) {
		try {
			BaseToken token = null;
			try {
				if (reader == null) {
					// A true flag selects the salted three-argument constructor; when flag is
					// false, saltSize is not used.
					if (flag) {
						token = new BaseToken(fingerprintSource, true, saltSize);
					} else {
						token = new BaseToken(fingerprintSource);
					}
				} else {
					token = reader;
				}
				return token.computeFingerprint();
			} catch (final DeviceFingerprintException x) {
				final int c = x.getCode();
				final String d;
				try {
					d = (String) DeviceFingerprintException.class.getMethod(decryptString((byte) 0, (byte) 0, (byte) 0), new Class[0])
							.invoke(x, new Object[0]);
				} catch (final Throwable t) {
					// Reflective invoke wraps errors thrown by the target method, so the cause is
					// rethrown when present; otherwise the lookup failure itself propagates.
					final Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				throw new FingerprintRuntimeException(c, d, x);
			} finally {
				// the token is wiped whether it was created here or reused
				if (token != null) {
					token.wipe();
				}
			}
		} catch (final Throwable t) {
			// Lets checked throwables from the reflective calls leave a method that declares none.
			throw sneakyThrow(t);
		}
	}

	// Decodes a string from the byte table.
	private static String decryptString(final short base, final short offset, final int length) {
		// The output has 10 - 3*length bytes and starts at 4*base+103. Each later byte is the
		// previous byte plus the table byte at ix, minus 7, with ix starting at 2*offset+4. For
		// arguments (0,0,0) that gives 10 bytes, starting at 103, with table reads from index 4.
		int ix = (2 * offset) + 4;
		int i = 0;
		final byte[] sequence = tableBytes;
		int val = (4 * base) + 103;
		final byte[] text = new byte[10 - (3 * length)];
		final int lastIndex = text.length - 1;
		int character = 0;
		int padding = 0;
		boolean flag;
		if (sequence == null) {
			character = val;
			padding = lastIndex;
			flag = false;
		} else {
			flag = true;
		}
		while (true) {
			if (flag) {
				text[i] = (byte) val;
				if (i++ == lastIndex) {

					// With a high byte of 0, this deprecated constructor maps each byte to a char.
					return new String(text, 0);
				} else {
					character = val;
					padding = sequence[ix];
					flag = false;
				}
			} else {
				++ix;
				val = character + padding - 7;
				flag = true;
			}
		}
	}

	private static void initTable() {
		tableBytes = new byte[] {};
		tableSeed = 30;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
