/*
 * Publicly binds a four-argument idp-shared function, with argument order fixed by the declaration
 * and passed positionally to native code.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding31 extends Library {
    IdpSharedBinding31 instance = Native.loadLibrary("idp-shared", IdpSharedBinding31.class);

    int _485a2wdgkUNB5912LEdAfj(
        Object namespace,
        Object name,
        Object min_nword,
        Object max_nword
    );
}
