/*
 * Binds a three-argument idp-shared function; a library load failure surfaces as
 * UnsatisfiedLinkError at first access.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding28 extends Library {
    IdpSharedBinding28 instance = Native.loadLibrary("idp-shared", IdpSharedBinding28.class);

    int _8dmpoLxUjvwAkyjDV9RA1VT57JxC7Xac1(
        Object node,
        Object array,
        Object nel
    );
}
