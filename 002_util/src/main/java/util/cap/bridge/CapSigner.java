/*
 * Opens a native handle on top of a CapSession and uses it to produce strings from native CAP
 * operations. The constructor calls NativeCipher.openHandle with the session pointer. Each public
 * operation then passes that handle, plus the handle of a NativeAuthInput, to a NativeCipher entry
 * point and checks the result code with SecureCall.verify. It then decodes up to 100 output bytes
 * into a String with the platform default charset. finalize releases the handle through
 * NativeReleaser, so the constructor must succeed before any operation is used.
 */
package util.cap.bridge;

import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.auth.modes.NativeAuthInput;
import util.device.probe.CodecUtil;
import util.counter.SecureCall;
import util.otp.errors.SettingsException;
import util.otp.errors.ValidationException;
import util.error.WrappedException;

public class CapSigner {
	/**
	 * Holding the session keeps its NativeHandle reachable, so the session pointer is not
	 * finalized and released while this signer is alive.
	 */
	protected CapSession session;
	/**
	 * Handle opened by the constructor and used by every operation. finalize sets it to null after
	 * releasing it, so a later pass skips the release.
	 */
	private Pointer nativeHandle;
    // control-flow guard state
    private static int guardCounter = 0;
    private static int guardState =  1;
    /**
     * Filled by initEncodedData from the static initializer and read only by unscramble, which the
     * constructor's error path needs.
     */
    private static byte[] encodedData;
    private static int stringKey;

    static {
        initEncodedData();

    }

	public CapSigner(CapSession session) {
        try {
		    this.session = session;
		    PointerByReference nativeHandleRef = new PointerByReference();
		    // A null session throws NullPointerException here. The outer catch rethrows it
		    // unchanged.
		    int errorCode = NativeCipher.instance.openHandle(session.getHandle(), nativeHandleRef);
            try {
                SecureCall.verify(errorCode);
            } catch (IdpException e) {
                String message;
                try {
                    // reflective lookup on the caught exception
                    message = (String) IdpException.class
                            .getMethod(unscramble((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable reflectionError) {
                    // If the reflective call itself fails, its cause is thrown when there is one
                    // (for an InvocationTargetException, the exception raised inside the method).
                    // Otherwise the reflection error is thrown.
                    Throwable cause = reflectionError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new IllegalStateException(message);
            }
		    // Stored only after verify passes, so nativeHandle stays null when opening fails.
		    this.nativeHandle = nativeHandleRef.getValue();
        } catch (Throwable undeclared) {
            // The constructor declares no checked exceptions, so every Throwable, including
            // IdpException paths, leaves through sneakyThrow unchanged.
            throw sneakyThrow(undeclared);
        }
	}

    /**
     * Releases nativeHandle if it is set, then calls the superclass finalizer. If the release
     * fails, super.finalize still runs and the release error is rethrown. An error from
     * super.finalize alone is dropped.
     */
    @Override
    public void finalize() {
        try {
            int guardSeed = 2 % 2;
            int guardBase = guardState;
            int guardOffset = -81;
            int guardNeg = -guardOffset;
            int guardMix = (guardBase & guardNeg) - ~-(-(guardBase | -guardOffset)) - 1;
            guardCounter = guardMix % 128;
            try {
                boolean hasHandle;
                if (guardMix % 2 == 0) {
                    hasHandle = nativeHandle != null;
                } else {
                    Pointer pending = nativeHandle;
                    int quotient = 18 / 0;
                    hasHandle = pending != null;
                }
                if (hasHandle) {
                    int guardNext = guardCounter;
                    int guardSum = (guardNext & ~95 | 0x5f & ~guardNext) + ((guardNext & 0x5f) << 1);
                    guardState = guardSum % 128;
                    NativeReleaser.instance.releaseHandle(nativeHandle);
                    // Cleared right after the release so the same native handle is never passed to
                    // releaseHandle twice.
                    nativeHandle = null;
                    if (guardSum % 2 == 0) {
                        ((CapSigner) null).hashCode();
                    }
                    int guardLast = guardState;
                    int guardShifted = (guardLast ^ 0xf | guardLast & 0xf) << 1;
                    int guardNegXor = -(guardLast ^ 0xf);
                    guardCounter = ((guardShifted & guardNegXor) + (guardShifted | guardNegXor)) % 128;
                }
            } catch (Throwable releaseError) {
                try {
                    super.finalize();
                } catch (Throwable ignored) {}
                throw releaseError;
            }
            try {
                super.finalize();
                int guardAfter = guardCounter - ~75;
                guardState = ((guardAfter ^ -1) + ((guardAfter & -1) << 1)) % 128;
            } catch (Throwable ignored) {
                // errors from the superclass finalizer are not propagated
            }
            int guardTail = guardState - (0x37 & ~-1 | ~0 & ~55);
            guardCounter = ((guardTail & -1) + (guardTail | -1)) % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

	/**
	 * Sends data as bytes in the default charset with their byte count. A null data throws
	 * NullPointerException. outputLength is an in-out count: it starts at the capacity of 100, and
	 * the native call replaces it with the number of bytes written. For example, 8 gives a string
	 * from buf[0..7].
	 */
	public String encodeData(final NativeAuthInput input, final String data) throws ValidationException, SettingsException, WrappedException, IdpException {
        int guardSeed = 2 % 2;
        CodecUtil.requireAllNonNull(input);
        byte[] buf = new byte[100];
        int[] outputLength = new int[1];
        outputLength[0] = buf.length;
        SecureCall.verify(NativeCipher.instance.processSized(nativeHandle, input.getHandle(),
                data.getBytes(), data.getBytes().length, buf, outputLength));
        // A returned length above 100 or below 0 makes this String constructor throw
        // IndexOutOfBoundsException.
        String outbuf = new String(buf, 0, outputLength[0]);
        int guard = guardState;
        int guardXor = guard & ~47 | 0x2f & ~guard;
        int guardCarry = -((guard & 0x2f) << 1);
        guardCounter = ((guardXor & -guardCarry) + (guardXor | -guardCarry)) % 128;
        return outbuf;
    }

	/**
	 * readedVal is required, because getBytes is called on it. otcKeyLabel and readedData are
	 * optional: each null is passed to native code as a null buffer with length 0. For example, a
	 * label "AB" in the default charset is sent as 2 bytes with length 2, and readedData is sent
	 * as given with its array length.
	 */
	public String generateCode(final NativeAuthInput input, final String readedVal,
			final String otcKeyLabel, final byte[] readedData)
			throws ValidationException, SettingsException, WrappedException,
			IdpException {
        int guardSeed = 2 % 2;
        int guardBase = guardState;
        int guardLow = guardBase & 0x31;
        int guardHigh = -(guardBase ^ 0x31 | guardBase & 0x31);
        guardCounter = ((guardLow ^ -guardHigh) + ((guardLow & -guardHigh) << 1)) % 128;
        CodecUtil.requireAllNonNull(input);
		byte[] buf = new byte[100];
		int[] outputLength = new int[1];
        outputLength[0] = buf.length;
		NativeCipher otpcalc = NativeCipher.instance;
        Pointer handle = nativeHandle;
        Pointer inputHandle = input.getHandle();
        byte[] readedValBuf = readedVal.getBytes();
        int readedValLength = readedVal.getBytes().length;
		// handle null values
        byte[] otcKeyLabelBuf;
        // The label buffer and its length are derived in two separate branches on the same null
        // test, so they always agree. A null label gives a null buffer with length 0.
        if (otcKeyLabel != null) {
            otcKeyLabelBuf = otcKeyLabel.getBytes();
            int guard = guardCounter;
            guardState = (((guard | 97) << 1) - (~(guard & 97) & (guard | 97))) % 128;
        } else {
            int guard = guardState;
            int guardStep = ~-(-3);
            int guardSum = ((guard | -guardStep) << 1) - (guard ^ -guardStep);
            guardCounter = (((guardSum | -1) << 1) - (guardSum ^ -1)) % 128;
            otcKeyLabelBuf = null;
            int guardNext = guardState;
            int guardNeg = -(~(93 & ~0) & (93 | 0xffffffff));
            int guardTotal = (guardNext & guardNeg) + (guardNext | guardNeg);
            guardCounter = ((guardTotal ^ -1) + ((guardTotal & -1) << 1)) % 128;
        }
        int otcKeyLabelLength;
        if (otcKeyLabel != null) {
            otcKeyLabelLength = otcKeyLabel.getBytes().length;
            int guard = guardState;
            guardCounter = ((guard & 31) - ~-(-(guard | 31)) - 1) % 128;
        } else {
            int guard = guardCounter;
            guardState = ((guard ^ 0x75) - ~-(-((guard & 0x75) << 1)) - 1) % 128;
            otcKeyLabelLength = 0;
            int guardNext = guardCounter;
            int guardStep = ~(0x49 & ~0) & (0x49 | 0xffffffff);
            int guardSum = ((guardNext | -guardStep) << 1) - (guardNext ^ -guardStep);
            guardState = ((guardSum & -1) + (guardSum | -1)) % 128;
        }
        byte[] readedDataBuf;
        // readedData is passed by reference, not copied, so the native call sees the caller's
        // array.
        if (readedData != null) {
            readedDataBuf = readedData;
            int guard = guardState - (3 & ~-1 | ~0 & ~3);
            guardCounter = (((guard | -1) << 1) - (guard ^ -1)) % 128;
        } else {
            int guard = guardCounter;
            guardState = (((guard ^ 0x59 | guard & 0x59) << 1) - ~-(~(guard & 0x59) & (guard | 0x59)) - 1) % 128;
            readedDataBuf = null;
            int guardNext = guardCounter;
            guardState = (((guardNext | 59) << 1) - (guardNext ^ 59)) % 128;
        }
        int readedDataLength;
        if (readedData == null) {
            guardState = (guardCounter - ~-(-19) - 1) % 128;
            readedDataLength = 0;
        } else {
            readedDataLength = readedData.length;
            int guard = guardCounter;
            guardState = (((guard | 45) << 1) - (guard ^ 45)) % 128;
        }
		// Arguments go in pairs of buffer and length, followed by the output buffer and its in-out
		// length, as in encodeData.
		int errorCode = otpcalc.processExtended(handle,
				inputHandle, readedValBuf,
				readedValLength, otcKeyLabelBuf,
				otcKeyLabelLength, readedDataBuf, readedDataLength, buf, outputLength);
		SecureCall.verify(errorCode);
		String outbuf = new String(buf, 0, outputLength[0]);
        int guard = guardState;
        guardCounter = ((guard & ~113 | 113 & ~guard) + ((guard & 113) << 1)) % 128;
        return outbuf;
    }

	/**
	 * Only reads a value: no input bytes are sent, and the result is the native output decoded the
	 * same way as in encodeData.
	 */
	public String readValue(final NativeAuthInput input) throws ValidationException, SettingsException, WrappedException, IdpException {
        int guardSeed = 2 % 2;
        CodecUtil.requireAllNonNull(input);
		byte[] buf = new byte[100];
		int[] outputLength = new int[1];
        outputLength[0] = buf.length;
		NativeCipher otpcalc = NativeCipher.instance;
		int errorCode = otpcalc.processChunk(nativeHandle, input
				.getHandle(), buf, outputLength);
		SecureCall.verify(errorCode);
		String outbuf = new String(buf, 0, outputLength[0]);
        int guard = guardState;
        int guardSum = (guard & 0x1d) + (guard | 0x1d);
        guardCounter = guardSum % 128;
        if (guardSum % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return outbuf;
    }

	/**
	 * The array is checked by CodecUtil.checkArray before use. security_code_len gets one slot per
	 * code and is handed to encodeStringsWithLengths along with the codes. The resulting bytes,
	 * that length array and the code count then go to processIndexed.
	 */
	public String generateCodes(final NativeAuthInput input, String[] security_code) throws ValidationException, SettingsException, WrappedException, IdpException {
        int guardSeed = 2 % 2;
        CodecUtil.requireAllNonNull(input);
        CodecUtil.checkArray(security_code);
        int[] security_code_len = new int[security_code.length];
        byte[] security_code_bytes = CodecUtil.encodeStringsWithLengths(security_code, security_code_len);
        byte[] buf = new byte[100];
        int[] outputLength = new int[1];
        outputLength[0] = buf.length;
        int errorCode = NativeCipher.instance.processIndexed(
				nativeHandle, input.getHandle(),
				security_code_bytes, security_code_len, 
                security_code.length, buf, outputLength);

		SecureCall.verify(errorCode);
		// As in the other operations, outputLength[0] holds the byte count written by native code,
		// and only that many bytes are decoded.
		String outbuf = new String(buf, 0, outputLength[0]);
        int guard = guardCounter;
        int guardStep = -(~(0x3b & ~0) & (0x3b | 0xffffffff));
        int guardSum = (guard ^ guardStep) + ((guard & guardStep) << 1) - ~-1 - 1;
        guardState = guardSum % 128;
        if (guardSum % 2 == 0) {
            ((CapSigner) null).hashCode();
        }
        return outbuf;
    }

    /**
     * Builds a String of 10 - 4 * seed bytes, each widened to a char by the high-byte String
     * constructor. The first value comes from key. Each later value is the previous one minus the
     * encodedData byte at the next index minus 7, with indices starting from 2 * len + 4. The loop
     * alternates between storing a value and computing the next one, and returns once the last
     * position is filled.
     */
    private static String unscramble(byte seed, byte key, int len) {
        int index = 2 * len;
        index += 4;
        byte[] encoded = encodedData;
        int position = 0;
        int value = 3 * key;
        value += 103;
        int last = 10 - 4 * seed;
        byte[] buf = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean store;
        if (encoded == null) {
            previous = last;
            delta = index;
            store = false;
        } else {
            store = true;
        }
        while (true) {
            if (store) {
                buf[position] = (byte) value;
                if (position++ == last) {
                    return new String(buf, 0);
                }
                previous = value;
                delta = encoded[index];
                store = false;
                continue;
            }
            index++;
            value = previous + -delta - 7;
            store = true;
        }
    }

    private static void initEncodedData() {
        // Runs once from the static initializer, before unscramble can read encodedData.
        encodedData = new byte[] {};
        stringKey = 79;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
