/*
 * Wraps a native handle built from a fingerprint token policy and a mechanism number, and forwards
 * credential writes, nonce-based encryption and entry removal to the native bridge with that
 * handle. The constructor must succeed before any other method is usable, since every call passes
 * the handle it stores. Each bridge call returns a code that StringDecoder.validate checks, so a
 * failing code surfaces as one of the declared exceptions. Finalization passes the handle to
 * getCounter once and then clears it.
 */
package util.fingerprint.model;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.crypto.codec2.RandomSource;
import util.device.bridge.NativePinAuthInput;
import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;
import util.idp.core.CodedException;
import util.store.Credential;
import util.store.CredentialWriter;

public class FingerprintToken implements CredentialWriter {
    /**
     * Set only by the constructor from the pointer the native call filled in; finalize sets it to
     * null after a successful getCounter, so a second finalize skips the call.
     */
    private Pointer handle;
    private boolean closed = false;
    private static NativeBridge bridge = NativeBridge.INSTANCE;
    public FingerprintToken(DeviceFingerprintTokenPolicy policy, int mechanism) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        CodecUtil.requireAllNonNull(policy);
        CodecUtil.requireAllNonNull(mechanism);
        PointerByReference pointer = new PointerByReference();
        util.devicefingerprint.FingerprintToken tmp = new util.devicefingerprint.FingerprintToken(policy);
        // loadFingerprintData and getData are each called twice, once for the array and once for
        // its length. Both calls must return arrays of the same size, or the native call gets a
        // length that does not match the buffer.
        int rc = bridge.encryptUpdate(pointer, tmp.loadFingerprintData(), tmp.loadFingerprintData().length, tmp.getData(), tmp.getData().length, mechanism);
        StringDecoder.validate(rc);
        this.handle = pointer.getValue();
    }

    @Override
    public final void write(Credential label, byte[] blob) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        // The label is parsed before the default-spec check, so even the default spec's label must
        // have a number after its first character or this throws.
        int code = this.parseCode(label);
        if (label.equals(CipherSpec.DEFAULT_SPEC)) {
            // the default spec always uses a fixed code
            code = 1001;
        }
        // A null blob fails here on blob.length before the native call is made.
        int rc = bridge.processBlock(this.handle, code, blob, blob.length);
        StringDecoder.validate(rc);
    }

    /**
     * Drops the first character and subtracts one from the rest, so a label of "K5" gives 4; a
     * non-numeric rest throws NumberFormatException and an empty label throws
     * StringIndexOutOfBoundsException.
     */
    private int parseCode(Credential label) {
        // skip the label's first character, the rest is the number
        return Integer.valueOf(label.getLabel().substring(1)) - 1;
    }

    public final void encryptWithNonce(NativePinAuthInput auth, byte[] payload) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        CodecUtil.requireAllNonNull(auth);
        CodecUtil.requireAllNonNull(new Object[]{payload});
        byte[] nonce = null;
        try {
            // A fresh 32-byte nonce is drawn on every call, so repeated calls with the same
            // payload do not reuse it.
            nonce = new RandomSource().randomBytes(32);
            int rc = bridge.transformWithKeys(this.handle, auth.getHandle(), payload, payload.length, nonce, nonce.length);
            StringDecoder.validate(rc);
        } finally {
            // Runs in finally so the nonce bytes are overwritten even when the native call or
            // validate throws.
            CodecUtil.scrambleBytes(nonce);
        }
    }

    public void removeEntry(String label) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        CodecUtil.requireAllNonNull(label);
        int rc = bridge.queryByName(this.handle, label);
        StringDecoder.validate(rc);
    }

    @Override
    public void finalize() {
        try {
            if (this.handle != null) {
                StringDecoder.validate(bridge.getCounter(this.handle));
                this.handle = null;
            }
        } catch (IdpException ignored) {
            // release failures are ignored during finalization
        } finally {
            try {
                super.finalize();
            } catch (Throwable ignored) {
            }
        }
    }
}
