/*
 * Offers any package a three-argument idp-shared call; because the parameters are Object, type
 * errors surface only at runtime.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding21 extends Library {
    IdpSharedBinding21 instance = Native.loadLibrary("idp-shared", IdpSharedBinding21.class);

    int _L7mUqYUQ938o9nmnM7BjHfd2m5u9NEUe6(
        Object utime,
        Object datemode,
        Object csr
    );
}
