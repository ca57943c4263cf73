/*
 * Passes a native context pointer to one of two library exports and returns the int result
 * unchanged. Because the constructor is private, the class is reached only through INSTANCE.
 */
package util.crypto.core.model;

import com.sun.jna.Pointer;

import util.memory2.IdpSharedBinding07;
import util.memory2.IdpSharedBinding29;

/**
 * Java face of the "idp-shared" calls on a fingerprint context handle (NativeFingerprintHandle).
 * <p>
 * Nothing in the tree tells which export does which call. Each call takes an export of one
 * argument that no other file uses.
 */
public class NativeBridge {

    public static final NativeBridge INSTANCE = new NativeBridge();

    private NativeBridge() {
    }

    /** @return the size the library reports for the context. */
    public int getVersion(Pointer context) {
        // The result is returned as the export gives it, with no mapping to exceptions.
        return IdpSharedBinding29.instance._7zVZrrdH5sdDsH6xq9H1BbTncXPQDz6ktfnGJZhffTdw(context);
    }

    /** Releases the context; returns the status code of the library. */
    public int getStatus(Pointer context) {
        return IdpSharedBinding07.instance._8mwu7kFB86euyaT1soc7ifrJGYYhPDw4w(context);
    }
}
