/*
 * Issues unused random tokens and, given a token, reads and decodes the secret stored under it.
 * generateToken Base64-encodes 16 random bytes and asks a handle, returned by a static method
 * reached through ReflectionLookup, whether the string is taken, repeating until it is not.
 * loadSecret takes its SecretStore from StoreHolder, reads the KEY column for the token, passes
 * the bytes with CipherParams.DEFAULT to a method on that same handle, and wraps failures into
 * IdpAuthException using method names built by decodeName. Both methods advance the shared
 * counters stateIndex and flagIndex, and undeclared checked exceptions leave through
 * rethrowUnchecked.
 */
package util.auth.biometric;

import android.util.Base64;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import util.lib.platform.keystore.cipher.CipherParams;
import util.secure.core.reflect.ReflectionLookup;
import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.crypto.codec2.RandomSource;

public class TokenStore {
    /**
     * Shared counters written by both public methods; each new value is arithmetic on the other
     * counter, taken modulo 128.
     */
    private static int stateIndex;
    private static int flagIndex;
    /**
     * Table that decodeName walks to build method names, filled by initKeyBytes.
     */
    private static byte[] keyBytes;
    private static int keySeed;

    static {
        // Must run before any decodeName call because decodeName reads keyBytes; the static
        // initializer ensures that for every use of the class.
        initKeyBytes();
        stateIndex = 0;
        flagIndex = 1;
    }

    /**
     * Returns a Base64 string of 16 random bytes that the reflected check reports as not taken;
     * there is no retry limit, so the loop ends only when a free value is drawn or a call throws.
     */
    public static String generateToken() throws CodedException {
        try {
            int seedA = 2 % 2;
            RandomSource randomSource = new RandomSource();
            Object decoderHandle;
            try {
                decoderHandle = ((Class<?>) ReflectionLookup.lookupClass(12, '\u472c', 12))
                        .getMethod("\u0971").invoke(null, (Object[]) null);
            } catch (Throwable lookupError) {
                // Method.invoke wraps whatever the target throws in an InvocationTargetException;
                // rethrowing its cause lets callers see the original exception, while failures
                // without a cause, such as a missing method, are rethrown unchanged.
                Throwable cause = lookupError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw lookupError;
            }
            // The handle must be non-null because it is the receiver of the check inside the loop.
            CodecUtil.requireAllNonNull(decoderHandle);
            int seedB = stateIndex;
            // (s & 15) + (s | 15) equals s + 15, so with stateIndex at its initial 0 flagIndex
            // becomes 15.
            int seedC = (seedB & 0xf) + (seedB | 0xf);
            flagIndex = seedC % 128;
            if (seedC % 2 == 0) {}
            int seedD = 2 % 2;
            // Draw random tokens until one is found that is not already in use
            while (true) {
                // Base64.DEFAULT wraps lines and ends with a newline, so 16 bytes give 24
                // characters, two of them '=' padding, plus a trailing newline; that exact string
                // is both checked and returned.
                String randomPart = Base64.encodeToString(randomSource.nextBytes(16), Base64.DEFAULT);
                // Null or empty encodings are discarded and a fresh candidate is drawn.
                if (randomPart == null) {
                    continue;
                }
                int seedE = stateIndex;
                // Equals stateIndex + 13; two steps on, stateIndex becomes (flagIndex + 17) modulo
                // 128.
                int seedF = ((seedE | 0xd) << 1) - (seedE ^ 0xd);
                flagIndex = seedF % 128;
                if (seedF % 2 == 0) {}
                if (randomPart.isEmpty()) {
                    continue;
                }
                int seedG = flagIndex + 17;
                stateIndex = seedG % 128;
                if (seedG % 2 != 0) {}
                boolean isTaken;
                try {
                    // The reflected one-String method returns a Boolean; true sends the loop back
                    // for another candidate.
                    isTaken = ((Boolean) ((Class<?>) ReflectionLookup.lookupClass(12, '\u472c', 12))
                            .getMethod("\u02cf", String.class).invoke(decoderHandle, randomPart)).booleanValue();
                } catch (Throwable checkError) {
                    Throwable cause = checkError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw checkError;
                }
                if (isTaken) {
                    continue;
                }
                int seedH = flagIndex;
                // seedI evaluates to ~63, which is -64, so seedJ is flagIndex + 64, and seedK,
                // computed as ~seedJ + 2 * seedJ, is seedJ - 1; stateIndex thus becomes (flagIndex
                // + 63) modulo 128.
                int seedI = 0x3f & ~-1 | ~0 & ~63;
                int seedJ = (seedH ^ -seedI) + ((seedH & -seedI) << 1);
                int seedK = (seedJ ^ -1) + ((seedJ & -1) << 1);
                stateIndex = seedK % 128;
                String result;
                if (seedK % 2 != 0) {
                    result = randomPart;
                    int seedL = 53 / 0;
                } else {
                    result = randomPart;
                }
                // These bit operations reduce to stateIndex + 101, which becomes flagIndex before
                // the token is returned.
                int seedM = stateIndex;
                int seedN = -101;
                int seedO = -seedN;
                int seedP = (seedM ^ seedO | seedM & seedO) << 1;
                int seedQ = -seedN;
                int seedR = seedM & ~seedQ | seedQ & ~seedM;
                int seedS = ((seedP | -seedR) << 1) - (seedP ^ -seedR);
                flagIndex = seedS % 128;
                if (seedS % 2 == 0) {}
                return result;
            }
        } catch (Throwable undeclared) {
            // Any throwable escapes unchanged; rethrowUnchecked only satisfies the compiler's
            // checked-exception rules.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Returns the decoded secret for a token the store contains, or null when it has no entry; the
     * encrypted bytes read from the store go to CodecUtil.scrambleBytes on both the success and
     * the failure path, while the decoded array is handed to the caller.
     */
    public static byte[] loadSecret(String token) throws IdpAuthException {
        try {
            int seedA = 2 % 2;
            int seedB = stateIndex;
            int seedC = seedB ^ ~65;
            int seedD = seedB & 0x41;
            int seedE = seedB | 0x41;
            // seedF reduces to stateIndex + 65, so from 0 flagIndex becomes 65.
            int seedF = ((seedD | seedE) << 1) - (seedD ^ seedE);
            flagIndex = seedF % 128;
            if (seedF % 2 == 0) {}
            // The token must be non-empty, and the store and handle non-null, before any store
            // access happens.
            CodecUtil.requireAllNonEmpty(token);
            SecretStore secretStore = StoreHolder.getInstance();
            CodecUtil.requireAllNonNull(secretStore);
            Object decoderHandle;
            try {
                decoderHandle = ((Class<?>) ReflectionLookup.lookupClass(12, '\u472c', 12))
                        .getMethod("\u0971").invoke(null, (Object[]) null);
            } catch (Throwable lookupError) {
                Throwable cause = lookupError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw lookupError;
            }
            CodecUtil.requireAllNonNull(decoderHandle);
            // Declared outside the try so the failure handler can pass along whatever was read
            // before the error; it stays null when the token is absent.
            byte[] encryptedData = null;
            boolean hasSecret;
            byte[] decoded = null;
            try {
                try {
                    // When the store has no row for the token, nothing is read or decoded and
                    // decoded stays null, which becomes the return value.
                    hasSecret = secretStore.contains(token);
                    if (hasSecret) {
                        int seedG = stateIndex;
                        int seedH = -125;
                        int seedI = -seedH;
                        // seedJ equals stateIndex + 125; both branches below read the same KEY
                        // blob and decode it the same way, so the outcome does not depend on which
                        // branch runs.
                        int seedJ = (seedG & -seedH) + (seedG ^ seedI | seedG & seedI);
                        flagIndex = seedJ % 128;
                        if (seedJ % 2 == 0) {
                            encryptedData = secretStore.getBlob(token, SecretStore.Column.KEY.getColumnName());
                            CodecUtil.requireAllNonNull(new Object[]{encryptedData});
                            try {
                                // Unwrapping the cause here is what lets a BadPaddingException or
                                // IllegalBlockSizeException thrown by the decode method reach the
                                // specific catch clauses below instead of arriving in the generic
                                // one as an InvocationTargetException.
                                decoded = (byte[]) ((Class<?>) ReflectionLookup.lookupClass(12, '\u472c', 12))
                                        .getMethod("\u02cb", byte[].class, CipherParams.class)
                                        .invoke(decoderHandle, encryptedData, CipherParams.DEFAULT);
                            } catch (Throwable decodeError) {
                                Throwable cause = decodeError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw decodeError;
                            }
                        } else {
                            encryptedData = secretStore.getBlob(token, SecretStore.Column.KEY.getColumnName());
                            CodecUtil.requireAllNonNull(new Object[]{encryptedData});
                            try {
                                decoded = (byte[]) ((Class<?>) ReflectionLookup.lookupClass(12, '\u472c', 12))
                                        .getMethod("\u02cb", byte[].class, CipherParams.class)
                                        .invoke(decoderHandle, encryptedData, CipherParams.DEFAULT);
                            } catch (Throwable decodeError) {
                                Throwable cause = decodeError.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw decodeError;
                            }
                        }
                    }
                } catch (IdpStorageException ex) {
                    // Each wrapping handler passes the caught exception's hashCode or a fixed
                    // code, a Throwable and a String obtained from two no-argument methods named
                    // by decodeName, and the original exception in the trailing array.
                    int errorCode = ex.hashCode();
                    Throwable cause;
                    try {
                        // decodeName(1, 1, 0) names the Throwable-returning call and decodeName(0,
                        // 0, 0) the String-returning call; both are looked up on the catch
                        // clause's declared class.
                        cause = (Throwable) IdpStorageException.class
                                .getMethod(decodeName((byte) 1, 1, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    String message;
                    try {
                        message = (String) IdpStorageException.class
                                .getMethod(decodeName((byte) 0, 0, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    throw new IdpAuthException(errorCode, cause, message, new Object[]{ex});
                } catch (BadPaddingException ex) {
                    // Handled like the storage case; these specific catches must stay ahead of
                    // catch (Exception), which would otherwise make them unreachable and fail
                    // compilation.
                    int errorCode = ex.hashCode();
                    Throwable cause;
                    try {
                        cause = (Throwable) BadPaddingException.class
                                .getMethod(decodeName((byte) 1, 1, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    String message;
                    try {
                        message = (String) BadPaddingException.class
                                .getMethod(decodeName((byte) 0, 0, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    throw new IdpAuthException(errorCode, cause, message, new Object[]{ex});
                } catch (IllegalBlockSizeException ex) {
                    try {
                        // A block-size failure clears all fingerprint data and the ConfigLoader
                        // state before reporting; the code is 6216 when both resets succeed and
                        // 6217 when either throws.
                        new BioFingerprintHandler().clearAll();
                        ConfigLoader.getInstance().clear();
                    } catch (Exception resetError) {
                        // Even here the original block-size exception, not the reset failure,
                        // supplies the cause and message and is attached.
                        Throwable cause;
                        try {
                            cause = (Throwable) IllegalBlockSizeException.class
                                    .getMethod(decodeName((byte) 1, 1, (byte) 0)).invoke(ex, (Object[]) null);
                        } catch (Throwable lookupError) {
                            Throwable inner = lookupError.getCause();
                            if (inner != null) {
                                throw inner;
                            }
                            throw lookupError;
                        }
                        String message;
                        try {
                            message = (String) IllegalBlockSizeException.class
                                    .getMethod(decodeName((byte) 0, 0, (byte) 0)).invoke(ex, (Object[]) null);
                        } catch (Throwable lookupError) {
                            Throwable inner = lookupError.getCause();
                            if (inner != null) {
                                throw inner;
                            }
                            throw lookupError;
                        }
                        throw new IdpAuthException(6217, cause, message, new Object[]{ex});
                    }
                    Throwable cause;
                    try {
                        cause = (Throwable) IllegalBlockSizeException.class
                                .getMethod(decodeName((byte) 1, 1, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    String message;
                    try {
                        message = (String) IllegalBlockSizeException.class
                                .getMethod(decodeName((byte) 0, 0, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    throw new IdpAuthException(6216, cause, message, new Object[]{ex});
                } catch (Exception ex) {
                    // Catches any other Exception, including a NoSuchMethodException from a
                    // lookup; IdpAuthExceptions raised by the sibling handlers above are not
                    // caught here, since a catch clause never handles exceptions from its
                    // siblings, and go straight to the outer handler.
                    int errorCode = ex.hashCode();
                    Throwable cause;
                    try {
                        cause = (Throwable) Exception.class
                                .getMethod(decodeName((byte) 1, 1, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    String message;
                    try {
                        message = (String) Exception.class
                                .getMethod(decodeName((byte) 0, 0, (byte) 0)).invoke(ex, (Object[]) null);
                    } catch (Throwable lookupError) {
                        Throwable inner = lookupError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw lookupError;
                    }
                    throw new IdpAuthException(errorCode, cause, message, new Object[]{ex});
                }
            } catch (Throwable failure) {
                // Runs for every failure, including the IdpAuthExceptions built above, so the
                // encrypted copy is scrambled before the error propagates; it may still be null
                // here.
                CodecUtil.scrambleBytes(encryptedData);
                throw failure;
            }
            CodecUtil.scrambleBytes(encryptedData);
            if (hasSecret) {
                int seedK = flagIndex;
                int seedL = -103;
                // (k & 103) + (k | 103) equals flagIndex + 103, the new stateIndex.
                int seedM = (seedK & -seedL) + (seedK | -seedL);
                stateIndex = seedM % 128;
                if (seedM % 2 != 0) {
                    int seedN = 89 / 0;
                }
                return decoded;
            } else {
                // On the absent-token path the counters are stepped by 123, 49 and 91 in turn
                // before null is returned.
                int seedK = stateIndex;
                int seedL = (seedK & 0x7b) + (seedK | 0x7b);
                flagIndex = seedL % 128;
                if (seedL % 2 == 0) {
                    int seedM = 3 >> 3;
                } else {
                    int seedM = 2 % 2;
                }
                int seedN = flagIndex;
                int seedO = seedN ^ ~49;
                int seedP = (seedN & 0x31) + (seedN ^ 0x31 | seedN & 0x31);
                stateIndex = seedP % 128;
                if (seedP % 2 != 0) {}
                int seedQ = stateIndex;
                int seedR = -91;
                int seedS = -seedR;
                int seedT = ~(seedQ & seedS) & (seedQ | seedS);
                int seedU = (seedQ & -seedR) << 1;
                int seedV = (seedT ^ seedU) + ((seedT & seedU) << 1);
                flagIndex = seedV % 128;
                if (seedV % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                // null tells the caller the store holds no entry for this token.
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Builds a method name used for reflective lookups from keyBytes
    private static String decodeName(byte byteA, int intA, byte byteB) {
        // Output length is 10 - 2 * intA and its first byte is 103 - 2 * byteB; each later byte is
        // the previous one minus source[pos] minus 9, with pos starting at 11 - 7 * byteA and
        // advancing by one, so (1, 1, 0) gives 8 bytes using entries 4 to 10 and (0, 0, 0) gives
        // 10 bytes using entries 11 to 19.
        byte[] source = keyBytes;
        int index = -1;
        int dataLen = 10 - 2 * intA;
        int key = 103 - 2 * byteB;
        int pos = 11 - 7 * byteA;
        byte[] data = new byte[dataLen];
        dataLen--;
        int prevKey = 0;
        int step = 0;
        boolean emit;
        // Without a table, the first step uses pos itself in place of a table entry.
        if (source == null) {
            prevKey = key;
            step = pos;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                index++;
                data[index] = (byte) key;
                if (index == dataLen) {
                    // new String(byte[], int) puts the given high byte, here 0, above each byte,
                    // so every char is the byte value masked to 0-255.
                    return new String(data, 0);
                }
                prevKey = key;
                step = source[pos];
                emit = false;
                continue;
            }
            pos++;
            // The subtraction runs in int and is truncated by the byte cast on the next emit, so
            // results below -128 wrap around.
            key = prevKey + -step - 9;
            emit = true;
        }
    }

    private static void initKeyBytes() {
        // Changing any entry changes the reflected method names and breaks the lookups in
        // loadSecret's error handlers.
        keyBytes = new byte[] {9, -111, 109, 62, -7, -24, 40, -39, -29, -7, 5, -7, -24, 30, -33, -23, -9, 9, -15, -7};
        keySeed = 172;
    }

    /**
     * Because T is erased, the cast is unchecked and the throwable is thrown as is, letting
     * checked exceptions leave methods that do not declare them; it never returns, and the
     * RuntimeException return type lets callers write throw rethrowUnchecked(x) to end a path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
