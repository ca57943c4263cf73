/*
 * Binds idp-shared through JNA with one function; the bracketed numbers mark each argument's
 * position in the native call.
 */
package util.cryptoops;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibB extends Library {

	IdpSharedLibB INSTANCE = 
		Native.loadLibrary(
			"idp-shared",
			IdpSharedLibB.class);

	int _NfP6z1DeA5cXt7GLP1z9V9ndVcaUEr62b
			(Object privateKeyB64,	//[0] 
			Object optionalData,		//[1]
			Object digest,			//[2]
			Object sig64);				//[3]

}
