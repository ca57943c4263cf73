/*
 * Publicly maps a three-argument idp-shared function and hands back its native int result
 * unchanged.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding19 extends Library {
    IdpSharedBinding19 instance = Native.loadLibrary("idp-shared", IdpSharedBinding19.class);

    int _N8uYUase6SMH7oryoUCCL4gXNZvUaHqG2(
        Object in_alias,
        Object inst_alias,
        Object out_alias
    );
}
