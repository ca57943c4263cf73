/*
 * Binds the native idp-shared library through JNA and declares one function taking signature,
 * message, key and result arguments.
 */
package util.cryptoops;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibA extends Library {

	IdpSharedLibA INSTANCE = 
		Native.loadLibrary(
			"idp-shared",
			IdpSharedLibA.class);

	int _5CiaHm3ZgJ695YdWeYfpQvu3HNdnKpr7U(Object signature, Object signatureLen, Object message, Object messageLen, Object publicKey, Object returnCode, Object returnMessage);

}
