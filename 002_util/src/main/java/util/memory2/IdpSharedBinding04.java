/*
 * Publicly exposes one three-argument idp-shared function; the library loads once, when this
 * interface is first initialized.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding04 extends Library {
    IdpSharedBinding04 instance = Native.loadLibrary("idp-shared", IdpSharedBinding04.class);

    int _GJ5BSbK7wmyduX8A7tWhnr(
        Object kent,
        Object load,
        Object epsg
    );
}
