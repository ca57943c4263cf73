/*
 * Maps a one-argument idp-shared function to Java, callable from any package via instance.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding29 extends Library {
    IdpSharedBinding29 instance = Native.loadLibrary("idp-shared", IdpSharedBinding29.class);

    int _7zVZrrdH5sdDsH6xq9H1BbTncXPQDz6ktfnGJZhffTdw(
        Object node
    );
}
