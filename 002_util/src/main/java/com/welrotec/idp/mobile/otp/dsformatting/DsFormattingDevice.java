package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * Provides access CAP template, functionality.
 */
public interface DsFormattingDevice {
    /**
     * Constructs a binary chip object by given ID.
     *
     * @param attribute identifier of template
     *
     * @exception InvalidDigitChecksumException if the digit data does not meet digit
     *      checksum requirements
     *
     * @return the resulting template
     */
    Template getTemplate(SecureString attribute)
        throws InvalidDigitChecksumException;

    /**
     * Constructs a binary chip object by given index.
     *
     * @param index index of template
     *
     * @return the resulting template
     */
    Template getTemplate(int index);

    /**
     * Gets primitive object.
     *
     * @param name primitive name
     * @param <T>  primitive type
     *
     * @return the resulting primitive
     */
    <T extends Primitive> T getPrimitive(String name);

    /**
     * Constructs a binary chip object by given domain type and of the mode.
     * Mode supports two functionality: simple mode and transaction mode.
     *
     * @param attribute identifier of which template has to be use
     * @param type domain type
     * @param mode functionality type
     * @param transactionData transaction data
     *
     * @throws InvalidDigitChecksumException if the digit data does not meet digit
     * checksum requirements
     *
     * @return the resulting binary chip object
     */
    DsCapParameters getCapParameters(
            SecureString attribute,
            Template.DomainType type,
            DsCapParameters.DsCapMode mode,
            DsTransactionData transactionData
    ) throws InvalidDigitChecksumException;

    /**
     * Constructs a binary chip object by given domain type and of the mode.
     * Mode supports two functionality: simple mode and transaction mode.
     *
     * @param type domain type
     * @param mode functionality type
     * @param transactionData transaction data
     *
     * @throws InvalidDigitChecksumException if the digit data does not meet digit
     * checksum requirements
     *
     * @return the resulting binary chip object
     */
    DsCapParameters getCapParameters(
            Template.DomainType type,
            DsCapParameters.DsCapMode mode,
            DsTransactionData transactionData
    ) throws InvalidDigitChecksumException;
}
