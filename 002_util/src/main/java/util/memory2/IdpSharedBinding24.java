/*
 * Publicly binds a seven-argument idp-shared function; JNA passes arguments positionally, so
 * callers must supply all seven in native order.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding24 extends Library {
    IdpSharedBinding24 instance = Native.loadLibrary("idp-shared", IdpSharedBinding24.class);

    int _H6NMsHCECAAZHD38Sk7BCoPnGQ5kzWnstkGuBAGZdRat(
        Object mkcsr,
        Object rows,
        Object vals,
        Object c_to_c,
        Object params,
        Object inst,
        Object lerr
    );
}
