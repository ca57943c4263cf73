/*
 * Builds a CAP token on native handles that wrap a null-address Pointer, and an OTP held as
 * PlainSecureString. It then calls CapTools.prefixSequenceNumberToOtp with three argument sets: a
 * null OTP, a null token, and a third argument of 4. Each call must throw
 * IllegalArgumentException.
 */
package com.welrotec.idp.mobile.otp.cap.util;

import static org.junit.Assert.fail;

import com.sun.jna.Pointer;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.CapToken;

import org.junit.Test;

import util.bufferops.TokenEntry;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;

/**
 * Prefixing a CAP OTP with the token's sequence number needs a token, an OTP and a sequence
 * number of one to three digits. (The accepted path formats with a pattern decoded from an
 * emptied table, CapTools.java:117, so only the refusals run here.)
 */
public class CapToolsTest {

    @Test
    public void refusesMissingArgumentsAndMoreThanThreeDigits() throws Exception {
        CapToken token = new TokenEntry("cap", new NativeDataReader(new Pointer(0)),
                new NativeFingerprintHandle(new Pointer(0)));
        SecureString otp = new PlainSecureString("12345678");
        // Each row holds the OTP, the token and the third argument in call order, as Object so one
        // loop can cast them back.
        Object[][] refused = {{null, token, 1}, {otp, null, 1}, {otp, token, 4}};
        for (Object[] args : refused) {
            try {
                CapTools.prefixSequenceNumberToOtp((SecureString) args[0], (CapToken) args[1], (Integer) args[2]);
                fail("accepted " + java.util.Arrays.toString(args));
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
