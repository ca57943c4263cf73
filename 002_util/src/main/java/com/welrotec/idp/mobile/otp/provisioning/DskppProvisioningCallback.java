package com.welrotec.idp.mobile.otp.provisioning;

import android.util.Pair;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.List;

/**
 * Callbacks of a DSKPP provisioning session. Each one receives the name of the token being provisioned.
 * They are called on the thread of the handler given with the provisioning configuration, if any.
 */
public interface DskppProvisioningCallback {

    /**
     * The server sent the policy string of the token; see {@link DskppPolicyParser}.
     */
    void onPolicyStringProvided(String tokenName, SecureString policyString);

    /**
     * The server sent a policy extension with its parameters.
     *
     * @return true to go on with the provisioning, false to stop it
     */
    boolean onPolicyExtensionProvided(String tokenName, SecureString extension, List<Pair<String, SecureString>> parameters);

    /**
     * A PIN agreed with the server is needed; answer through the pin callback.
     */
    void onServerPinRequested(String tokenName, DskppPinPolicy pinPolicy, DskppServerPinCallback pinCallback);

    /**
     * A PIN chosen on the device is needed; answer through the pin callback.
     */
    void onLocalPinRequested(String tokenName, DskppPinPolicy pinPolicy, DskppLocalPinCallback pinCallback);

    /**
     * The key has been provisioned.
     */
    void onKeyProvisioned(String tokenName, DskppKeyInformation keyInformation);
}
