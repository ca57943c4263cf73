package com.welrotec.idp.mobile.msp;

/**
 * An MSP frame whose header was checked, whose signature was verified and whose payload was
 * deobfuscated. Created by {@link MspParser#parse(byte[])}.
 */
public interface MspFrame {

    /**
     * @return the type of the frame.
     */
    MspFrameType getFrameType();
}
