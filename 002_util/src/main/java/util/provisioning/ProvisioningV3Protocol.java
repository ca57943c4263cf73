/*
 * Builds and opens version 3 provisioning messages. createPayload checks its arguments, draws two
 * 16-byte random values from rand, and hands them to buildPayload. buildPayload joins them with
 * data derived from the activation code and the current UTC time, encrypts the result with the
 * given key pair, and stores the two values beside the ciphertext in a SealedPayload.
 * parseResponse takes that SealedPayload and the returned Credential, checks a MAC keyed by the
 * payload's secondary key, decrypts with its primary key and validates the header before returning
 * the token key and secret. Intermediate byte arrays are overwritten in finally blocks.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.core.util.Tools;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.cipher3.CryptoUtil;
import util.codec2.Codec;
import util.crypto.codec2.AesCipher;
import util.crypto.codec2.CryptoProvider;
import util.crypto.codec2.RandomSource;
import util.error.WrappedException;
import util.idp.core.CodedException;
import util.keys.provider.KeySpec;
import util.device.probe.CodecUtil;
import util.device.probe.EncryptedRecord;
import util.device.probe.SecureBytes;
import util.device.probe.SecureStringImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ProvisioningV3Protocol extends ProvisioningProtocol {

    /**
     * Credential data lengths accepted by parseResponse and isSupportedLength; a length passes
     * only if it equals one of these entries.
     */
    private static final int[] expectedLengths = {};

    @Override
    public SealedPayload createPayload(SecureString code, String keyId, byte[] pK, byte[] sK, RandomSource rand) throws WrappedException, CodedException {
        if(null == code) {
            throw new IllegalArgumentException(unscramble("").intern());
        }
        if(null == pK) {
            throw new IllegalArgumentException(unscramble("").intern());
        }
        if(null == sK) {
            throw new IllegalArgumentException(unscramble("").intern());
        }
        if(null != rand) {
            // The two random values become the outgoing and incoming keys, used both inside the
            // encrypted plaintext and as fields of the returned SealedPayload.
            EncryptedRecord outgoingSecrets = new EncryptedRecord(rand.randomBytes(16), true);
            EncryptedRecord incomingSecrets = new EncryptedRecord(rand.randomBytes(16), true);
            return buildPayload(code, pK, sK, rand, new SecureBytes(outgoingSecrets.getPayload(), true),
                new SecureBytes(incomingSecrets.getPayload(), true));
        }
        throw new IllegalArgumentException(unscramble("").intern());
    }

    public SealedPayload buildPayload(SecureString code, byte[] pK, byte[] sK, RandomSource rand, SecureBytes outgoing, SecureBytes incoming) throws WrappedException, CodedException {
        byte[] clientNoise = null;
        SealedPayload retVal;
        byte[] unsealedPayload = new byte[48];
        // The cast means callers must pass a SecureStringImpl; any other SecureString fails here,
        // before the try block, so nothing is wiped on that path.
        SecureStringImpl ss = (SecureStringImpl) code;
        byte[] outKey = null;
        byte[] inKey = null;
        byte[] codeBytes = ss.toByteArray();
        try {
            // clientNoise is derived from the code's bytes using rand; like every other
            // intermediate array it is overwritten in the finally block.
            clientNoise = Codec.decode(codeBytes, 2, 14, 8, true, rand);
            // The UTC value is written as 8 bytes, most significant first; a value of 1 becomes
            // seven zero bytes followed by 0x01.
            ByteBuffer buf = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(Tools.getUtc());
            outKey = outgoing.toByteArray();
            inKey = incoming.toByteArray();
            // Plaintext layout is outgoing key, incoming key, clientNoise, timestamp, in that
            // order; the encryption below covers all of it.
            unsealedPayload = CodecUtil.concatBytes(outKey, inKey, clientNoise, buf.array());
            byte[] encrypted = CryptoUtil.encryptKeyed(pK, sK, unsealedPayload);
            retVal = new SealedPayload(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), outgoing, incoming, encrypted);
        } finally {
            CodecUtil.scrambleBytes(unsealedPayload);
            CodecUtil.scrambleBytes(clientNoise);
            CodecUtil.scrambleBytes(outKey);
            CodecUtil.scrambleBytes(inKey);
            CodecUtil.scrambleBytes(codeBytes);
        }

        return retVal;
    }

    /**
     * Every validation failure after the argument checks throws IdpRuntimeException with the
     * single message msg, so callers cannot tell the causes apart by text; any Throwable, checked
     * or not, is passed through rethrow$ unchanged.
     */
    public ProtocolV3Cipher parseResponse(SealedPayload payload, Credential credential) {
        try {
            String msg = unscramble("").intern();
            if(null != payload) {

                if(null != credential) {

                    if(null != credential.getData()) {

                        if(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion() == payload.getVersion()) {

                            int i = 0;
                            // If no entry matches, i finishes equal to the array length, which the
                            // next check treats as an unsupported credential length.
                            for(; i < ProvisioningV3Protocol.expectedLengths.length; i++) {

                                if(credential.getData().length == ProvisioningV3Protocol.expectedLengths[i]) {
                                    break;
                                }
                            }

                            if(ProvisioningV3Protocol.expectedLengths.length == i) {

                                throw new IllegalArgumentException(unscramble("").intern());
                            }

                            byte[] credMac = null;
                            byte[] cipherMac = null;
                            byte[] expectedCipherMac = null;
                            byte[] payloadData = null;
                            byte[] tokenKey = null;
                            byte[] tokenSecret = null;
                            byte[] sealedPrimaryKey = null;
                            byte[] sealedSecondaryKey = null;
                            ProtocolV3Cipher retVal;

                            try {

                                // the last 32 bytes of the credential authenticate the bytes before them
                                credMac = CodecUtil.copyOfRange(credential.getData(), 0, credential.getData().length - 32);
                                cipherMac = CodecUtil.copyOfRange(credential.getData(), credential.getData().length - 32, credential.getData().length);
                                sealedPrimaryKey = payload.getPrimaryKey().toByteArray();
                                sealedSecondaryKey = payload.getSecondaryKey().toByteArray();

                                // The expected MAC covers the credential body and is keyed by the
                                // payload's secondary key; the body is decrypted only after both
                                // the length and content comparisons pass.
                                expectedCipherMac = CryptoUtil.mac(unscramble("").intern(), sealedSecondaryKey, credMac);

                                if(expectedCipherMac.length != cipherMac.length) {

                                    throw new IdpRuntimeException(msg);
                                } else if(!Arrays.equals(expectedCipherMac, cipherMac)) {

                                    throw new IdpRuntimeException(msg);
                                } else {
                                    CryptoProvider cp = CryptoProvider.create(3);

                                    // Decrypts the body with the primary key and a zero-filled IV
                                    // sized to the provider's block size.
                                    payloadData = cp.decrypt(new KeySpec(sealedPrimaryKey, unscramble("").intern()), credMac, new byte[cp.blockSize()]);
                                }

                                // Decrypted header: byte 0 version, byte 1 token type, byte 2
                                // secret length, bytes 3 and 4 further parameters, bytes 5 to 20
                                // the token key, then the secret.
                                if(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion() != payloadData[0]) {

                                    throw new IdpRuntimeException(msg);
                                }

                                // Token types other than the two listed skip these checks and go
                                // straight to the length check.
                                switch(payloadData[1]) {
                                    case ProvisioningV3Protocol.OT_TOKEN_TYPE:
                                        if(16 != payloadData[2]) {

                                            throw new IdpRuntimeException(msg);
                                        }

                                        // The comparison is on the signed byte, so only values 100
                                        // to 127 fail; bytes 0x80 to 0xFF read as negative.
                                        if(payloadData[3] > 99) {

                                            throw new IdpRuntimeException(msg);
                                        }

                                        break;
                                    case ProvisioningV3Protocol.UP_TOKEN_TYPE:
                                        if(20 != payloadData[2] && 32 != payloadData[2] && 64 != payloadData[2]) {

                                            throw new IdpRuntimeException(msg);
                                        } else if(-1 != payloadData[3]) {

                                            throw new IdpRuntimeException(msg);
                                        }

                                        break;
                                }

                                // The stored secret length comes from the declared length in byte
                                // 2; with a secretLength of 32 the decrypted data must hold at
                                // least 21 + 32 = 53 bytes or the next check throws.
                                int secretLength = AesCipher.computeLength(false, payloadData[2], 16);

                                if(ProvisioningV3Protocol.HEADER_LEN + secretLength > payloadData.length) {

                                    throw new IdpRuntimeException(msg);
                                }

                                tokenSecret = CodecUtil.copyOfRange(payloadData, ProvisioningV3Protocol.HEADER_LEN,
                                        ProvisioningV3Protocol.HEADER_LEN + secretLength);
                                // Bytes 5 through 20, the 16 bytes between the fixed header fields
                                // and the secret.
                                tokenKey = CodecUtil.copyOfRange(payloadData, 5, ProvisioningV3Protocol.HEADER_LEN);

                                // Bytes 3 and 4 are masked so a stored 0xFF arrives as 255 rather
                                // than -1.
                                retVal = new ProtocolV3Cipher(payloadData[1], payloadData[2], payloadData[3] & 0xff, payloadData[4] & 0xff, tokenKey, tokenSecret);
                            } finally {

                                CodecUtil.scrambleAll(credMac, cipherMac, expectedCipherMac, payloadData);
                                CodecUtil.scrambleBytes(sealedPrimaryKey);
                                CodecUtil.scrambleBytes(sealedSecondaryKey);
                                CodecUtil.scrambleAll(tokenKey, tokenSecret);
                            }

                            return retVal;
                        }

                        throw new IllegalArgumentException(unscramble("").intern());
                    }
                }
            }

            throw new IllegalArgumentException(unscramble("").intern());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Matches the 16-byte token key slice taken from the decrypted header.
     */
    public static byte getKeyLength() {
        return 16;
    }

    /**
     * The same membership test parseResponse performs before decrypting.
     */
    public static boolean isSupportedLength(int length) {
        int[] lengths = ProvisioningV3Protocol.expectedLengths;
        for(int i = 0; i < lengths.length; i++) {
            if(length == lengths[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ProvisioningResult completeProvisioning(SealedPayload payload, Credential credential) throws WrappedException, IdpProvisioningException, CodedException {
        return this.parseResponse(payload, credential);
    }

    private static final byte OT_TOKEN_TYPE = 1;

    private static final byte UP_TOKEN_TYPE = 0x2;

    private static final byte HEADER_LEN = 21;

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as-is, letting
     * checked exceptions leave methods that do not declare them; the RuntimeException return type
     * lets callers write throw rethrow$(...) so the statement ends in a throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw(T) throwable;
    }

    private static int opState = 0;

    private static int counter = 1;

    private static long seed;

    private static int tableMarker;

    // seed mixed into every character decoded by unscramble
    static void initSeed() {
        seed = -5420121811498139233L;
    }

    // decodes an encoded string constant; the first character is the key
    private static String unscramble(String param) {

        char[] cArray = param != null ? param.toCharArray() : null;
        char c0 = cArray[0];
        char[] result = new char[cArray.length - 1];
        for(int i = 1; i < cArray.length; i++) {
            // The cast to char keeps only the low 16 bits of seed and of the product, so the
            // result depends on initSeed having run, which the static block ensures.
            result[i - 1] = (char) (cArray[i] ^ i * c0 ^ seed);
        }

        return new String(result);
    }

    private static byte[] decodeTable;

    // builds a short string from running sums over the decode table
    private static String decodeLabel(byte b0, byte b1, byte b2) {
        int value = 4 * b1 + 104;
        int index = 3 - 2 * b2;
        byte[] table = decodeTable;
        int pos = 0;
        int last = 8 - 3 * b0;
        byte[] result = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = value;
            delta = last;
            emit = false;
        } else {
            emit = true;
        }
        for (;;) {
            if (emit) {
                index++;
                result[pos] = (byte) value;
                if (pos == last) {
                    // This String constructor puts each byte in the low 8 bits of a char with a
                    // zero high byte.
                    return new String(result, 0);
                }
                previous = value;
                pos++;
                delta = table[index];
                emit = false;
                continue;
            }
            value = previous + delta + 3;
            emit = true;
        }
    }

    private static void initTables() {
        decodeTable = new byte[]{};
        tableMarker = 173;
    }

    static {
        // Runs once at class initialisation, setting the tables first and then seed, before any
        // outside call can reach unscramble.
        initTables();
        initSeed();
    }
}
