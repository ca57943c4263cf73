package com.welrotec.idp.mobile.msp;

/**
 * Type of an MSP frame, given by the tag of its payload.
 */
public enum MspFrameType {
    /** A frame carrying MSP data to sign (tag 0xD1). */
    MSP_DATA,
    /** A registration frame (tag 0xF2). */
    MSP_REG
}
