/*
 * Binds idp-shared through JNA; its single function's parameters are named for a signature,
 * digest, hash and public key.
 */
package util.cryptoops;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibC extends Library {

	IdpSharedLibC INSTANCE = 
		Native.loadLibrary(
			"idp-shared",
			IdpSharedLibC.class);

	int _NfP6z1DeA5cubBAidiF4FjmbLBogpJYHQ
			(Object signature64,	//[0] 
			Object digest,			//[1]
			Object unsignedHash,			//[2]
			Object publicKey64);				//[3]

}
