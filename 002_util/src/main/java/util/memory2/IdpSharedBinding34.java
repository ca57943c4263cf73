/*
 * Gives util.memory2 a five-argument idp-shared function, which JNA locates by this method's exact
 * name.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding34 extends Library {
    IdpSharedBinding34 instance = Native.loadLibrary("idp-shared", IdpSharedBinding34.class);

    int _485a2wdgkUMxJrE8jurisT(
        Object hosts,
        Object hostent,
        Object cname,
        Object lhostent,
        Object lcname
    );
}
