/*
 * Declares a JNA binding to two int-returning, two-argument exports of the "idp-shared" library,
 * loaded once into the static instance when the interface is first initialized.
 */
package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binds the two "idp-shared" exports that NativeIntBuffer.readValue and NativeStream2.readInt call;
 * the symbols are the ones named there.
 */
interface NativeBridge extends Library {
    NativeBridge instance = Native.loadLibrary("idp-shared", NativeBridge.class);

    int _3UUsfCGDQCBiXJ6nDeYJvEB979qbPNSgi(Object value, Object index);

    int _HF1HwTJrrzYFhe5wvwES9egR2CeSoPfjt(Object value, Object index);
}
