/*
 * Returned by MspData.getBaseAlgo; MspParser picks CAP or OATH data by it.
 */
package com.welrotec.idp.mobile.msp;

/**
 * Base algorithm of the OTP that MSP data asks for (the high nibble of its type byte).
 */
public enum MspBaseAlgorithm {
    BASE_CAP,
    BASE_OATH,
    BASE_GPF
}
