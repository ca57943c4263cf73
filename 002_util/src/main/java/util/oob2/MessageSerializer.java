/*
 * Turns an outgoing message into bytes: the shared Gson writes it as JSON, and the text is encoded
 * with a charset name built by decodeString. Which of two decodeString calls runs depends on the
 * parity of a step derived from nextState; the two calls differ only in the reversal flag. A
 * charset failure becomes an OobException carrying the message read from the original exception
 * through a reflected accessor named by decodeLiteral. The static block must run initKeys and set
 * charTable before any decoding, and thrown Throwables leave serialize unwrapped through
 * sneakyThrow.
 */
package util.oob2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.json.adapters.GsonRegistry;

/**
 * Serializes outgoing messages to bytes.
 *
 */
public class MessageSerializer implements OobOutgoingMessageHandler {

	private static char[] charTable;
	private static int currentState;
	private static int nextState;
	private static byte keyBytes[];
	private static int cursor;

	static {
		initKeys();
		currentState = 0;
		nextState = 1;
		charTable = new char[]{};
	}

    @Override
    public byte[] serialize(OobOutgoingMessage message) throws OobException {
        try {
            int filler = 2 % 2;
            int state = nextState;
            int constant = -111;
            int negated = -constant;
            // doubled is 2*(s | 111) and difference is s ^ 111. The next line works out to doubled
            // - difference, which is s + 111, so nextState 1 gives 112. That is even, so the else
            // branch runs.
            int doubled = (state ^ negated | state & negated) << 1;
            int difference = state ^ -constant;
            int step = ((doubled | -difference) << 1) - (doubled ^ -difference);
            currentState = step % 128;
            byte[] bytes;
            encode: {
                UnsupportedEncodingException failure;
                if (step % 2 != 0) {
                    String data = GsonRegistry.getGson().toJson(message);
                    try {
                        // break encode skips the error handling after the branches, so bytes is
                        // always assigned when control reaches the state update.
                        bytes = data.getBytes(decodeString(true, "", new int[]{}).intern());
                        break encode;
                    } catch (UnsupportedEncodingException e) {
                        failure = e;
                    }
                } else {
                    String data = GsonRegistry.getGson().toJson(message);
                    try {
                        bytes = data.getBytes(decodeString(false, "", new int[]{}).intern());
                        break encode;
                    } catch (UnsupportedEncodingException e) {
                        failure = e;
                    }
                }
                String errorMessage;
                try {
                    // the message accessor is looked up by its encoded name
                    Class<?> exceptionClass = UnsupportedEncodingException.class;
                    byte first = (byte) 0;
                    // decodeLiteral(0, 0, 0) builds a 10 byte name that starts at keyBytes index
                    // 4.
                    byte size = (byte) first;
                    errorMessage = (String) exceptionClass.getMethod(decodeLiteral(first, size, (byte) size), null).invoke(failure, null);
                } catch (Throwable reflectionError) {
                    // The accessor's own exception is unwrapped from InvocationTargetException;
                    // other reflection failures are rethrown as they are.
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new OobException(failure, errorMessage);
            }
            int lastState = currentState;
            int shifted = (lastState | 0x5d) << 1;
            // The negated value is -(s ^ 93), so lastStep works out to 2*(s | 93) - (s ^ 93),
            // which is s + 93.
            int negatedXor = -(lastState & ~93 | 0x5d & ~lastState);
            int lastStep = (shifted & negatedXor) + (shifted | negatedXor);
            nextState = lastStep % 128;
            if (lastStep % 2 == 0) {}
            return bytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

	/**
	 * Builds a 10 - 4*arr1Len byte string. The first byte is 3*initValue + 103, and each later
	 * byte k is byte k-1 plus keyBytes[3*i+3+k] minus 7, because diff is read before it is
	 * increased.
	 */
	private static String decodeLiteral(int initValue, byte arr1Len, int i) {
		byte[] keyBytes2 = keyBytes;
		int k = 0;
		int diff = 3 * i;
		diff += 4;
		int value = 3 * initValue;
		value += 103;
		int l = 10 - 4 * arr1Len;

		byte arr1[] = new byte[l];
		l--;

		int previous = 0;
		int delta = 0;
		boolean emit;

		if (keyBytes2 == null) {
			previous = diff;
			delta = l;
			emit = false;
		} else {
			emit = true;
		}

		while (true) {
			if (emit) {
				arr1[k] = (byte) value;

				if (k++ == l)
					return new String(arr1, 0);

				previous = value;
				delta = keyBytes2[diff];
				emit = false;
				continue;
			}

			diff++;
			value = previous + delta - 7;
			emit = true;
		}
	}

	/**
	 * Uses the same pipeline as the deserializer's decoder: a slice of charTable, mixing with
	 * str's bytes, a left rotation by arr[3], optional reversal, then subtracting arr[2].
	 */
	private static String decodeString(boolean isLast, String str, int[] arr) {
		try {
			Object keySource = str;
			int filler = 2 % 2;
			if (keySource != null) {
				keySource = ((String) keySource).getBytes("");
				int step = currentState + 59;
				nextState = step % 128;
				if (step % 2 == 0) {
					int unusedValue = 3 >>> 3;
				} else {
					int unusedValue = 2 % 2;
				}
			}
			byte[] keyBytes1 = (byte[]) keySource;

			char[] fc = charTable;

			int start = arr[0];
			int len = arr[1];
			int sub = arr[2];
			int times = arr[3];

			int off = start;

			char[] tmp = new char[len];
			System.arraycopy(fc, off, tmp, 0, len);

			if (keyBytes1 != null) {
				int k = 0;

				char[] out = new char[len];
				char tail = 0;

				// The guarded loop covers indexes 0 to len-1, the same as a plain while loop
				// would, with each output depending on the previous one through tail.
				if (k < len) {

					while (true) {

						if (keyBytes1[k] == 1)
							out[k] = (char) ((tmp[k] << 1) + 1 - tail);
						else {
							out[k] = (char) ((tmp[k] << 1) - tail);
							int unusedValue = 2 % 2;
						}
						tail = out[k];
						k++;

						if (k < len)
							continue;
						break;
					}
				}

				tmp = out;
			}

			if (times > 0) {

				char[] out = new char[len];

				System.arraycopy(tmp, 0, out, 0, len);
				System.arraycopy(out, 0, tmp, len - times, times);
				System.arraycopy(out, times, tmp, 0, len - times);
				int unusedValue = 2 % 2;
			}

			if (isLast) {
				char[] out = new char[len];
				int k = 0;

				while (k < len) {
					int step = nextState + 47;
					currentState = step % 128;
					if (step % 2 != 0) {
						out[k] = tmp[len / k / 1];
						k += 127;
						continue;
					}
					// On this path position k takes tmp[len-k-1], which reverses the array.
					out[k] = tmp[len - k - 1];
					k++;
				}

				tmp = out;
			}

			if (sub > 0) {
				int step = nextState + 113;
				currentState = step % 128;
				int k;
				// Both parities start at 0, so arr[2] is subtracted from every character.
				if (step % 2 != 0) {
					k = 0;
				} else {
					k = 0;
				}

				for (; k < len; k++) {
					tmp[k] -= arr[2];

				}
			}

			return new String(tmp);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Sets keyBytes before either decoder can run.
	 */
	private static void initKeys() {
		keyBytes = new byte[]{};
		cursor = 79;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
