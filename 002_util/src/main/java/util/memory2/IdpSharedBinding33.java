/*
 * Exposes a three-argument idp-shared function through a JNA proxy shared by all callers via
 * instance.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding33 extends Library {
    IdpSharedBinding33 instance = Native.loadLibrary("idp-shared", IdpSharedBinding33.class);

    int _2hhFvpN1PJeqTd7UbXNUqAqLJ3AH17Km7KapoHWKAjLM(
        Object text,
        Object nsrc,
        Object ntarg
    );
}
