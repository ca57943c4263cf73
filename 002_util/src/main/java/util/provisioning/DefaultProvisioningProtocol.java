/*
 * Turns a secret into a SealedPayload and later turns that payload plus a Credential into a
 * cipher. createPayload fills a fresh random buffer through a ByteSink backed by the caller's
 * RandomSource, then passes the secret bytes, salt, config, source and that buffer to
 * KeyWrapper.createSession. completeProvisioning unwraps the credential's data with the sealed
 * primary key and builds a GenericProtocolCipher from the resulting key block. The static tables
 * are filled when the class loads, and the sink table yields the class and method names used by
 * the reflective random call.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;

import java.security.SecureRandom;

import util.cipher3.CryptoUtil;
import util.error.WrappedException;
import util.idp.core.CodedException;
import util.hex.ByteSink;
import util.crypto.keys.KeyWrapper;
import util.device.probe.CodecUtil;
import util.device.probe.EncryptedRecord;
import util.device.probe.SecureBytes;
import util.crypto.codec2.RandomSource;

public class DefaultProvisioningProtocol extends ProvisioningProtocol {

    /**
     * Passed unchanged to KeyWrapper.createSession; createCipher does not read it.
     */
    private int variant;

    public DefaultProvisioningProtocol(int v) {
        this.variant = v;
    }

    @Override
    public SealedPayload createPayload(SecureString sec, String label, byte[] salt, byte[] config,
                                        RandomSource source)
            throws WrappedException, CodedException {

        // Lets CryptoUtil.generateRandom fill its buffer from the caller's RandomSource, fetching
        // the SecureRandom again on every accept call.
        ByteSink randomSink = new ByteSink() {
            @Override
            public void accept(byte[] data) {
                try {
                    SecureRandom random = source.getSecureRandom();
                    // Invokes a method resolved by name on the source's random generator.
                    try {
                        Object[] args = {data};
                        // Both names come from decodeSinkString; the method is looked up with a
                        // single byte[] parameter and invoked on the SecureRandom with the buffer
                        // as its only argument.
                        Class<?> type = Class.forName(
                                decodeSinkString(sinkTable[20], sinkTable[6], sinkTable[6]));
                        type.getMethod(decodeSinkString(sinkTable[6], sinkTable[20], sinkTable[20]), byte[].class)
                                .invoke(random, args);
                    } catch (Throwable e) {
                        // Reflection wraps an exception thrown by the invoked method in
                        // InvocationTargetException, so its cause is rethrown when present to
                        // surface the original error.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                } catch (Throwable t) {
                    // Rethrows any Throwable unchecked, because accept() declares no checked
                    // exceptions.
                    throw sneakyThrow(t);
                }
            }

            // The cast to T is erased at runtime, so the original Throwable escapes unchanged
            // while the compiler only sees a RuntimeException being returned.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };

        // Only the record's payload is forwarded to createSession, wrapped again in SecureBytes.
        EncryptedRecord eph = new EncryptedRecord(
                CryptoUtil.generateRandom(randomSink), true);

        // The finally block scrambles these secret bytes whether createSession returns or throws.
        byte[] rawKey = sec.toByteArray();

        try {
            return KeyWrapper.createSession(variant, rawKey, salt, config, source,
                    new SecureBytes(eph.getPayload(), true));
        } finally {
            CodecUtil.scrambleBytes(rawKey);
        }
    }

    /**
     * Unwraps the credential with the sealed primary key and builds the cipher from the stored
     * length, the block's version and its data; the block data and key bytes are scrambled after
     * the constructor returns or throws.
     */
    public GenericProtocolCipher createCipher(SealedPayload sealed, Credential credential)
            throws WrappedException {

        byte[] encKey = sealed.getPrimaryKey().toByteArray();

        // The credential's stored length is passed, not data.length, so KeyWrapper receives
        // whatever length was recorded at construction.
        KeyWrapper.KeyBlock kb = KeyWrapper.unwrapKeyBlock(
                credential.getLength(), credential.getData(), encKey);

        try {
            return new GenericProtocolCipher(
                    credential.getLength(), kb.getVersion(), kb.getData());
        } finally {
            CodecUtil.scrambleBytes(kb.getData());
            CodecUtil.scrambleBytes(encKey);
        }
    }

    @Override
    public ProvisioningResult completeProvisioning(
            SealedPayload sealed, Credential credential)
            throws WrappedException, IdpProvisioningException, CodedException {
        // GenericProtocolCipher is returned as the ProvisioningResult.
        return createCipher(sealed, credential);
    }

    /**
     * Fixed at 8 whatever variant the instance was built with.
     */
    public static byte defaultVersion() {
        return 8;
    }

    private static int rotationIndex=0, rotationState=1;

    private static byte[] decodeTable;
    private static int decodeKey;

    private static byte[] sinkTable;
    private static int sinkTableKey;

    private static void initTables() {
        decodeTable = new byte[]{95, -106, -66, 11, -10, 15, -14, -40, 41, -14, -2};
        decodeKey = 231;
    }

    private static void initSinkTable() {
        sinkTable = new byte[]{101, 76, 77, 35, 6, -22, 1, 47, -58, 2, 12, -17, 6, -24, 18, 48, -72, 11, -1, -21, 0,
                6, -14, -8, 72, -40, -21, -1, -21, 0, 10, 16, -18, -16, 7, -14, -1};
        sinkTableKey = 13;
    }

    static {
        // Runs once per class load, so both tables are set before either decoder can read them.
        initTables();
        initSinkTable();
    }

    // Decodes an obfuscated string from decodeTable.
    private static String decodeString(short start, int seed, byte count) {
        // Builds 4*count+8 bytes: the first is 104-3*seed and each next byte is the previous one
        // plus table[start+5+k] plus 3, so count 1 yields 12 bytes read from entries start+5
        // onward; the bytes become chars through String(byte[], int) with high byte 0.
        int index = start;
        int value = 104 - 3 * seed;
        byte[] table = decodeTable;
        int length = 4 * count;
        length += 8;
        int written = 0;
        index += 4;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = index;
            delta = length;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[written++] = (byte) value;
                if (written == length) {
                    return new String(out, 0);
                }
                previous = value;
                index++;
                delta = table[index];
                emit = false;
                continue;
            }
            value = previous + delta + 3;
            emit = true;
        }
    }

    // Decodes an obfuscated string from sinkTable.
    private static String decodeSinkString(short start, byte seed, byte count) {
        // Builds 17*count+9 bytes: the first is 110-4*seed and each next byte is the previous one
        // minus the next table entry minus 3, reading from index 12-8*start upward; count 1 yields
        // 26 bytes.
        int last = 17 * count;
        last += 9;
        byte[] table = sinkTable;
        int index = 11 - 8 * start;
        int value = 110 - 4 * seed;
        int written = 0;
        byte[] out = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = index;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                index++;
                out[written] = (byte) value;
                // Returns right after the byte at position last, the final slot, has been written.
                if (written++ == last) {
                    return new String(out, 0);
                }
                previous = value;
                delta = table[index];
                emit = false;
                continue;
            }
            value = previous + -delta - 3;
            emit = true;
        }
    }
}
