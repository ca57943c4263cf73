/*
 * Package-private JNA binding to a three-argument function in the idp-shared native library.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpTripleLibA extends Library {
	IdpTripleLibA LIBRARY = Native.loadLibrary("idp-shared", IdpTripleLibA.class);
	public int _EzJNCd7C4ztYR4RE296aM3ZnrocNYzGwa(Object first, Object second, Object third);
}
