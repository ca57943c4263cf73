/*
 * Has no members; the private constructor only prevents instances, so no code here runs.
 */
package com.welrotec.idp.mobile.core;

/**
 * Service of the SDK's security detectors (hooking, virtual environment, debugger); the
 * detectors themselves run in the SDK's native library.
 */
public final class SecurityDetectionService {

    private SecurityDetectionService() {
    }
}
