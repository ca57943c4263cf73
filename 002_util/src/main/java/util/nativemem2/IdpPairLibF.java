/*
 * Maps one two-argument, int-returning idp-shared symbol through JNA for use within this package.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpPairLibF extends Library {
	IdpPairLibF LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibF.class);
	public int _BKxHrKWf2jSHBhEuwiYjwNtLjhH7cJhf9f8v5zgsq1C1(Object first, Object second);
}
