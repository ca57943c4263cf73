/*
 * Second three-argument binding into idp-shared, loaded like the others through
 * Native.loadLibrary.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpTripleLibB extends Library {
	IdpTripleLibB LIBRARY = Native.loadLibrary("idp-shared", IdpTripleLibB.class);
	public int _6nU55nc8ytFfLCcUTmig159MEsVK1ApL9(Object first, Object second, Object third);
}
