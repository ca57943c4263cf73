/*
 * Wraps a single-argument idp-shared function so any package can call it through the shared
 * instance proxy.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding07 extends Library {
    IdpSharedBinding07 instance = Native.loadLibrary("idp-shared", IdpSharedBinding07.class);

    int _8mwu7kFB86euyaT1soc7ifrJGYYhPDw4w(
        Object force_out
    );
}
