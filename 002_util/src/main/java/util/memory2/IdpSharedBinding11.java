/*
 * Makes one four-argument idp-shared function public; a missing library throws
 * UnsatisfiedLinkError when the interface first loads.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding11 extends Library {
    IdpSharedBinding11 instance = Native.loadLibrary("idp-shared", IdpSharedBinding11.class);

    int _KQXQD6aDkZpT6vU1b4oc9LkqTMbgYSruH(
        Object in_alias,
        Object inst_alias,
        Object field_alias,
        Object out_alias
    );
}
