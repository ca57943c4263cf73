/*
 * Publicly exposes a three-argument native function from idp-shared; mistyped arguments fail only
 * when the call runs.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding38 extends Library {
    IdpSharedBinding38 instance = Native.loadLibrary("idp-shared", IdpSharedBinding38.class);

    int _BCa6c5bEgPt8FaA93VAuS5QHGmxP1iuvw(
        Object branchcsr,
        Object label,
        Object outletcsr
    );
}
