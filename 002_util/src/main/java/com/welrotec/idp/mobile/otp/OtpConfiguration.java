/*
 * Abstract base for the OTP settings handed to the core. It fixes the configuration name and
 * declares how a token operation can react on a rooted device.
 */
package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.core.IdpConfiguration;

/**
 * The OTP settings handed to the core with {@code IdpCore.updateConfigurations}: what a token
 * operation does on a rooted device.
 */
public abstract class OtpConfiguration implements IdpConfiguration {

    /**
     * What a token operation does on a rooted device.
     */
    public enum TokenRootPolicy {
        /** The operation fails. */
        FAIL,
        /** The operation goes on. */
        IGNORE,
        /** All tokens are removed. */
        REMOVE_ALL_TOKENS,
        /** The token used is removed. */
        REMOVE_TOKEN
    }

    @Override
    public String getConfigurationName() {
        // This is the fully qualified name of this base class, so every subclass reports the same
        // name.
        return OtpConfiguration.class.getName();
    }
}
