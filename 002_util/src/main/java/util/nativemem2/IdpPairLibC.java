/*
 * Package-private JNA binding that loads idp-shared and exposes one two-argument int function.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpPairLibC extends Library {
	IdpPairLibC LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibC.class);
	public int _CiqoUC3HNRmuwpHcRE2NsvXU6u5rjy8yaVnG6DsF7et8(Object first, Object second);
}
