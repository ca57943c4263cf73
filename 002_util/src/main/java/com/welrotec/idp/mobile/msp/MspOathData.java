package com.welrotec.idp.mobile.msp;

/**
 * MSP data of base algorithm {@link MspBaseAlgorithm#BASE_OATH}.
 */
public interface MspOathData extends MspData {

    /**
     * @return the OCRA server challenge, or null if the data has none.
     */
    MspField getOcraServerChallenge();

    /**
     * @return the OCRA client challenge, or null if the data has none.
     */
    MspField getOcraClientChallenge();

    /**
     * @return the OCRA password hash, or null if the data has none.
     */
    MspField getOcraPasswordHash();

    /**
     * @return the OCRA session information, or null if the data has none.
     */
    MspField getOcraSession();
}
