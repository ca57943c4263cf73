/*
 * Publicly binds a two-argument idp-shared function, loaded once and reached through the static
 * instance.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding35 extends Library {
    IdpSharedBinding35 instance = Native.loadLibrary("idp-shared", IdpSharedBinding35.class);

    int _6jvE2QzWEhjapEQkshretLQ4mJf9BqAgLR96DLsxnums(
        Object select,
        Object n_out
    );
}
