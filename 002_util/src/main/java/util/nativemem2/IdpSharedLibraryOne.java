/*
 * Declares a JNA binding to one int-returning, three-argument export of the "idp-shared" library,
 * opened when the static instance is first initialized.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binds the "idp-shared" export that NativeBuffer2.readInt calls; the symbol is the one named there.
 */
interface IdpSharedLibraryOne extends Library {
	IdpSharedLibraryOne instance = Native.loadLibrary("idp-shared", IdpSharedLibraryOne.class);
	public int _HQ38T9VjVMign41bXsnpZntNzmPfLPnde(Object first, Object second, Object third);
}
