/*
 * Publicly forwards three arguments to one idp-shared function and returns its int without
 * interpretation.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding27 extends Library {
    IdpSharedBinding27 instance = Native.loadLibrary("idp-shared", IdpSharedBinding27.class);

    int _KQXQD6aDkZpVatBQjLDymvWK6VzUSJdPN(
        Object inst_alias,
        Object field_alias,
        Object out_alias
    );
}
