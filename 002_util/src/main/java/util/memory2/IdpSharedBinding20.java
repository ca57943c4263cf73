/*
 * Binds one three-argument function of idp-shared, loading the library eagerly when this interface
 * is initialized.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding20 extends Library {
    IdpSharedBinding20 instance = Native.loadLibrary("idp-shared", IdpSharedBinding20.class);

    int _GJ5BSbK7wmyNetuDqN6kYk(
        Object kset,
        Object load,
        Object epsg
    );
}
