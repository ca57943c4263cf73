/*
 * Binds a three-argument idp-shared function whose arguments JNA marshals according to their
 * runtime types.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding37 extends Library {
    IdpSharedBinding37 instance = Native.loadLibrary("idp-shared", IdpSharedBinding37.class);

    int _8dmpoLxUjvwZG4E4CuZ1TYPaVMryCgdV3(
        Object node,
        Object array,
        Object nel
    );
}
