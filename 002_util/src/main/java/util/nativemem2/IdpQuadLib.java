/*
 * Package-private JNA binding to a four-argument idp-shared function; JNA converts each Object by
 * its runtime type.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpQuadLib extends Library {
	IdpQuadLib LIBRARY = Native.loadLibrary("idp-shared", IdpQuadLib.class);
	public int _BKxHrKWf2jSM2CHRHL3HSTib6JURRygUsroPQVFuXvwL(Object first, Object second, Object third, Object fourth);
}
