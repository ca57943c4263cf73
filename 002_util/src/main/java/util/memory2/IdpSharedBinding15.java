/*
 * Gives util.memory2 code a four-argument idp-shared function, with arguments converted by JNA
 * from their runtime classes.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding15 extends Library {
    IdpSharedBinding15 instance = Native.loadLibrary("idp-shared", IdpSharedBinding15.class);

    int _L7mUqYUQ9399j5bhdpnPBbFr2cMf7XgyQ(
        Object date,
        Object time,
        Object datemode,
        Object serial
    );
}
