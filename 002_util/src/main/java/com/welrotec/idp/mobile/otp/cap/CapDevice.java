package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Currency;
import java.util.List;

/**
 * Computes the CAP OTPs of a CAP token.
 */
public interface CapDevice {

    /**
     * Mode 1: challenge/response with an optional amount and currency.
     *
     * @param authInput the authentication input (PIN).
     * @param challenge the challenge.
     * @param amount    the amount, or null.
     * @param currency  the currency, or null.
     * @return the OTP.
     * @throws IdpException if the OTP could not be computed.
     */
    SecureString getOtpMode1(AuthInput authInput, SecureString challenge, SecureString amount, Currency currency)
            throws IdpException;

    /**
     * Mode 2: the OTP without data.
     *
     * @param authInput the authentication input (PIN).
     * @return the OTP.
     * @throws IdpException if the OTP could not be computed.
     */
    SecureString getOtpMode2(AuthInput authInput) throws IdpException;

    /**
     * Mode 2 with transaction data signing.
     *
     * @param authInput       the authentication input (PIN).
     * @param transactionData the data to sign.
     * @return the OTP.
     * @throws IdpException if the OTP could not be computed.
     */
    SecureString getOtpMode2Tds(AuthInput authInput, List<SecureString> transactionData) throws IdpException;

    /**
     * Mode 3: the OTP of a challenge.
     *
     * @param authInput the authentication input (PIN).
     * @param challenge the challenge.
     * @return the OTP.
     * @throws IdpException if the OTP could not be computed.
     */
    SecureString getOtpMode3(AuthInput authInput, SecureString challenge) throws IdpException;

    /**
     * @return whether mode 1 needs an amount (the CDOL of the settings asks for it).
     */
    boolean isMode1AmountRequired();

    /**
     * @return whether mode 1 needs a currency (the CDOL of the settings asks for it).
     */
    boolean isMode1CurrencyRequired();
}
