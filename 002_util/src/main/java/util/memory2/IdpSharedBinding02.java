/*
 * Forwards five arguments through a JNA proxy to the idp-shared symbol named like the method and
 * returns its int.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding02 extends Library {
    IdpSharedBinding02 instance = Native.loadLibrary("idp-shared", IdpSharedBinding02.class);

    int _R2KnDcxvFjGUaR1cTGK1yk(
        Object key_kry,
        Object aux_aux,
        Object connect_connect,
        Object status_status,
        Object nret_nret
    );
}
