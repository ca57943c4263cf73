package com.welrotec.idp.mobile.msp;

/**
 * MSP data: what a transaction-signing request asks the token to sign.
 */
public interface MspData {

    /**
     * @return the base algorithm of the OTP to compute.
     */
    MspBaseAlgorithm getBaseAlgo();

    /**
     * @return the mode of the base algorithm (CAP: 0 mode 1, 1 mode 2, 2 mode 2 TDS, 3 mode 3;
     * OATH: 0 HOTP, 1 TOTP, 2 OCRA).
     */
    int getMode();

    /**
     * @return the user token ID of the token that is to sign.
     */
    int getUserTokenId();
}
