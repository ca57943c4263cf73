/*
 * Static entry point of the core. Every static method except getVersion and configureSecureLog
 * delegates to SecureIdpCore, which holds the single configured instance. configure has to run
 * first, so that getInstance and updateConfigurations have a core to work on. The abstract getters
 * give access to the core's root detector, password manager and secure container factory through
 * that instance.
 */
package com.welrotec.idp.mobile.core;

import com.thalesgroup.welrotec.securelog.SecureLog;
import com.thalesgroup.welrotec.securelog.SecureLogConfig;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;

import util.idp.core.SecureIdpCore;

/**
 * Entry point of the SDK core: configures the core once and gives access to its services.
 * The single instance is a {@link SecureIdpCore}.
 */
public abstract class IdpCore {

    /**
     * Configures the core.
     *
     * @param debugMode      debug mode flag of the core.
     * @param activationCode activation code, or null for none.
     * @return the configured core.
     * @throws IllegalStateException if the core is configured already.
     */
    public static IdpCore configure(boolean debugMode, byte[] activationCode) {
        // The returned object is SecureIdpCore's instance, typed as the abstract IdpCore.
        return SecureIdpCore.initialize(debugMode, activationCode);
    }

    /**
     * @return true once {@link #configure} has run.
     */
    public static boolean isConfigured() {
        return SecureIdpCore.isReady();
    }

    /**
     * @return the configured core.
     * @throws IllegalStateException if the core is not configured.
     */
    public static IdpCore getInstance() {
        return SecureIdpCore.getInstance();
    }

    /**
     * Adds configurations to the configured core; a configuration replaces an earlier one of
     * the same name.
     */
    public static void updateConfigurations(IdpConfiguration... configurations) {
        // MspConfiguration and OobConfiguration each return their own class name from
        // getConfigurationName, so a new configuration of either kind takes the place of the
        // earlier one.
        SecureIdpCore.addConfigurations(configurations);
    }

    /**
     * @return the version of the SDK.
     */
    public static String getVersion() {
        // Read from the build configuration; it does not need a configured core.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Configures the SDK's SecureLog.
     *
     * @param config the SecureLog configuration.
     * @return the configured SecureLog.
     */
    public static SecureLog configureSecureLog(SecureLogConfig config) {
        // Does not depend on configure: the config goes straight to SecureLog.
        return SecureLog.configure(config);
    }

    /**
     * The service getters are implemented by the configured instance, so call them on the result
     * of getInstance().
     */
    public abstract RootDetector getRootDetector();

    public abstract PasswordManager getPasswordManager();

    public abstract SecureContainerFactory getSecureContainerFactory();
}
