/*
 * Base class of the token data a provisioning session returns. Subclasses pass the common fields
 * to the constructor, which copies the key and secret, and may override parts() to add their own
 * byte parts. bindTo serializes the header and the parts through encode and writes them to the
 * token. apply attaches a key input and its payload, and release scrambles all key material.
 * bindTo must run before release, because encode reads the arrays that release scrambles.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import util.device.bridge.NativePinAuthInput;
import util.device.probe.CodecUtil;
import util.fingerprint.model.CipherSpec;
import util.idp.core.CodedException;
import util.store.CredentialWriter;

/**
 * Token data a provisioning session delivers: token type, secret length, version and policy, a key
 * (init vector or token key) and the token secret, and, once {@link #apply} is called, the key input
 * and the payload the token stores under it.
 */
public abstract class ProvisioningResult {

    /**
     * Status codes of a provisioning response, named as the server names them.
     */
    public enum Code {
        /**
         * The enum declares no constants, so no Code value can be obtained.
         */
        ;

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * encode writes this as a single byte, so only its low 8 bits reach the token.
     */
    private final int protocolVersion;
    private final byte mode;
    /**
     * getFlags returns this value, and encode writes it as the third header field.
     */
    private final int length;
    private final int version;
    private final int policy;
    private final byte[] key;
    private final byte[] secret;
    /** Set when the token secret comes in two parts. */
    protected boolean paired = false;
    /** Extra attributes returned by the provisioning, handed to the application. */
    protected Map<String, String> extras = new HashMap<>();
    /**
     * These stay null until apply is called; isReady reports whether both are set.
     */
    private NativePinAuthInput seed;
    private byte[] nonce;

    protected ProvisioningResult(int protocolVersion, byte mode, int length, int version, int policy, byte[] key,
                                 byte[] secret) {
        this.protocolVersion = protocolVersion;
        this.mode = mode;
        this.length = length;
        this.version = version;
        this.policy = policy;
        // A null key or secret becomes an empty array, which encode writes as a zero length with
        // no bytes after it.
        this.key = key == null ? new byte[0] : key.clone();
        this.secret = secret == null ? new byte[0] : secret.clone();
    }

    /** @return the token type. */
    public byte getMode() {
        return mode;
    }

    /** @return the length of the token secret; 64 for a dual seed. */
    public int getFlags() {
        return length;
    }

    /** @return whether the token secret comes in two parts. */
    public boolean isPaired() {
        return paired;
    }

    /**
     * Writes the token data to the token under construction.
     */
    public void bindTo(CredentialWriter token) throws IdpStorageException, PasswordManagerException,
            DeviceFingerprintException, CodedException {
        // encode builds a new array each call, so scrambling it afterwards leaves the fields
        // intact.
        byte[] data = encode();
        try {
            token.write(CipherSpec.DEFAULT_SPEC, data);
        } finally {
            // The serialized copy is scrambled in finally, so it is cleared even when the write
            // throws.
            CodecUtil.scrambleBytes(data);
        }
    }

    /**
     * Sets the key input and the payload the token stores under it.
     */
    public void apply(NativePinAuthInput seed, byte[] nonce) {
        // The references are stored without copying, so release scrambles the caller's nonce array
        // and wipes the caller's seed.
        this.seed = seed;
        this.nonce = nonce;
    }

    /** @return whether a key input and its payload are set. */
    public boolean isReady() {
        // Both the seed and the nonce must be set; once release has run, the seed is null and this
        // returns false.
        return seed != null && nonce != null;
    }

    public NativePinAuthInput getSeed() {
        return seed;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Clears the key material.
     */
    public void release() {
        CodecUtil.scrambleBytes(key);
        CodecUtil.scrambleBytes(secret);
        // The nonce is passed here even when apply was never called, which leaves it null.
        CodecUtil.scrambleBytes(nonce);
        if (seed != null) {
            seed.wipe();
            // Setting seed to null makes a second release skip the wipe and makes isReady false.
            seed = null;
        }
    }

    /**
     * The parts written after the header: the key and the secret; subclasses add theirs.
     */
    protected byte[][] parts() {
        // The internal arrays are returned, not copies, so callers of parts() must not change
        // them.
        return new byte[][] {key, secret};
    }

    /**
     * Header (protocol version, type, secret length, version, policy) followed by each part with its length.
     */
    private byte[] encode() {
        byte[][] parts = parts();
        // Two bytes hold the protocol version and the mode, and three 4-byte ints hold the length,
        // version and policy.
        int size = 2 + 4 * 3;
        for (byte[] part : parts) {
            // Each part adds a 4-byte length and its bytes; with a 16-byte key and a 20-byte
            // secret the size is 14 + 20 + 24 = 58.
            size += 4 + part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // ByteBuffer writes ints big-endian by default, and the cast keeps only the low byte of
        // the protocol version.
        buffer.put((byte) protocolVersion).put(mode).putInt(length).putInt(version).putInt(policy);
        for (byte[] part : parts) {
            buffer.putInt(part.length).put(part);
        }
        // The buffer was sized exactly, so the backing array is the full encoding with no unused
        // bytes.
        return buffer.array();
    }
}
