/*
 * Has no state or methods; ByteCodec.setCallback stores the object itself as the callback.
 */
package util.idp.core;

/**
 * Callback object that ApplicationContextHolder hands to {@link ByteCodec} before the native
 * library is loaded; the library calls back through it.
 */
public final class PointerCallback {

    public PointerCallback() {
    }
}
