/*
 * Public JNA binding to a two-argument, int-returning function in the idp-shared native library.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpPairLibA extends Library {
	IdpPairLibA LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibA.class);
	public int _D77kJfwkbn5UJDdtnZxnBCnmPSud6pvzkiw8p5Y8Hv6E(Object first, Object second);
}
