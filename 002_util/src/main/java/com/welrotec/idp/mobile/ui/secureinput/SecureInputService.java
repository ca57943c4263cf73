package com.welrotec.idp.mobile.ui.secureinput;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.ui.UiModule;

import util.device.probe.CodecUtil;
import util.sdk.device.secureinput.SecureInputBuilderLegacyImpl;
import util.secureinput.SecureInputBuilderImpl;

/**
 *
 * This class is the main class of the UI module.
 * <br>
 * It creates the secure pinpad.
 * <br>
 * <br>
 **/
public class SecureInputService {

    /**
     * Creates an instance of Secure input service.
     *
     * @param uiModule instance of UI module.
     * @return instance of the SecureInputService.
     */
    public static SecureInputService create(UiModule uiModule) {
        // A null module fails here, before any other setup runs.
        CodecUtil.requireAllNonNull(uiModule);
        // Runs only for its side effect, before the service exists, so a failure while the PIN
        // auth service starts up stops create() with no service returned.
        PinAuthService.create(AuthenticationModule.create());
        return new SecureInputService(uiModule);
    }

    /**
     * Construct SecureInputService object
     */
    private SecureInputService(UiModule uiModule) {
    }

    /**
     * Retrieves the {@link SecureInputBuilder} to configure and build secure pinpads.
     * @return the default implementation of the {@link SecureInputBuilder legacy interface}.
     */
    @Deprecated
    public SecureInputBuilder getSecureInputBuilder() {
        // Each call returns a new builder, so settings made on one builder are not seen by
        // builders got earlier or later.
        return new SecureInputBuilderLegacyImpl();
    }


    /**
     * Retrieves the {@link SecureInputBuilderV2} to configure and build secure pinpads.
     * @return the default implementation of the {@link SecureInputBuilderV2}.
     */
    public SecureInputBuilderV2 getSecureInputBuilderV2() {
        // Each call returns a new builder, so settings are never shared between builders.
        return new SecureInputBuilderImpl();
    }

}
