/*
 * Serializes an outgoing message payload as JSON using the shared Gson, then encodes the text with
 * a charset name built by decodeString. The shift argument is 127 or 71, chosen by the parity of
 * nextState + 59. decodeString builds its result by looking up key values in charTable. The static
 * fields fromBytes, fromChars and offset, set in the static block, decide which key array
 * decodeString reads and what it subtracts from each character. A charset failure becomes an
 * OobException carrying the reflected message, and Throwables leave serialize unwrapped through
 * sneakyThrow.
 */
package util.oob2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.json.adapters.GsonRegistry;

/**
 * Serializes outgoing message payload to bytes
 */
public class PayloadMessageSerializer implements OobOutgoingMessageHandler {

	/**
	 * Lookup table that decodeString indexes with key values adjusted by the shift.
	 */
	private static char[] charTable;
	/**
	 * Subtracted from every character that decodeString looks up; the static block sets it to 123.
	 */
	private static int offset;
	/**
	 * Together with fromBytes, selects which key array decodeString reads. Both flags are left
	 * true, so the byte path is used.
	 */
	private static boolean fromChars;
	private static boolean fromBytes;
	private static int cursor;
	private static int nextState;
	private static byte[] keyBytes;
	private static int seed;

	static {
		initKeys();
		cursor = 0;
		nextState = 1;
		offset = 123;
		charTable = new char[]{};
		fromBytes = true;
		fromChars = true;
	}

    @Override
    public byte[] serialize(OobOutgoingMessage message) throws OobException {
        try {
            int filler = 2 % 2;
            int state = nextState;
            int constant = -59;
            int negated = -constant;
            int inverted = state ^ ~negated;
            int masked = state & negated;
            int merged = state | -constant;
            // This works out to (s & 59) + (s | 59), which is s + 59, so nextState 1 gives 60.
            // That is even, so shift 127 is used.
            int step = (masked ^ merged) + ((masked & merged) << 1);
            cursor = step % 128;
            byte[] bytes;
            encode: {
                UnsupportedEncodingException failure;
                if (step % 2 == 0) {
                    String data = GsonRegistry.getGson().toJson(message);
                    try {
                        bytes = data.getBytes(decodeString(null, null, "", 127).intern());
                        break encode;
                    } catch (UnsupportedEncodingException e) {
                        failure = e;
                    }
                } else {
                    String data = GsonRegistry.getGson().toJson(message);
                    try {
                        bytes = data.getBytes(decodeString(null, null, "", 71).intern());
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
                    // decodeLiteral(0, 0, 0) builds a 2*0+10 = 10 byte name.
                    byte position = (byte) first;
                    errorMessage = (String) exceptionClass.getMethod(decodeLiteral(first, position, (byte) position), null).invoke(failure, null);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new OobException(failure, errorMessage);
            }
            int lastState = cursor;
            // (c & 19) + (c | 19) equals c + 19. cursor here is the value decodeString last
            // stored, not the step computed above.
            int lastStep = (lastState & 0x13) + (lastState | 0x13);
            nextState = lastStep % 128;
            if (lastStep % 2 == 0) {
                try {
                    ((PayloadMessageSerializer) null).superHashCode();
                    return bytes;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return bytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

	/**
	 * Turns one key array into text. Bytes from byteText are used when fromBytes is true, chars
	 * when only fromChars is true, and indices otherwise. On the paths that step one position at a
	 * time, output k reads the key at length-1-k, so the keys are read in reverse.
	 */
	private static String decodeString(String chars, int[] indices, String byteText, int shift) {
		try {
			Object byteSource = byteText;
			Object charSource = chars;
			int filler = 2 % 2;
			int step = nextState + 119;
			cursor = step % 128;
			convert: {
				if (step % 2 != 0) {
					try {
						int trap = 50 / 0;
						if (byteSource == null) {
							break convert;
						}
					} catch (Throwable e) {
						throw e;
					}
					byteSource = ((String) byteSource).getBytes("ISO-8859-1");
				} else if (byteSource != null) {
					// ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the key
					// array has one entry per character. Values of 128 and above become negative
					// bytes.
					byteSource = ((String) byteSource).getBytes("ISO-8859-1");
				}
			}
			byte[] bytes = (byte[]) byteSource;
			if (charSource != null) {
				int charStep = nextState + 109;
				cursor = charStep % 128;
				if (charStep % 2 != 0) {
					charSource = ((String) charSource).toCharArray();
					try {
						int trap = 23 / 0;
					} catch (Throwable e) {
						throw e;
					}
				} else {
					charSource = ((String) charSource).toCharArray();
				}
				int unusedValue = 2 % 2;
			}
			char[] charKeys = (char[]) charSource;
			int[] indexKeys = indices;
			byte[] byteKeys = bytes;
			int base = shift;
			char[] fc = charTable;
			int delta = offset;

			// Because the static block leaves fromBytes true, the byte path at the end of this
			// method is the one taken.
			if (!fromBytes) {
				if (fromChars) {
					char[] keys = charKeys;
					int length;
					char[] out = new char[length = charKeys.length];
					int k = 0;
					int unusedValue = 2 % 2;
					while (k < length) {
						int loopStep = nextState + 93;
						cursor = loopStep % 128;
						if (loopStep % 2 != 0) {
							out[k] = (char) (fc[keys[length >>> 1 >>> k] - base] >> delta);
							k += 47;
							continue;
						}
						out[k] = (char) (fc[keys[length - 1 - k] - base] - delta);
						k++;
					}
					return new String(out);
				}
				int[] keys = indexKeys;
				int length;
				char[] out = new char[length = indexKeys.length];
				for (int k = 0; k < length; k++) {
					// Works like the char path, but the keys come from an int array.
					out[k] = (char) (fc[keys[length - 1 - k] - base] - delta);
				}
				return new String(out);
			}

			byte[] keys = byteKeys;
			int length;
			char[] out = new char[length = byteKeys.length];
			int k = 0;
			while (k < length) {
				int loopStep = nextState + 87;
				cursor = loopStep % 128;
				if (loopStep % 2 != 0) {
					out[k] = (char) (fc[keys[(length << 0) + k] / base] >>> delta);
					k += 77;
					continue;
				}
				// The byte path adds base where the other paths subtract it. For example, a key
				// byte of 5 with base 127 reads fc[132], and 123 is then subtracted.
				out[k] = (char) (fc[keys[length - 1 - k] + base] - delta);
				k++;
			}
			return new String(out);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Builds a 2*size+10 byte string. The first byte is 3*first + 103, and each later byte k is
	 * byte k-1 plus keyBytes[3*position+3+k] minus 7.
	 */
	private static String decodeLiteral(short first, short position, byte size) {
		int last = 2 * size;
		last += 10;
		int k = 0;
		byte[] source = keyBytes;
		int value = 3 * first;
		value += 103;
		int index = 3 * position;
		index += 4;
		byte[] out = new byte[last];
		last--;
		int previous = 0;
		int delta = 0;
		boolean emit;

		if (source == null) {
			previous = last;
			delta = value;
			emit = false;
		} else {
			emit = true;
		}

		while (true) {
			if (emit) {
				out[k] = (byte) value;
				if (k++ == last) {
					return new String(out, 0);
				}
				previous = value;
				delta = source[index];
				emit = false;
				continue;
			}
			index++;
			value = previous + delta - 7;
			emit = true;
		}
	}

	/**
	 * Sets keyBytes before decodeLiteral can read it.
	 */
	private static void initKeys() {
		keyBytes = new byte[]{};
		seed = 53;
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Returns the hash code computed by Object, since this class declares no hashCode of its own.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
