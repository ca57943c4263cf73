package util.idp.session;

import com.welrotec.idp.mobile.core.IdpException;

import util.error.WrappedException;
import util.otp.errors.SettingsException;
import util.otp.errors.ValidationException;
import util.auth.modes.NativeAuthInput;

/**
 * Both overloads can fail with validation, settings, wrapped or IdpException errors. The second
 * also receives a transaction ID, cpin, counters and a challenge array.
 */
public interface OtpGenerator {

    /*
     * Generate the OTP using user native auth inputs. Return the OTP in string
     */
    String generateCode(final NativeAuthInput nativeAuthInputs) throws ValidationException,
            WrappedException, SettingsException, IdpException;

    /*
     * Generate the OTP using user native auth inputs, transaction data, counters and challenges
     */
    String generateCode(final NativeAuthInput nativeAuthInputs,
            final String transactionID,final String cpin , final int[] counter,
            final byte[][] challenges) throws ValidationException, WrappedException,
            SettingsException, IdpException;

}
