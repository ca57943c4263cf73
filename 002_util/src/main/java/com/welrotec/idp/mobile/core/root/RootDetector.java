/*
 * Reached through IdpCore.getRootDetector(); its answer is one of two RootStatus values.
 */
package com.welrotec.idp.mobile.core.root;

/**
 * Tells whether the device is rooted.
 */
public interface RootDetector {

    /**
     * Root status of the device.
     */
    enum RootStatus {
        NOT_ROOTED,
        ROOTED
    }

    /**
     * @return the root status of the device.
     */
    RootStatus getRootStatus();
}
