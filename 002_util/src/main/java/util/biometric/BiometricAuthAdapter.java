/*
 * Adapts a biometric service to the BiometricContainer contract. authenticateUser first validates
 * its arguments. When native support is present, it runs a check through ByteCodec on a 128-byte
 * buffer and reports a FailureReport if the check does not pass. It then confirms the service is
 * ready through checkAuthReady and hands the request to the BiometricAuthenticator singleton.
 * Readiness or authentication errors of the two caught types are posted to callbacks.onError on
 * the main thread, and the cancellation signal is then cancelled. Messages are built by
 * decodeString from static tables, and the names used for reflective calls are built from the two
 * key arrays.
 */
package util.biometric;

import android.annotation.TargetApi;
import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.Authenticatable;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthMode;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthService;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricContainer;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricRuntimeException;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;

import java.util.ArrayList;
import java.util.List;

import util.device.probe.CodecUtil;
import util.auth.biometric.BioAuthInput;
import util.idp.core.ByteCodec;
import util.idp.core.CodedException;
import util.idp.core.DeviceCapabilities;
import util.idp.core.report.FailureReport;

public class BiometricAuthAdapter extends BiometricContainer {
    /**
     * Stored only after the constructor's requireNonNull call, then passed to both checkAuthReady
     * and authenticate for every request.
     */
    private BiometricAuthService service;
    // Encoded string table and the offsets used by decodeString
    private static int indexOffset;
    private static int lengthOffset;
    private static int charOffset;
    private static byte[] stringTable;
    private static short[] wideStringTable;
    // Keys used to decode the names of reflectively called methods
    private static byte[] methodNameKey;
    private static int methodNameSeed;
    private static byte[] errorMethodNameKey;
    private static int errorMethodNameSeed;

    static {
        // The key arrays are filled before the offsets below; decodeString adds these offsets to
        // every index, length and first-character argument, so changing one shifts every message.
        initMethodNameKey();
        initErrorMethodNameKey();
        stringTable = new byte[]{};
        charOffset = -1702693465;
        lengthOffset = 64;
        indexOffset = -1427293807;
    }

    public BiometricAuthAdapter(BiometricAuthService service) {
        // The service is checked here, but checkAuthReady still tests it for null before use.
        CodecUtil.requireNonNull(service);
        this.service = service;
    }

    /**
     * The order is: argument checks, the optional native check, then readiness, availability and
     * authentication inside one try block.
     */
    @Override
    @TargetApi(28)
    public void authenticateUser(Authenticatable authenticatable, String title, String subTitle, String description,
            String negativeButtonText, CancellationSignal cancellationSignalBio,
            BiometricAuthenticationCallbacks callbacks) {
        CodecUtil.requireNonNull(title);
        CodecUtil.requireNonNull(authenticatable);
        // This check comes first because every error path below delivers through
        // callbacks.onError.
        if (null == callbacks) {
            throw new BiometricRuntimeException(6209,
                    decodeString(1427293807, (short) 0, 1702693532, -32, (byte) -74).intern());
        }
        if (DeviceCapabilities.hasNativeSupport()) {
            List list = new ArrayList<>();
            list.add(BioAuthInput.class);
            byte[] buffer = new byte[128];
            // The returned values are used as positions into buffer, so each must be non-negative
            // before indexing.
            byte[] indices = ByteCodec.codec.decode(true, buffer, list);
            boolean passed = false;
            // Passes only for three distinct indices whose buffer values lie in 0..100
            // and are ordered third < first < second
            if (indices != null && indices.length == 3 && buffer.length == 128
                    && indices[0] >= 0 && indices[1] >= 0 && indices[2] >= 0
                    && indices[0] != indices[1] && indices[1] != indices[2] && indices[0] != indices[2]) {
                byte first = buffer[indices[0]];
                byte second = buffer[indices[1]];
                byte third = buffer[indices[2]];
                // For example, indices {5, 9, 2} with buffer values 40, 70 and 10 pass, because 10
                // < 40 < 70 and all three lie in 0..100.
                if (first < second && first >= 0 && first <= 100 && second >= 0 && second <= 100
                        && third >= 0 && third <= 100 && third < first) {
                    passed = true;
                    if (DeviceCapabilities.isSecureHardware()) {
                        // The flush happens only after a passing check, and only on secure
                        // hardware.
                        ByteCodec.codec.flush();
                    }
                }
            }
            if (!passed) {
                // The failure is reported but does not stop the method; authentication still
                // proceeds below.
                ByteCodec.codec.report(new FailureReport());
            }
        }
        // Fetched outside the try so both catch clauses can use it to post to the main thread.
        BiometricAuthenticator authenticator = BiometricAuthenticator.getInstance();
        try {
            checkAuthReady(this.service, authenticatable);
            CodecUtil.requireNonNull(authenticator);
            authenticator.isAvailable(ApplicationContextHolder.getContext(), 2);
            authenticator.authenticate(authenticatable, this.service, title, subTitle, description, negativeButtonText, cancellationSignalBio, callbacks);
        } catch (IdpAuthException e) {
            // The error is delivered asynchronously on the main thread, while the cancellation
            // below runs right away on the calling thread.
            authenticator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callbacks.onError(e);
                }
            });
            // Null or already-cancelled signals are left alone, so cancel is called at most once
            // from this path.
            if (null == cancellationSignalBio) return;
            if (cancellationSignalBio.isCanceled()) return;
            cancellationSignalBio.cancel();
        } catch (CodedException coded) {
            authenticator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int code = coded.getCode();
                        String message;
                        try {
                            byte keyByte = errorMethodNameKey[0];
                            // The method name comes from decodeErrorMethodName, seeded with the
                            // first key byte, and is invoked with no arguments on the caught
                            // exception.
                            message = (String) CodedException.class
                                    .getMethod(decodeErrorMethodName(keyByte, (byte) (keyByte - 1), errorMethodNameKey[0]), (Class[]) null)
                                    .invoke(coded, (Object[]) null);
                        } catch (Throwable t) {
                            // Unwrapping the cause rethrows the exception raised by the invoked
                            // method itself, not the reflective wrapper around it.
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        callbacks.onError(new IdpAuthException(code, message, new Object[0]));
                    } catch (Throwable thrown) {
                        // rethrow lets any Throwable leave run() without a throws clause.
                        throw rethrow(thrown);
                    }
                }
            });
            if (null == cancellationSignalBio) return;
            if (cancellationSignalBio.isCanceled()) return;
            cancellationSignalBio.cancel();
        }
    }

    /**
     * The checks run in a fixed order: null service, then the canAuthenticate result, then whether
     * the authenticatable has the service's mode active. The first failure wins.
     */
    private static void checkAuthReady(BiometricAuthService service, Authenticatable authenticatable) throws BiometricException {
        if(null == service) throw new BiometricException(4000, 6203, decodeString(1427293838, (short) 0, 1702693531, -31, (byte) 35).intern());
        // BiometricManager results: 12 no hardware, 1 hardware unavailable, 11 none enrolled
        int can = service.canAuthenticate();
        // Unlike case 11, these two cases throw the unchecked IdpRuntimeException, which carries
        // no numeric code.
        if(12 == can) throw new IdpRuntimeException(decodeString(1427293870, (short) 0, 1702693543, 13, (byte) 17).intern());
        if(1 == can) throw new IdpRuntimeException(decodeString(1427293946, (short) 0, 1702693531, 22, (byte) -70).intern());
        if(11 == can) throw new BiometricException(4000, 11, decodeString(1427294031, (short) 0, 1702693543, -33, (byte) 2).intern());
        BiometricAuthMode authMode = service.getAuthMode();
        try {
            if (!authenticatable.isAuthModeActive(authMode)) {
                throw new BiometricException(4000, 6210, decodeString(1427294061, (short) 0, 1702693531, -30, (byte) 75).intern());
            }
        } catch (IdpException e) {
            // An IdpException from the mode query is mapped to the same 6210 error as an inactive
            // mode, so callers cannot tell the two apart.
            throw new BiometricException(4000, 6210, decodeString(1427294061, (short) 0, 1702693531, -30, (byte) 75).intern());
        }
    }

    /**
     * Rebuilds a string from the table. The first character is base + charOffset, and each later
     * character adds (entry + delta) ^ mask to the previous one. Entries are read backward from
     * the computed position, and char arithmetic wraps at 16 bits.
     */
    private static String decodeString(int index, short delta, int base, int length, byte mask) {
        try {
            StringBuilder builder = new StringBuilder();
            int count = length + lengthOffset;
            // A length of -1 means the length is read from the table
            boolean lengthInTable = count == -1;
            if (lengthInTable) {
                if (stringTable != null) {
                    count = (byte) (stringTable[index + indexOffset] + lengthOffset);
                } else {
                    count = (short) (wideStringTable[index + indexOffset] + lengthOffset);
                }
            }
            // A count of zero or less leaves the builder empty, so an empty string results.
            if (count > 0) {
                // For example, index 1427293807 plus indexOffset gives 0; length -32 plus 64 gives
                // count 32; position starts at 30 and falls to 0 across the 31 loop passes.
                int position = index + count - 2 + indexOffset + (lengthInTable ? 1 : 0);
                char c = (char) (base + charOffset);
                builder.append(c);
                for (int i = 1; i < count; i++) {
                    if (stringTable != null) {
                        c += (byte) (stringTable[position--] + delta) ^ mask;
                    } else {
                        c += (short) (wideStringTable[position--] + delta) ^ mask;
                    }
                    builder.append(c);
                }
            }
            try {
                byte zero = (byte) 0;
                // The no-argument method named by decodeMethodName(0, 0, 0) is invoked on the
                // builder, and its result is returned as the string.
                return (String) Object.class.getMethod(decodeMethodName(zero, zero, zero), (Class[]) null)
                        .invoke(builder, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * With all three arguments zero, the output is 8 bytes long, starts at 116 and starts reading
     * the key at entry 4. Each later byte is the previous byte minus key[keyIndex] plus 2, so
     * entries 4 through 10 are read.
     */
    private static String decodeMethodName(byte keyOffset, int lengthFactor, int valueFactor) {
        int value = 116 - 3 * valueFactor;
        int outIndex = 0;
        int keyIndex = 4 - 3 * keyOffset;
        int last = 8 - 4 * lengthFactor;
        byte[] key = methodNameKey;
        byte[] out = new byte[last];
        last--;
        int previous = 0;
        int step = 0;
        boolean store;
        if (key == null) {
            previous = value;
            step = last;
            store = false;
        } else {
            store = true;
        }
        while (true) {
            if (store) {
                out[outIndex] = (byte) value;
                if (outIndex == last) {
                    // The String(byte[], int) constructor turns each byte into a char whose high
                    // byte is the given 0.
                    return new String(out, 0);
                }
                previous = value;
                step = key[keyIndex];
                outIndex++;
                store = false;
                continue;
            }
            keyIndex++;
            value = previous + -step + 2;
            store = true;
        }
    }

    /**
     * Unlike decodeMethodName, keyIndex is incremented before each read. For a key byte of 2, the
     * caller's arguments give a start index of 5, a length of 18 and a first value of 99, and key
     * entries 6 through 22 are read.
     */
    private static String decodeErrorMethodName(byte lengthFactor, short keyOffset, short valueFactor) {
        int keyIndex = keyOffset;
        keyIndex += 4;
        int last = 4 * lengthFactor;
        last += 10;
        int value = 103 - 2 * valueFactor;
        int outIndex = 0;
        byte[] key = errorMethodNameKey;
        byte[] out = new byte[last];
        last--;
        int previous = 0;
        int step = 0;
        boolean store;
        if (key == null) {
            previous = last;
            step = value;
            store = false;
        } else {
            store = true;
        }
        while (true) {
            if (store) {
                out[outIndex] = (byte) value;
                if (outIndex == last) {
                    return new String(out, 0);
                }
                previous = value;
                keyIndex++;
                step = key[keyIndex];
                outIndex++;
                store = false;
                continue;
            }
            // Each byte after the first is the previous byte minus the key entry minus 7.
            value = previous + -step - 7;
            store = true;
        }
    }

    private static void initMethodNameKey() {
        // Runs from the static initializer, so the key is set before any decodeMethodName call.
        methodNameKey = new byte[]{};
        methodNameSeed = 228;
    }

    private static void initErrorMethodNameKey() {
        // Also runs from the static initializer, ahead of any decodeErrorMethodName call in
        // authenticateUser.
        errorMethodNameKey = new byte[]{};
        errorMethodNameSeed = 161;
    }

    /**
     * The cast to T is erased at runtime, so any Throwable passes through unchanged and no checked
     * exception needs declaring. Callers write throw rethrow(x) so the compiler treats the call as
     * ending the path, even though no value is ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
