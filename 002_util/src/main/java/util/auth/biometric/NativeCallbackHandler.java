/*
 * Native callback that copies two native buffers, a uuid and a value, into Java byte arrays
 * through a reflective `getByteArray(0, length)` call on each `Pointer`. It then enrolls the value
 * through `BioAuthInput` under the hex form of the uuid. Returns 0 on success, -101 when either
 * pointer is null or its length is not positive, -100 for `IdpAuthException` and -3000 for
 * `CodedException` from enrolment. The value is checked and copied before the uuid is examined.
 * Other throwables are rethrown unwrapped through `sneakyThrow`.
 */
package util.auth.biometric;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.sun.jna.Pointer;
import util.idp.core.CodedException;
import util.hex.HexCodec;
import util.memory3.NativeBridge.BridgeLibraryB.IntPointerCallback;
import util.device.probe.SecureBytes;

public class NativeCallbackHandler implements IntPointerCallback {

	// parity counters; they only pick between branches
	private static int lastStatus = 0;
	private static int counter = 1;

	@Override
	public int callback(Pointer uuid, int uuidLength, Pointer value, int valueLength) {
		try {
			int mix = lastStatus + 29;
			counter = mix % 128;
			valueCheck:
			if (value != null) {
				int check = lastStatus + 21;
				counter = check % 128;
				if (check % 2 != 0) {
					if (valueLength <= 0) {
						break valueCheck;
					}
				} else {
					// deliberately dereferences null
					((NativeCallbackHandler) null).superHashCode();
					if (valueLength <= 0) {
						break valueCheck;
					}
				}
				int step = counter + 25;
				lastStatus = step % 128;
				byte[] valueBytes;
				try {
					// Copies `valueLength` bytes from offset 0 of `value`; the unwrapping below
					// rethrows the invoked method's own exception.
					valueBytes = (byte[]) Class.forName("").getMethod("getByteArray", Long.TYPE, Integer.TYPE).invoke(value, 0L, valueLength);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				step = counter + 77;
				lastStatus = step % 128;
				step = lastStatus + 67;
				counter = step % 128;
				if (uuid != null) {
					step = lastStatus + 43;
					counter = step % 128;
					if (uuidLength > 0) {
						step = lastStatus + 117;
						counter = step % 128;
						byte[] uuidBytes;
						switch (step % 2 == 0 ? 0 : 1) {
							case 1:
								try {
									uuidBytes = (byte[]) Class.forName("").getMethod("getByteArray", Long.TYPE, Integer.TYPE).invoke(uuid, 0L, uuidLength);
								} catch (Throwable e) {
									Throwable cause = e.getCause();
									if (cause != null) {
										throw cause;
									}
									throw e;
								}
								break;
							default:
								try {
									uuidBytes = (byte[]) Class.forName("").getMethod("getByteArray", Long.TYPE, Integer.TYPE).invoke(uuid, 0L, uuidLength);
								} catch (Throwable e) {
									Throwable cause = e.getCause();
									if (cause != null) {
										throw cause;
									}
									throw e;
								}
								break;
						}
						try {
							// The same hex string is passed both to the constructor and as the
							// enrolment key.
							String hexId = HexCodec.bytesToHex(uuidBytes);
							new BioAuthInput(hexId).enroll(hexId, new SecureBytes(valueBytes, true));
						} catch (IdpAuthException cause4) {
							return -100;
						} catch (CodedException cause5) {
							return -3000;
						}
						step = lastStatus + 61;
						counter = step % 128;
						step = lastStatus + 33;
						counter = step % 128;
						int status;
						// Both branches yield 0, so success always returns 0.
						switch (step % 2 == 0 ? 9 : 35) {
							case 9:
								status = 0;
								break;
							default:
								status = 0;
								break;
						}
						step = counter + 57;
						lastStatus = step % 128;
						return status;
					}
				}
				step = lastStatus + 109;
				counter = step % 128;
				if (step % 2 == 0) {
					// deliberately dereferences null
					int length = ((Object[]) null).length;
				}
				// Reached when `uuid` is null or `uuidLength` is not positive, after the value was
				// already copied.
				return -101;
			}
			int step = lastStatus + 19;
			counter = step % 128;
			return -101;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * The class extends only `Object`, so this is `Object`'s identity-based hash code.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
