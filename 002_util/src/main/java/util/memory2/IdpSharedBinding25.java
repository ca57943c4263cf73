/*
 * Binds a three-argument idp-shared function for util.memory2 only, through a proxy created once
 * at interface initialization.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding25 extends Library {
    IdpSharedBinding25 instance = Native.loadLibrary("idp-shared", IdpSharedBinding25.class);

    int _SaaYqhc2kv9QJiPtz4d6ynFhquE3VCdYYJFDbTZ69zE(
        Object comnds,
        Object nns,
        Object nentry
    );
}
