/*
 * Generates a fresh 1024-bit DSA key pair and passes the public key's X.509 encoding, as unwrapped
 * Base64, to TransactionSignatureKey. It then checks that the four getters return the same bytes
 * as the key's own components. A second test feeds text that is empty or that decodes to bytes
 * that are no key, and expects IllegalArgumentException.
 */
package com.welrotec.idp.mobile.fasttrack.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The MSP verification keys handed to FastTrack.Builder.withMspVerificationKeys, given as
 * the text form of a DSA public key.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionSignatureKeyTest {

    @Test
    public void encodedKeySplitsIntoItsDsaComponents() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        DSAPublicKey key = (DSAPublicKey) generator.generateKeyPair().getPublic();

        TransactionSignatureKey parsed = new TransactionSignatureKey(
                Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));

        // Compared with BigInteger.toByteArray, so the parsed components must keep its
        // two's-complement form, including a leading zero byte when the top bit is set.
        assertArrayEquals(key.getY().toByteArray(), parsed.getY());
        assertArrayEquals(key.getParams().getP().toByteArray(), parsed.getP());
        assertArrayEquals(key.getParams().getQ().toByteArray(), parsed.getQ());
        assertArrayEquals(key.getParams().getG().toByteArray(), parsed.getG());
    }

    @Test
    public void rejectsEmptyAndNonKeyText() {
        for (String text : new String[]{"", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP)}) {
            try {
                new TransactionSignatureKey(text);
                fail("accepted \"" + text + "\"");
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }
}
