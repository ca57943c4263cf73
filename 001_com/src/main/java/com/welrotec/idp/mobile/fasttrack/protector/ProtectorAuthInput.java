/*
 * Wrapped PIN or biometric input passed between TokenDevice methods and callbacks.
 */
package com.welrotec.idp.mobile.fasttrack.protector;

public interface ProtectorAuthInput {
    void wipe();
}
