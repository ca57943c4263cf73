/*
 * Immutable holder for the inputs of a CAP OTP computation derived from DS transaction data,
 * tagged with the mode they are meant for. Nothing is validated, so any field may be null.
 */
package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Currency;
import java.util.List;

/**
 * The CAP parameters computed from DS transaction data: the values to give to the CAP device.
 */
public class DsCapParameters {

    /**
     * The CAP modes the parameters are computed for.
     */
    public enum DsCapMode {
        /** Authentication: the challenge and the transaction data fragments. */
        AUTHENTICATION,
        /** Mode 2 with transaction data signing. */
        MODE2_TDS
    }

    /**
     * Indicates which of the other fields apply. The challenge, amount and currency match the
     * CapDevice mode 1 and mode 3 inputs, and the transaction data list matches the list parameter
     * of getOtpMode2Tds.
     */
    private final DsCapMode capMode;
    private final SecureString challenge;
    private final SecureString amount;
    private final Currency currency;
    private final List<SecureString> transactionData;

    /**
     * @param capMode         the CAP mode.
     * @param challenge       the challenge, or null.
     * @param amount          the amount, or null.
     * @param currency        the currency, or null.
     * @param transactionData the transaction data fragments.
     */
    public DsCapParameters(DsCapMode capMode, SecureString challenge, SecureString amount, Currency currency,
            List<SecureString> transactionData) {
        this.capMode = capMode;
        this.challenge = challenge;
        this.amount = amount;
        this.currency = currency;
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up through getTransactionData.
        this.transactionData = transactionData;
    }

    /** @return the CAP mode. */
    public DsCapMode getCapMode() {
        return capMode;
    }

    /** @return the challenge, or null. */
    public SecureString getChallenge() {
        return challenge;
    }

    /** @return the amount, or null. */
    public SecureString getAmount() {
        return amount;
    }

    /** @return the currency, or null. */
    public Currency getCurrency() {
        return currency;
    }

    /** @return the transaction data fragments. */
    public List<SecureString> getTransactionData() {
        return transactionData;
    }
}
