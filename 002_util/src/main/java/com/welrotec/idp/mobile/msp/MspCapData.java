package com.welrotec.idp.mobile.msp;

import java.util.List;

/**
 * MSP data of base algorithm {@link MspBaseAlgorithm#BASE_CAP}.
 */
public interface MspCapData extends MspData {

    /**
     * @return the challenge, or null if the data has none.
     */
    MspField getCapChallenge();

    /**
     * @return the amount, or null if the data has none.
     */
    MspField getCapAmount();

    /**
     * @return the currency, or null if the data has none.
     */
    MspField getCapCurrency();

    /**
     * @return the data fields to sign (mode 2 TDS), in frame order; empty if there are none.
     */
    List<MspField> getCapData();
}
