/*
 * Implements ProvisioningService by keeping one RequestBuilder session for request formatting and
 * response parsing, and by handing cryptographic work to AesCipher and SecureCipher. checkAccess
 * must succeed before formatRequest or parseResponse, because both read the session it stores and
 * otherwise throw CodedException with code 2. The cipher-backed methods mostly Base64-decode their
 * SecureString or String inputs before delegating, and provisionDevice turns any failure into a
 * CodedException with code 1. Error messages and a method name are assembled at runtime from
 * static tables set up in the static initializer.
 */
package util.secure.store;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.List;

import util.app.error.CodedException;
import util.xml.DocumentParser;

/**
 * Implementation of {@link ProvisioningService}
 * <p/>
 */
/* package */class CryptoProvider implements ProvisioningService {

    /**
     * Shared session state, null until the first successful checkAccess and replaced by each later
     * one; formatRequest and parseResponse both depend on it.
     */
    private RequestBuilder mSession = null;

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#checkAccess(util.xml.DocumentParser, java.util.List)
     */
    @Override
    public boolean checkAccess(DocumentParser params,
                               List<SecureString> safeArgs) {
        // Any exception from building the session or attaching the secure strings is swallowed and
        // reported only as a false result.
        try {
            mSession = new RequestBuilder(params);
            mSession.setSecureStrings(safeArgs);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#formatRequest(java.lang.String, util.secure.store.ProvisioningCallback)
     */
    @Override
    public String formatRequest(String recordId, ProvisioningCallback callback)
            throws CodedException {
        if (mSession == null) {
            // The message text is assembled at runtime from the static character table rather than
            // written as a literal.
            throw new CodedException(2, buildLookupString(54, (char) 0, 0).intern());
        }
        return mSession.formatRecord(recordId, callback);
    }

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#parseResponse(java.lang.String, java.util.Hashtable, java.lang.String)
     */
    @Override
    public ProvisioningCallback parseResponse(String cmdParams,
                                              Hashtable<String, String> params, String response)
            throws CodedException {
        if (mSession == null) {
            throw new CodedException(2, buildLookupString(54, (char) 0, 0).intern());
        }
        return mSession.parseRecord(cmdParams, params, response);
    }

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#encryptPin(com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString)
     */
    @Override
    public String encryptPin(SecureString pin, SecureString encodedIv,
                             SecureString keyHash) throws CodedException, GeneralSecurityException {
        // keyHash selects the cipher through AesCipher.forName, the IV arrives Base64-encoded, and
        // the result is re-encoded with NO_WRAP so the returned string has no line breaks.
        return Base64.encodeToString(
                AesCipher.forName(keyHash.toString()).derive(
                        pin, Base64.decode(encodedIv.toString(), Base64.DEFAULT)),
                Base64.NO_WRAP);
    }

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#provisionDevice(com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, int, com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString)
     */
    @Override
    public String provisionDevice(SecureString endpoint, SecureString pid, int timeout,
                                  SecureString host,
                                  SecureString serial, SecureString token, SecureString salt,
                                  SecureString client)
            throws CodedException {
        try {
            // endpoint and pid are rebuilt from their raw bytes through SecureStringCodec, while
            // host, serial and token hold Base64 text and are decoded to bytes; salt and client
            // pass through unchanged.
            return SecureCipher.encrypt(
                    SecureStringCodec.toSecureString(endpoint.toByteArray()),
                    SecureStringCodec.toSecureString(pid.toByteArray()),
                    timeout,
                    Base64.decode(host.toByteArray(), Base64.DEFAULT),
                    Base64.decode(serial.toByteArray(), Base64.DEFAULT),
                    Base64.decode(token.toByteArray(), Base64.DEFAULT),
                    salt,
                    client);
        } catch (Exception e) {
            String msg;
            // If the reflective lookup itself fails, the cause is rethrown (for an invocation
            // failure, the exception raised inside the invoked method), or the error itself when
            // it has no cause, so no CodedException is produced on that path.
            try {
                // With m at zero every argument evaluates to zero: (0 * 2) & 3 is 0.
                byte m = 0;
                // the exception message is read reflectively
                String method = buildByteString((m * 2) & 3, (byte)m, m);
                Class<?> clazz = Exception.class;
                Method msgMethod = clazz.getMethod(method, (Class<?>[]) null);
                msg = (String) msgMethod.invoke(e, (Object[]) null);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                } else {
                    throw sneakyThrow(error);
                }
            }
            // Reached only after the message was read, wrapping the original failure under code 1.
            throw new CodedException(1, msg);
        }
    }

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#generateKeys(com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, com.welrotec.idp.mobile.core.util.SecureString, int, com.welrotec.idp.mobile.core.util.SecureString)
     */
    @Override
    public String[] generateKeys(SecureString masterVector, SecureString authVector,
                                 SecureString encryptVector, int length, SecureString label)
            throws CodedException {
        // The three vectors arrive as Base64 text and are decoded before derivation; length and
        // label pass through unchanged.
        return SecureCipher.deriveKeyPair(
                Base64.decode(masterVector.toString(), Base64.DEFAULT),
                Base64.decode(authVector.toString(), Base64.DEFAULT),
                Base64.decode(encryptVector.toString(), Base64.DEFAULT),
                length,
                label);
    }

    /* (non-Javadoc)
     * @see util.secure.store.ProvisioningService#signRequest(java.lang.String, java.lang.String[], com.welrotec.idp.mobile.core.util.SecureString)
     */
    @Override
    public String signRequest(String content, String[] headers,
                              SecureString client) throws CodedException {
        // content is Base64 text and is decoded to bytes before being hashed together with the
        // headers and client value.
        return SecureCipher.hashValues(
                Base64.decode(content, Base64.DEFAULT),
                headers,
                client);
    }

    /**
     * Each output char is the table char at lookupOffset + idx, XORed with idx * seed (truncated
     * to a char) and with opCode. At idx 0 the seed term is zero, so with opCode 0 the first char
     * is the table entry unchanged. The table must hold at least lookupOffset + count entries.
     */
    private static String buildLookupString (int count, char opCode, int lookupOffset) {
        char[] output = new char[count];
        for (int idx = 0; idx < count; idx++) {
            output[idx] = (char)(encodedChars[lookupOffset + idx] ^ (idx * seed) ^ opCode);
        }
        return new String(output);
    }

    /**
     * Output length is 8 - 4 * flowIndex, so flowIndex 0 gives 8 bytes. The first byte is 116 - 3
     * * flowLength. Each later byte is the previous value plus dataBytes[input] plus 2. The read
     * index starts at 3 - 3 * flowCount and is incremented before each read, so with flowCount 0
     * the first read is dataBytes[4]. The String constructor with high byte 0 maps each byte to a
     * char as byte & 0xff.
     */
    private static String buildByteString (int flowIndex, short flowCount, int flowLength) {
        int accumulator = 116 - 3 * flowLength;
        int input = 3 - 3 * flowCount;
        int output = 8 - 4 * flowIndex;
        byte[] codeBytes = new byte[output];
        int counter = output - 1;
        int channel = 0;
        int lastValue = 0;
        boolean doWrite = dataBytes != null;
        if (!doWrite) {
            lastValue = counter;
        }
        while (true) {
            if (doWrite) {
                input += 1;
                codeBytes[channel] = (byte) accumulator;
                if (channel == counter) break;
                channel += 1;
                lastValue = accumulator;
                accumulator = dataBytes[input];
                doWrite = false;
            } else {
                accumulator = ((lastValue + accumulator) + 2);
                doWrite = true;
            }
        }
        return new String(codeBytes, 0);
    }

    /**
     * The cast to T is erased, so a checked Throwable escapes without being declared. Returning
     * RuntimeException lets callers write "throw sneakyThrow(...)", which satisfies the compiler's
     * flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static long seed;
    private static char[] encodedChars;
    private static byte[] dataBytes;

    static {
        // Runs first in the static block, so both tables exist before any static method reads
        // them.
        initStaticTables();
        state = 36 - 36;
        sequence = 75 - 75 + 1;
        // Multiplied by the character index in buildLookupString to vary the XOR mask per
        // position.
        seed = 2586616246994253857L;
    }

    private static int state;
    private static int sequence;

    /**
     * Assigns the lookup tables that buildLookupString and buildByteString read.
     */
    private static void initStaticTables() {
        encodedChars = new char[]{};
        dataBytes = new byte[]{};
        keySeed = 130 - 25 + 65;
    }

    private static int keySeed;
}
