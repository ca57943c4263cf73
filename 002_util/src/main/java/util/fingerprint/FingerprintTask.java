/*
 * Supplies key bytes through ByteSupplier. Each getKey call computes a new BaseToken fingerprint
 * from the source, flag and level passed to the constructor. On a DeviceFingerprintException, two
 * reflective calls on the exception fetch a string and a Throwable. These, together with the error
 * code, form a FingerprintRuntimeException. The two static counters change only after a
 * fingerprint has been computed.
 */
package util.fingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import util.device.identity.BaseToken;
import util.device.identity.FingerprintRuntimeException;
import util.app.core.supplier.ByteSupplier;

final class FingerprintTask implements ByteSupplier {

	final DeviceFingerprintSource source;

	final boolean flag;

	/**
	 * Passed as the salt size to BaseToken; only the name differs.
	 */
	final int level;

	FingerprintTask(final DeviceFingerprintSource devConnector, final boolean usePassword, final int saltSize) {
		super();

		source = devConnector;
		flag = usePassword;
		level = saltSize;

	}

	private static int zeroValue = 0;

	private static int oneValue = 1;

	private static byte[] tableBytes;

	private static int tableSeed;

	static {
		initTable();
		zeroValue = 0;
		oneValue = 1;
	}

	@Override
	public byte[] getKey() {
		try {
			final byte[] fingerprint;
			try {
				fingerprint = new BaseToken(source, flag, level).computeFingerprint();
			} catch (final DeviceFingerprintException x) {
				final int c = x.getCode();
				final String d;
				try {
					// tableSeed is 71, so tableSeed & 1 is 1 and tableSeed & 0 is 0. This lookup
					// uses arguments (1,1,0), and the next one uses (0,0,0).
					d = (String) DeviceFingerprintException.class.getMethod(decryptString((byte) (tableSeed & 1), (byte) (tableSeed & 1), (byte) (tableSeed & 0)), new Class[0])
							.invoke(x, new Object[0]);
				} catch (final Throwable t) {
					final Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				final Throwable w;
				try {
					w = (Throwable) DeviceFingerprintException.class.getMethod(decryptString((byte) (tableSeed & 0), (byte) (tableSeed & 0), (byte) (tableSeed & 0)), new Class[0])
							.invoke(x, new Object[0]);
				} catch (final Throwable t) {
					final Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				// The cause is the Throwable returned by the second reflective call, not x itself.
				throw new FingerprintRuntimeException(c, d, w);
			}
			// With oneValue 1, zeroValue becomes 34 and oneValue becomes (34+105)%128 = 11.
			zeroValue = (oneValue + 33) % 128;
			oneValue = (zeroValue + 105) % 128;
			return fingerprint;
		} catch (final Throwable t) {
			// Rethrows checked throwables, such as the ones from reflection, unchanged and
			// undeclared.
			throw sneakyThrow(t);
		}
	}

	// Decodes a string from the byte table.
	private static String decryptString(final short length, final short offset, final byte base) {
		// The output has 8 + 2*length bytes. Each later byte is the previous byte minus the table
		// byte at ix, minus 9. Arguments (1,1,0) give ix 4, a first byte of 103 and 10 bytes.
		// Arguments (0,0,0) give ix 13 and 8 bytes.
		int ix = 13 - (9 * offset);
		int i = 0;
		int val = 103 - (2 * base);
		final byte[] sequence = tableBytes;
		final int size = (8 + (2 * length));
		final byte[] text = new byte[size];
		int character = 0;
		int padding = 0;
		boolean flag;
		if (sequence == null) {
			character = size;
			padding = val;
			flag = false;
		} else {
			flag = true;
		}
		while (true) {
			if (flag) {
				text[i++] = (byte) val;
				if (i == size) {
					return new String(text, 0);
				} else {
					character = val;
					padding = sequence[ix];
					flag = false;
				}
			} else {
				val = character + (-padding) - 9;
				++ix;
				flag = true;
			}
		}
	}

	private static void initTable() {
		tableBytes = new byte[] {};
		tableSeed = 71;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
