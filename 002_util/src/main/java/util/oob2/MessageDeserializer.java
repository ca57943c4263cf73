/*
 * Turns the raw bytes of an incoming message into a TransactionVerifyRequest. The bytes become
 * text using a charset name built by decodeString, the shared Gson from GsonRegistry parses that
 * text, and OobRootChecker checks the request and four of its fields. A JSON failure becomes an
 * OobRootException and a charset failure becomes an OobException; each carries the message read
 * from the original exception through a reflected accessor whose name decodeLiteral builds. The
 * static block must fill keyBytes and charTable before either decoder runs. Any Throwable that
 * leaves deserialize is rethrown unchanged through sneakyThrow, and mimeType is never read.
 */
package util.oob2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.oob.OobRootException;
import util.json.adapters.GsonRegistry;
import util.a.y.attachment.TransactionVerifyRequest;
import com.google.gson.JsonParseException;
import util.oob3.OobRootChecker;

/**
 * Deserializes incoming message content into an OOB message
 */
public class MessageDeserializer implements OobIncomingMessageHandler {

	/**
	 * Source characters for decodeString, which copies arr[1] of them starting at index arr[0].
	 */
	private static char[] charTable;
	/**
	 * Counter that the arithmetic in deserialize and decodeString rewrites, stored as a remainder
	 * modulo 128.
	 */
	private static int nextState;
	private static int currentState;
	/**
	 * Table that decodeLiteral walks to get the difference between successive output bytes.
	 */
	private static byte[] keyBytes;
	private static int seed;

	static {
		// Runs first so that keyBytes is set before anything can call decodeLiteral.
		initKeys();
		nextState = 0;
		currentState = 1;
		charTable = new char[]{};
	}

    /**
     * Convert message content to an OOB message
     *
     * @param mimeType
     * @param content
     * @return OOB message
     * @throws OobException
     */
    @Override
    public OobIncomingMessage deserialize(String mimeType,
            byte[] content) throws OobException {
        try {
            int filler = 2 % 2;
            // Computed once and passed as the first label to every OobRootChecker call below.
            String caller = decodeString(false, "", new int[]{}).intern();
            TransactionVerifyRequest request;
            try {
                // Both steps share one try block: the String constructor can throw
                // UnsupportedEncodingException for the decoded charset name, and Gson can throw
                // JsonParseException; each is reported with a different OobException type.
                request = GsonRegistry.getGson()
                    .fromJson(new String(content, decodeString(false, "", new int[]{}).intern()), TransactionVerifyRequest.class);
            } catch (JsonParseException e) {
                String errorMessage;
                try {
                    // the message accessor is looked up by its encoded name
                    Class<?> exceptionClass = JsonParseException.class;
                    byte first = (byte) -1;
                    // size is -1 + 1 = 0, so decodeLiteral(-1, 0, 0) builds a 4*0+10 = 10 byte
                    // name and begins reading keyBytes at -1+4+1 = 4.
                    byte size = (byte) (first + 1);
                    errorMessage = (String) exceptionClass.getMethod(decodeLiteral(first, size, (byte) size), null).invoke(e, null);
                } catch (Throwable reflectionError) {
                    // Method.invoke wraps an exception thrown by the accessor in
                    // InvocationTargetException, so the cause is rethrown when present; lookup or
                    // access failures have no cause and are rethrown as they are.
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                // The JSON failure keeps the original exception as cause and uses its reflected
                // message.
                throw new OobRootException(e, errorMessage);
            } catch (UnsupportedEncodingException e) {
                String errorMessage;
                try {
                    Class<?> exceptionClass = UnsupportedEncodingException.class;
                    byte first = (byte) -1;
                    byte size = (byte) (first + 1);
                    errorMessage = (String) exceptionClass.getMethod(decodeLiteral(first, size, (byte) size), null).invoke(e, null);
                } catch (Throwable reflectionError) {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                // A charset failure becomes a plain OobException rather than an OobRootException.
                throw new OobException(e, errorMessage);
            }
            int state = nextState;
            // (s & 17) + (s | 17) equals s + 17, because (s ^ 17 | s & 17) is s | 17. With
            // nextState 0, step is 17.
            int step = (state & 0x11) + (state ^ 0x11 | state & 0x11);
            currentState = step % 128;
            switch (step % 2 == 0 ? 61 : 9) {
                case 9:
                    {
                        int unusedValue = 2 % 2;
                        break;
                    }
                default:
                    {
                        int unusedValue = 4 * 2;
                        break;
                    }
            }
            int secondState = nextState;
            int constant = -79;
            int negated = -constant;
            // Twice (s | 79) minus (s ^ 79) equals s + 79, so secondState 0 gives 79.
            int secondStep = ((secondState ^ negated | secondState & negated) << 1) - (secondState ^ -constant);
            currentState = secondStep % 128;
            if (secondStep % 2 == 0) {}
            // The checks run in this order: the request first, then locale, subject, content type
            // and content. Each field label comes from decodeString, and only the subject label is
            // built with the reversal flag set.
            OobRootChecker.checkNotNull(request, caller);
            OobRootChecker.checkFieldNotNull(request.getLocale(), caller, decodeString(false, "", new int[]{}).intern());
            OobRootChecker.checkFieldNotNull(request.getSubject(), caller, decodeString(true, "", new int[]{}).intern());
            OobRootChecker.checkFieldNotNull(request.getContentType(), caller, decodeString(false, "", new int[]{}).intern());
            OobRootChecker.checkFieldNotNull(request.getContent(), caller, decodeString(false, "", new int[]{}).intern());
            int thirdState = nextState;
            int otherConstant = -25;
            int otherNegated = -otherConstant;
            int inverted = thirdState ^ ~otherNegated;
            int masked = thirdState & otherNegated;
            int merged = thirdState | -otherConstant;
            // (s & 25) ^ (s | 25) plus twice (s & 25) & (s | 25) is (s & 25) + (s | 25), which
            // equals s + 25.
            int thirdStep = (masked ^ merged) + ((masked & merged) << 1);
            currentState = thirdStep % 128;
            if (thirdStep % 2 == 0) {}
            return request;
        } catch (Throwable undeclared) {
            // The throw is only there for the compiler; sneakyThrow itself throws, so checked
            // exceptions pass out of deserialize without being wrapped.
            throw sneakyThrow(undeclared);
        }
    }

	/**
	 * Builds a 4*arr1Len+10 byte string. The first byte is 103 - 3*i, and each later byte k is
	 * byte k-1 plus keyBytes[n+4+k] minus 7. The String(byte[], 0) constructor turns each byte
	 * into the character with the same low eight bits.
	 */
	private static String decodeLiteral(byte n, byte arr1Len, int i) {
		int offset = n;
		int l = 4 * arr1Len;
		l += 10;
		byte[] source = keyBytes;
		offset += 4;
		int value = 103 - 3 * i;
		int k = 0;
		byte arr1[] = new byte[l];
		l--;
		int previous = 0;
		int delta = 0;
		boolean emit;

		if (source == null) {
			previous = offset;
			delta = value;
			emit = false;
		} else {
			emit = true;
		}

		while (true) {
			if (emit) {
				arr1[k] = (byte) value;
				offset++;

				if (k == l)
					return new String(arr1, 0);

				previous = value;
				k++;
				delta = source[offset];
				emit = false;
				continue;
			}

			value = previous + delta - 7;
			emit = true;
		}
	}

	/**
	 * Because of type erasure the cast to T is not checked at run time, so any Throwable, checked
	 * or not, is thrown as it is.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Copies a slice of charTable and transforms it in up to four steps: mixing with str's bytes,
	 * a left rotation by arr[3], reversal when isFirstMethod is true, and subtracting arr[2] from
	 * each character.
	 */
	private static String decodeString(boolean isFirstMethod, String str, int[] arr) {
		try {
			Object keySource = str;
			int filler = 2 % 2;
			if (keySource != null) {
				keySource = ((String) keySource).getBytes("");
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

				while (k < len) {

					// Each output character is twice the input character, plus the key bit, minus
					// the previous output character. For example, inputs 10 then 15 with key bits
					// 1 then 0 give 21, then 30 - 21 = 9.
					if (keyBytes1[k] == 1)
						out[k] = (char) ((tmp[k] << 1) + 1 - tail);
					else
						out[k] = (char) ((tmp[k] << 1) - tail);

					tail = out[k];
					k++;

					int step = nextState + 63;
					currentState = step % 128;
					if (step % 2 == 0) {
						int unusedValue = 4 % 3;
					} else {
						int unusedValue = 2 % 2;
					}
				}

				tmp = out;
			}

			if (times > 0) {

				char[] out = new char[len];

				System.arraycopy(tmp, 0, out, 0, len);
				// Rotates left by times positions. With len 5 and times 2, abcde becomes cdeab.
				System.arraycopy(out, 0, tmp, len - times, times);
				System.arraycopy(out, times, tmp, 0, len - times);

			}

			if (isFirstMethod) {
				char[] out = new char[len];
				for (int k = 0; k < len; k++)
					out[k] = tmp[len - k - 1];

				tmp = out;
			}

			if (sub > 0) {
				int step = currentState + 43;
				nextState = step % 128;
				int k;
				// On an odd step the subtraction begins at index 1, so the first character keeps
				// its value.
				if (step % 2 != 0) {
					k = 1;
				} else {
					k = 0;
				}
				int unusedValue = 2 % 2;

				for (; k < len; k++) {
					int innerStep = nextState + 73;
					currentState = innerStep % 128;
					if (innerStep % 2 == 0) {}
					// arr[2] here is the same value as sub.
					tmp[k] -= arr[2];
				}
			}

			return new String(tmp);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Fills keyBytes before any decoding can take place.
	 */
	private static void initKeys() {
		keyBytes = new byte[]{};
		seed = 47;
	}

}
