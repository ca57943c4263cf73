package util.fingerprint.model;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.ptr.PointerByReference;

import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.device.probe.StringDecoder;
import util.idp.core.CodedException;

public class KeyHandleFactory {

    /**
     * Opens a native channel and wraps the handle it returns; a null seed is passed on with a
     * length of zero.
     */
    public static KeyMaterial createKeyHandle(String libraryName, byte[] seed) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        PointerByReference pointer = new PointerByReference();
        int n = seed == null ? 0 : seed.length;
        // The return code is checked before the pointer is read, so a failed open throws instead
        // of wrapping a handle that was never set.
        StringDecoder.validate(NativeBridge.INSTANCE.openChannel(pointer, libraryName, seed, n));
        return new NativeDataReader(pointer.getValue());
    }

    /**
     * Same pattern as createKeyHandle, but there is no seed; only the state directory is passed
     * in.
     */
    public static KeyMaterial createHandle(String stateDir) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        PointerByReference pointer = new PointerByReference();
        int rc = NativeBridge.INSTANCE.getDescriptor(pointer, stateDir);
        StringDecoder.validate(rc);
        return new NativeDataReader(pointer.getValue());
    }

    public static Sized createSizedHandle(String fingerprint) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        PointerByReference pointer = new PointerByReference();
        int rc = NativeBridge.INSTANCE.createContext(pointer, fingerprint);
        StringDecoder.validate(rc);
        return new NativeFingerprintHandle(pointer.getValue());
    }

    /**
     * A null seed is sent with a length of zero, so the native side is given no buffer to read.
     */
    public static Sized createSizedHandleWithData(String fingerprint, byte[] seed) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        PointerByReference pointer = new PointerByReference();
        int n = seed == null ? 0 : seed.length;
        int rc = NativeBridge.INSTANCE.openSession(pointer, fingerprint, seed, n);
        StringDecoder.validate(rc);
        return new NativeFingerprintHandle(pointer.getValue());
    }

    /**
     * Only IdpStorageException reaches the caller as a checked exception. Any other failure from
     * validate is rethrown as an IllegalStateException, so no unset pointer is wrapped.
     */
    public static KeyMaterial openSizedHandle(String rootDir) throws IdpStorageException {
        PointerByReference pointer = new PointerByReference();
        int rc = NativeBridge.INSTANCE.importCertificate(pointer, rootDir);
        try {
            StringDecoder.validate(rc);
        } catch (PasswordManagerException | DeviceFingerprintException | CodedException e) {
            // only storage errors are reported to the caller as checked exceptions
            throw new IllegalStateException(e);
        }
        return new NativeDataReader(pointer.getValue());
    }

    /**
     * Same as openSizedHandle. Errors other than storage errors are rethrown as an
     * IllegalStateException, so no pointer the native call never set is wrapped.
     */
    public static Sized openKeyHandle(String rootDir) throws IdpStorageException {
        PointerByReference pointer = new PointerByReference();
        int rc = NativeBridge.INSTANCE.loadKey(pointer, rootDir);
        try {
            StringDecoder.validate(rc);
        } catch (PasswordManagerException | DeviceFingerprintException | CodedException e) {
            // only storage errors are reported to the caller as checked exceptions
            throw new IllegalStateException(e);
        }
        return new NativeFingerprintHandle(pointer.getValue());
    }
}
