/*
 * Binds one more two-argument idp-shared function, loaded into LIBRARY when the interface
 * initializes.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpPairLibD extends Library {
	IdpPairLibD LIBRARY = Native.loadLibrary("idp-shared", IdpPairLibD.class);
	public int _CiqoUC3HNRmuwpHcRE2NsvgmjEMaozB5Guzbt8K8F94C(Object first, Object second);
}
