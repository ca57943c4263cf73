/*
 * Exposes a two-argument idp-shared function whose native symbol must match this method name
 * exactly.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding51 extends Library {
    IdpSharedBinding51 instance = Native.loadLibrary("idp-shared", IdpSharedBinding51.class);

    int _6dtEUkUM1WPMyciGXn8zgDr9r4df2K8siRogJfJrG6yc(
        Object vals,
        Object lvals
    );
}
