/*
 * Reads and decrypts entries of a SqlSecureStore, checks encrypted data, and writes text to a
 * private file, all on behalf of a FingerprintSource that must really be a SignatureVerifier. The
 * store methods open a store named by the source's cipher name and the caller's base string, purge
 * it, read from it, and close it in a finally block. verify and writeToPrivateFile look up some of
 * their methods by reflection, using names that decodeChars and decodeText rebuild from the static
 * byte tables. The static initializer fills those tables before any method runs.
 */
package util.codec6;

import android.content.Context;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import util.secure.crypto.api.CryptoException;
import util.secure.crypto.api.FingerprintSource;
import util.crypto.store.SqlSecureStore;

public class FingerprintHelper
{
	/**
	 * Table read by decodeChars; it is assigned in the static block after initTables has run.
	 */
	private static final byte[] keyBytes;
	private static int seed = 236;
	private static byte[] tableBytes;
	private static int tableSeed;

	
	static
	{
		initTables();
		keyBytes = new byte[]{};
	}

    /**
     * Any source that is not a SignatureVerifier fails the cast with ClassCastException. A null
     * result from getAllValues comes back as an empty list, so callers never get null.
     */
    public static List<byte[]> listKeys(String orignalOrigBase, FingerprintSource source) throws CryptoException {
		SqlSecureStore store = null;
        String loadPath = ((SignatureVerifier) source).getCipherName();
		List<byte[]> values = new ArrayList<>();
		try {
			store = new SqlSecureStore(loadPath, orignalOrigBase);
			store.purge();
			values = store.getAllValues();
		} finally {
			// store stays null if the constructor throws, and this check stops close from being
			// called on it; close runs even when purge or the read fails.
			if (store != null) {
				store.close();
			}
		}
		return values == null ? new ArrayList<>() : values;
	}

	/**
	 * Uses the same open, purge, read and close order as listKeys, but returns the single value
	 * that store.get finds for key.
	 */
	public static byte[] encrypt(String orignalOrigBase, FingerprintSource source, byte[] key) throws CryptoException {
		byte[] buffer = new byte[0];
		SqlSecureStore store = null;
        String loadPath = ((SignatureVerifier) source).getCipherName();
		try {
			store = new SqlSecureStore(loadPath, orignalOrigBase);
			store.purge();
			return store.get(key);
		} finally {
			if (store != null) {
				store.close();
			}
		}
	}

	/**
	 * Returns true when decryptEntry succeeds. On a CryptoException it reads the exception's
	 * message by reflection and returns false only when the message equals one of the two texts
	 * below; any other message rethrows the original exception.
	 */
	public static boolean verify(FingerprintSource source, byte[] data) throws CryptoException {
		try {
			SignatureVerifier verifier = (SignatureVerifier) source;
			try {
				verifier.decryptEntry(data);
				return true;
			} catch (CryptoException ce) {
				// The exception's accessor is looked up reflectively by an encoded name
				Object message;
				try {
					message = CryptoException.class.getMethod(decodeText((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
							.invoke(ce, (Object[]) null);
				} catch (Throwable t) {
					// Method.invoke wraps whatever the target throws in InvocationTargetException,
					// so the cause is thrown to surface the real error.
					Throwable cause = t.getCause();
					if (cause != null) {
						throw cause;
					}
					throw t;
				}
				// For example, a message of "Invalid device fingerprint data" skips the second
				// lookup and falls through to return false.
				if (!"Invalid device fingerprint data".equals(message)) {
					Object otherMessage;
					try {
						otherMessage = CryptoException.class.getMethod(decodeText((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
								.invoke(ce, (Object[]) null);
					} catch (Throwable t) {
						Throwable cause = t.getCause();
						if (cause != null) {
							throw cause;
						}
						throw t;
					}
					if (!"Error in AESCBCISO7816D4Padding algorithm.".equals(otherMessage)) {
						throw ce;
					}
				}
				return false;
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Gives no special handling to failures, unlike verify: every CryptoException from
	 * decryptEntry reaches the caller.
	 */
	public static byte[] decrypt(FingerprintSource source, byte[] data) throws CryptoException {
		return ((SignatureVerifier) source).decryptEntry(data);
	}


	/**
	 * Synchronized on the class, so concurrent writes go one at a time. The stream comes from a
	 * method called reflectively on the application context with the path and the int 0.
	 * IOException is swallowed, and every other throwable is rethrown unchecked.
	 */
	public static synchronized void writeToPrivateFile(String filepath,
			String data) {
		try {
			Context context = ApplicationContextHolder.getContext();
			try {
				OutputStream fos;
				try {
					// Class and method are resolved reflectively from encoded names
					byte classSeed = keyBytes[32];
					Class<?> targetClass = Class.forName(decodeChars(classSeed, (byte) (classSeed - 1), (byte) keyBytes[32]));
					byte methodSeed = keyBytes[32];
					fos = (OutputStream) targetClass
							.getMethod(decodeChars((byte) (keyBytes[32] - 1), methodSeed, (byte) (methodSeed - 1)),
									new Class[] { String.class, int.class })
							.invoke(context, new Object[] { filepath, 0 });
				} catch (Throwable localThrowable) {
					Throwable cause = localThrowable.getCause();
					if (cause != null) {
						throw cause;
					}
					throw localThrowable;
				}
				// The writer uses the platform default charset, and closing it also closes fos.
				OutputStreamWriter writer = new OutputStreamWriter(fos);
				writer.write(data);
				writer.close();
			} catch (IOException ex) {
				// write failures are ignored
			}
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}

	}
	
	// Rebuilds an encoded string from keyBytes
	private static String decodeChars(int seed1, byte seed2, int seed3) {
		int offset = -1;
        int seed = (111 - 14 * seed1);
        byte seedArray[] = keyBytes;
        int pos = (25 - 22 * seed3);
        int len = (23 - 9 * seed2);
        byte[] bytes = new byte[len];
        len--;
        int temp = 0;
        int delta = 0;
        boolean condition;
        if (seedArray == null) {
            temp = len;
            delta = seed;
            condition = false;
        } else {
            condition = true;
        }

        while (true)
        {
            if (condition)
            {
                offset += 1;
                bytes[offset] = (byte) seed;
                if (offset == len)
                {
                    // This String constructor takes each byte as the low 8 bits of a char and sets
                    // the high byte to 0.
                    return new String(bytes, 0);
                }
                temp = seed;
                pos += 1;
                delta = seedArray[pos];
                condition = false;
                continue;
            }
            seed = temp + delta - 8;
            condition = true;
        }
    }

    // Rebuilds an encoded string from tableBytes
    private static String decodeText(int seed1, byte seed2, byte seed3) {
        int len = (2 * seed2);
        len += 10;
        int seed = (103 - 2 * seed1);
        byte seedArray[] = tableBytes;
        int offset = 0;
        int pos = (3 - 2 * seed3);
        byte[] bytes = new byte[len];
        int temp = 0;
        int delta = 0;
        boolean condition;
        if (seedArray == null) {
            temp = pos;
            delta = seed;
            condition = false;
        } else {
            condition = true;
        }

        while (true)
        {
            if (condition)
            {
                bytes[offset++] = (byte) seed;
                // The position moves forward before the length check, so the last byte written
                // never reads the table.
                pos += 1;
                if (offset == len)
                {
                    return new String(bytes, 0);
                }
                temp = seed;
                delta = seedArray[pos];
                condition = false;
                continue;
            }
            seed = temp + (-delta) - 7;
            condition = true;
        }
    }
    
    /**
     * Runs first in the static initializer, so tableBytes is set before decodeText can be reached.
     */
    private static void initTables() {
    	tableBytes = new byte[]{};
    	tableSeed = 70;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
