/*
 * Binds a three-argument idp-shared function callable from any package through the implicitly
 * static final instance.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding50 extends Library {
    IdpSharedBinding50 instance = Native.loadLibrary("idp-shared", IdpSharedBinding50.class);

    int _3PhRVUSvQamu2P4UesC5HrihNszNFXKoH(
        Object store,
        Object memory,
        Object fd
    );
}
