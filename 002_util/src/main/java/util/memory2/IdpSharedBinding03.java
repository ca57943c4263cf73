/*
 * Binds a three-argument idp-shared function, and JNA converts each Object parameter according to
 * its runtime class.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding03 extends Library {
    IdpSharedBinding03 instance = Native.loadLibrary("idp-shared", IdpSharedBinding03.class);

    int _3Jgfue26Wuo6TmeELr1jx2A6XHuKWCnDi(
        Object buffer,
        Object nText,
        Object sepList
    );
}
