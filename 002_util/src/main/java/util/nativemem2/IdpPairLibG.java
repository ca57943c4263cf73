/*
 * Package-private JNA binding to a two-argument idp-shared function returning int.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpPairLibG extends Library {
	IdpPairLibG LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibG.class);
	public int _7n9w1VQQ9t1sFpBUPoUvQ9(Object first, Object second);
}
