/*
 * Returns an identifier string from the given TelephonyManager by reflectively calling up to three
 * no-argument methods, trying each next one only when the previous returned null. Both the class
 * name and each method name are rebuilt at call time by decodeString from a static byte table
 * filled in the static initializer. Any failure in the reflective calls escapes as an undeclared
 * throwable, preferring its wrapped cause.
 */
package util.device.probe;

import android.telephony.TelephonyManager;

public class DeviceIdReader {

	private TelephonyManager telephonyManager;

	public DeviceIdReader(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}
	
	public String getDeviceId() {
		
		String x = null;
		
		try {
			// A null manager skips every call and yields null.
			if (null != telephonyManager) {
				x = (String) Class.forName(decodeString( (short)27, (byte)1, ((short)33)) ).getMethod( decodeString( (short)4, (byte)0, ((short)43)) ).invoke(telephonyManager);
				if (null == x) {
					(x) = (String) Class.forName(decodeString( (short)27, (byte)1, ((short)33)) ).getMethod( decodeString( (short)0, (byte)0, ((short)0)) ).invoke(telephonyManager);
					if (null == x) {
						(x) = (String) Class.forName(decodeString( (short)27, (byte)1, ((short)33)) ).getMethod( decodeString( (short)0, (byte)0, ((short)49)) ).invoke(telephonyManager);
					}
				}
			}
		} catch (Throwable e) {
			// reflective calls wrap the real failure, so the cause is thrown when there is one
			Throwable cause = e.getCause();
			if (cause != null) {
				throw rethrow(cause);
			}
			throw rethrow(e);
		}
		
		return x;
	}

	// throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked throwable passes without a throws clause; the
		// return type lets callers write throw.
		throw (T) thrown;
	}

	private static int encodedLength ;
	private static byte[] encodedBytes ;

	static {

		initEncodedData();
	}

	private static void initEncodedData() {

		DeviceIdReader.encodedBytes = new byte[] {23, 100, 46, -31, 0, -17, 37, -26, -6, 3, 0, -17, 46, -35, -19, 11, 4, -4, 26, -29, -15, 8, -16, 1, 4, 3, 52, -72, 13, -9, 5, -13, 6, -9, -1, -13, 73, -40, -19, -9, 5, -13, 6, -9, -1, -13, 42, -22, -15, 11, -8, 0, -15, 0, -17, 41, -38, 6, -6};
		DeviceIdReader.encodedLength = 226;
	}

	// rebuilds a string of (length + 7) characters from the encoded table
	private static String decodeString( final short length, final byte seed, final short key) {


		final byte[] bytes = DeviceIdReader.encodedBytes;

		final int count = length + 7;
		final byte[] res = new byte[count];

		int i = 0;
		// The first character comes from seed. Each later character adds minus the next table byte
		// minus two. The value of key sets the starting index 53 - key, and length + 6 bytes are
		// read from there, so that range must fit inside the table.
		int value = 103 - 6 * seed;
		int k = 53 - key;

		while (true) {

			res[i] = (byte)value;
			if (i == count-1) {

				// This constructor makes each byte one character with high byte zero.
				return new String(res, 0);
			}
			i++;
			value += -bytes[k] - 2;
			k++;
		}
	}
}
