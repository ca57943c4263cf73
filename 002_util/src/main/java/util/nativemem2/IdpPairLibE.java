/*
 * Package-private JNA view of idp-shared exposing a single two-argument call that returns int.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpPairLibE extends Library {
	IdpPairLibE LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibE.class);
	public int _DkBTj4BRKbc2ovQAvW9CfrGyk2AyFenzh(Object first, Object second);
}
