/*
 * Declares a JNA binding to a single three-argument, int-returning "idp-shared" export, opened
 * when the static instance is first initialized.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binds the "idp-shared" export that NativeBuffer.readInt calls; the symbol is the one named there.
 */
interface IdpSharedLibraryTwo extends Library {
	IdpSharedLibraryTwo instance = Native.loadLibrary("idp-shared", IdpSharedLibraryTwo.class);
	public int _En6k5KydLHFyJbVN7safAw1wpppcVUa8Q(Object first, Object second, Object third);
}
