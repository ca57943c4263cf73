/*
 * Binds a seven-argument idp-shared function for any package; JNA converts each Object argument by
 * its runtime class and returns the native int.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding32 extends Library {
    IdpSharedBinding32 instance = Native.loadLibrary("idp-shared", IdpSharedBinding32.class);

    int _3PhRVUSvQamutdqNkTKrcYxq5ip2zVpUQ(
        Object store,
        Object memory,
        Object fd,
        Object file,
        Object dirfile,
        Object lrec,
        Object ismSize
    );
}
