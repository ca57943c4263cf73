/*
 * Exposes a four-argument idp-shared function, with arguments passed positionally in declared
 * order to native code.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding43 extends Library {
    IdpSharedBinding43 instance = Native.loadLibrary("idp-shared", IdpSharedBinding43.class);

    int _65HMVkE1juVPNVnTJxJbhM(
        Object in_in,
        Object inst_in,
        Object field_in,
        Object out_out
    );
}
