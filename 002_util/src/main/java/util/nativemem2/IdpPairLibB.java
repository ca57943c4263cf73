/*
 * Package-private JNA binding to another two-argument idp-shared function that returns an int.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpPairLibB extends Library {
	IdpPairLibB LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibB.class);
	public int _61Fb47uRs8GoF8Gi6yrbsXpBFodFaMW9o(Object first, Object second);
}
