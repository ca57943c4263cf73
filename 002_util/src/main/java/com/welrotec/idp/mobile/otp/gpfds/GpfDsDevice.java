package com.welrotec.idp.mobile.otp.gpfds;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsTransactionData;
import com.welrotec.idp.mobile.otp.dsformatting.Template;

/**
 * Computes GPF dynamic signatures with a CAP token.
 */
public interface GpfDsDevice {

    /**
     * @param authInput the authentication input (PIN).
     * @return the one-time code.
     * @throws IdpException if the code could not be computed.
     */
    SecureString getCode(AuthInput authInput) throws IdpException;

    /**
     * @param authInput the authentication input (PIN).
     * @param challenge the challenge, or null.
     * @param domain    the domain of the signature.
     * @param data      the transaction data, or null for none.
     * @return the dynamic signature.
     * @throws IdpException if the signature could not be computed.
     */
    SecureString getDynamicSignature(AuthInput authInput, SecureString challenge, Template.DomainType domain,
            DsTransactionData data) throws IdpException;
}
