/*
 * Three ways a tip or fee is taken; FIXED and PERCENTAGE each pair with one fee field.
 */
package com.welrotec.idp.mobile.qr.emv.transaction;

/**
 * Tip or convenience indicator (ID "55"): "01" prompts the consumer, "02" a fixed fee (ID "56"),
 * "03" a percentage fee (ID "57").
 */
public enum TipOrConvenienceIndicator {
    PROMPT_CONSUMER,
    FIXED,
    PERCENTAGE
}
