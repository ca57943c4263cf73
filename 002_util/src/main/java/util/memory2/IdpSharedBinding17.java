/*
 * Binds a three-argument idp-shared function for this package only; the method name doubles as the
 * native symbol name.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding17 extends Library {
    IdpSharedBinding17 instance = Native.loadLibrary("idp-shared", IdpSharedBinding17.class);

    int _KtGpiBpRci4fZtkfPrcrAGsRsyKa3D5GWPpFGh41bM39oG8BvuiVh6(
        Object gridLow,
        Object gridHigh,
        Object trash
    );
}
