/*
 * Exposes a three-argument native function; instance is implicitly public static final, so every
 * caller shares one proxy.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding08 extends Library {
    IdpSharedBinding08 instance = Native.loadLibrary("idp-shared", IdpSharedBinding08.class);

    int _2hhFvpN1PJf5btWVjDxWWfHToLpg5HyEhF1dG1y6XLsf(
        Object index_text,
        Object linkfield,
        Object format
    );
}
