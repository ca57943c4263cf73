/*
 * Exposes a three-argument idp-shared function; the native symbol must carry exactly this method's
 * name for lookup.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding26 extends Library {
    IdpSharedBinding26 instance = Native.loadLibrary("idp-shared", IdpSharedBinding26.class);

    int _SaaYqhc2kv5eQS5C6CPqAxB81rX9MetuzFtbqP5JNFt(
        Object inst,
        Object aux,
        Object nval
    );
}
