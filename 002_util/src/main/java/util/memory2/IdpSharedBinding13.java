/*
 * Binds a three-argument native call; the returned int is whatever the idp-shared function
 * returns, with no Java-side checking.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding13 extends Library {
    IdpSharedBinding13 instance = Native.loadLibrary("idp-shared", IdpSharedBinding13.class);

    int _5AKvUgfFvxTJ5HK3QPtPq3hG6N7t6oYCtTLxgLuUpT8hzNtNsAQSoHN(
        Object buffer,
        Object ll,
        Object nline
    );
}
