/*
 * Package-private JNA binding to a one-argument idp-shared function that returns an int.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSingleLib extends Library {
	IdpSingleLib LIBRARY = Native.loadLibrary("idp-shared", IdpSingleLib.class);
	public int _LxszSeRZ2Ex3wW4X3CcYHiaQTbjcb3QK4(Object value);
}
