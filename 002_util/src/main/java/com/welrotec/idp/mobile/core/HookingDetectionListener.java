package com.welrotec.idp.mobile.core;

/**
 * Callback listener notified when hooking has been detected.
 */
public interface HookingDetectionListener {

    /**
     * Called when hooking has been detected.
     */
    boolean onHookingDetected();

}
