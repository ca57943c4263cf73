/*
 * Each call builds a new MspFrameParser2; the factory keeps no instance.
 */
package com.welrotec.idp.mobile.msp;

import util.msp.frame.MspFrameParser2;

/**
 * Creates MSP parsers.
 */
public final class MspFactory {

    private MspFactory() {
    }

    /**
     * @return a new MSP parser.
     */
    public static MspParser createMspParser() {
        return new MspFrameParser2();
    }
}
