/*
 * Acts as the VIC device of a soft token. verifyIssuerCode asks a SoftCapDevice, built over the
 * same token entry, for the mode 2 code and compares it with the given code, wiping every copy
 * afterwards. The two status queries read the attempt and retry counters of the token's seed and
 * do not change them.
 */
package util.sdk.impl.token;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.vic.VicDevice;

import java.security.MessageDigest;

import util.bufferops.TokenEntry;
import util.cap.device.BaseSettings;
import util.cap.device.SoftCapDevice;
import util.device.probe.CodecUtil;

/**
 * VIC device of a soft VIC token. The token computes the issuer code on the CAP engine (the code
 * without data) and compares it with the one given; the record of the token counts the failed
 * attempts against the allowed retries.
 */
public class SoftTokenWrapper implements VicDevice {

    private final TokenEntry token;
    private final SoftCapDevice device;

    public SoftTokenWrapper(TokenEntry token) {
        CodecUtil.requireAllNonNull(token);
        this.token = token;
        // Each wrapper builds its own SoftCapDevice with fresh default BaseSettings over the same
        // token entry.
        this.device = new SoftCapDevice(token, new BaseSettings());
    }

    @Override
    public boolean verifyIssuerCode(SecureString issuerCode, AuthInput authInput) throws IdpException {
        CodecUtil.requireAllNonNull(issuerCode, authInput);
        // The expected code is computed from the auth input on every call.
        SecureString expected = device.getOtpMode2(authInput);
        byte[] expectedBytes = expected.toByteArray();
        byte[] givenBytes = issuerCode.toByteArray();
        try {
            // MessageDigest.isEqual compares in time that does not depend on where the bytes
            // differ, and returns false when the lengths differ.
            return MessageDigest.isEqual(expectedBytes, givenBytes);
        } finally {
            // The finally block wipes the expected code and zeroes both byte copies, whether the
            // comparison returns or throws.
            expected.wipe();
            CodecUtil.zeroize(expectedBytes);
            CodecUtil.zeroize(givenBytes);
        }
    }

    @Override
    public boolean isVerifyLastAttempt() throws IdpException {
        // Returns true when exactly one attempt is left; with 3 retries and 2 attempts, 3 - 2 = 1
        // gives true.
        return token.getSeed().getRetryCount() - token.getSeed().getAttempts() == 1;
    }

    @Override
    public boolean isVerifyBlocked() throws IdpException {
        // Blocked once the attempts reach the retry count; with 3 retries, 3 attempts blocks, and
        // a retry count of 0 blocks at once.
        return token.getSeed().getAttempts() >= token.getSeed().getRetryCount();
    }
}
