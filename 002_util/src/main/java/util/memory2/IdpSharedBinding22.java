/*
 * Wraps a three-argument native idp-shared function behind the implicitly static, final instance
 * proxy.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding22 extends Library {
    IdpSharedBinding22 instance = Native.loadLibrary("idp-shared", IdpSharedBinding22.class);

    int _4kFxKYx8fA4CZE3rdU46QuNhMKCaSF1K7(
        Object label,
        Object inst,
        Object field
    );
}
