/*
 * Public JNA binding to a six-argument idp-shared function returning int, callable from other
 * packages.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSextLib extends Library {
	IdpSextLib LIBRARY = Native.loadLibrary("idp-shared", IdpSextLib.class);
	public int _HQ38T9VjVMign41bXsnpZnWVU9L2mB7T1(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth);
}
