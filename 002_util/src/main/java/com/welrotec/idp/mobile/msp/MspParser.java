package com.welrotec.idp.mobile.msp;

import com.welrotec.idp.mobile.msp.exception.MspException;

/**
 * Parses MSP frames with the keys of the {@link MspConfiguration} handed to the core. Created by
 * {@link MspFactory#createMspParser()}.
 */
public interface MspParser {

    /**
     * Checks the header of a frame, verifies its signature and deobfuscates its payload.
     *
     * @param frame the raw frame.
     * @return the frame.
     * @throws MspException if the frame is malformed or not authentic.
     */
    MspFrame parse(byte[] frame) throws MspException;

    /**
     * Reads the MSP data of a frame of type {@link MspFrameType#MSP_DATA}.
     *
     * @param frame a frame returned by {@link #parse(byte[])}.
     * @return the MSP data; a {@link MspCapData} or a {@link MspOathData} by its base algorithm.
     * @throws MspException if the payload is not MSP data or is malformed.
     */
    MspData parseMspData(MspFrame frame) throws MspException;
}
