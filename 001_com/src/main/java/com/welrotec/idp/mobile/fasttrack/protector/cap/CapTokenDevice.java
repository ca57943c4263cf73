package com.welrotec.idp.mobile.fasttrack.protector.cap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;

import java.util.Currency;
import java.util.List;

/**
 * This interface is used to generate OTPs for the token devices created using a
 * {@link com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector}.
 */

public interface CapTokenDevice extends TokenDevice
{

    /**
     * Returns true if a separate amount is needed for OTP generation.
     *
     * @return true if an amount is required in mode 1
     */
    boolean isMode1AmountRequired();

    /**
     * Returns true if a separate currency is needed for OTP generation.
     *
     * @return true if a currency is required in mode 1
     */
    boolean isMode1CurrencyRequired();

    /**
     * Generates an OTP in mode 1.
     *
     * @param pin to be used before generating OTP. Providing a wrong pin here might give an invalid OTP
     * @param amount used for generating the OTP (e.g. 253.21)
     * @param recipient optional additional data used for generating the OTP
     * @param currency currency used for generating the OTP, or <code>null</code>
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOtpMode1(@NonNull String pin,
                               @NonNull String amount,
                               @Nullable String recipient,
                               @Nullable Currency currency) throws FastTrackException ;


    /**
     * Generates an OTP in mode 1.
     *
     * @param authInput to be used before generating OTP.
     * @param amount used for generating the OTP (e.g. 253.21)
     * @param recipient optional additional data used for generating the OTP
     * @param currency currency used for generating the OTP, or <code>null</code>
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */

    String getOtpMode1(@NonNull  ProtectorAuthInput authInput,
                       @NonNull String amount,
                       @Nullable String recipient,
                       @Nullable Currency currency) throws FastTrackException;

    /**
     * Generates an OTP in mode 2 mode only.
     *
     * @param pin to be used before generating OTP. Providing a wrong pin here might give an invalid OTP
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */

    String getOtpMode2(@NonNull String pin) throws FastTrackException;

    /**
     * Generates an OTP in mode 2 mode only.
     *
     * @param authInput to be used before generating OTP.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOtpMode2(@NonNull ProtectorAuthInput authInput) throws FastTrackException;

    /**
     * Generates an OTP in mode 2 with Transaction Data Signing.
     *
     * @param pin to be used before generating OTP. Providing a wrong pin here might give an invalid OTP
     * @param transactionData used for generating the OTP in the Transaction Data Signing scenario.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */

    String getOtpMode2Tds(@NonNull String pin, @NonNull List<String> transactionData) throws FastTrackException;


    /**
     * Generates an OTP in mode 2 with Transaction Data Signing.
     *
     * @param authInput to be used before generating OTP.
     * @param transactionData used for generating the OTP in the Transaction Data Signing scenario.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOtpMode2Tds(@NonNull ProtectorAuthInput authInput, @NonNull List<String> transactionData) throws FastTrackException;

    /**
     * Generates an OTP in mode 3.
     *
     * @param pin to be used before generating OTP. Providing a wrong pin here might give an invalid OTP
     * @param challenge for OTP generation.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */

    String getOtpMode3(@NonNull String pin, @NonNull String challenge) throws FastTrackException;

    /**
     * Generates an OTP in mode 3.
     *
     * @param authInput to be used before generating OTP.
     * @param challenge for OTP generation.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOtpMode3(@NonNull ProtectorAuthInput authInput, @NonNull String challenge) throws FastTrackException;
}
