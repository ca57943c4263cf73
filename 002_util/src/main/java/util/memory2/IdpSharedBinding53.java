/*
 * Publicly binds a three-argument idp-shared function, loading the library once at interface
 * initialization for all callers.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding53 extends Library {
    IdpSharedBinding53 instance = Native.loadLibrary("idp-shared", IdpSharedBinding53.class);

    int _3Jgfue26WunuLvAFbZWX25hZ5wfbTDUtk(
        Object buffer,
        Object textsep_column,
        Object nKey
    );
}
