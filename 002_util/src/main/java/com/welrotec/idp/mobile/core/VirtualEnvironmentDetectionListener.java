package com.welrotec.idp.mobile.core;

/**
 * A listener notified when a virtual environment is detected.
 *
 */
public interface VirtualEnvironmentDetectionListener {

    /**
     * Called when a virtual environment is detected.
     *
     * @return the listener's decision.
     */
    boolean onVirtualEnvironmentDetected();

}
