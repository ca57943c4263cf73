/*
 * DSA public key held as its four components. It can be built from raw component bytes, or from a
 * Base64 X.509 encoding that KeyFactory decodes and splits into y, p, q and g. The getters return
 * the stored objects themselves, not copies.
 */
package com.welrotec.idp.mobile.msp;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import util.device.probe.SecureBytes;

/**
 * DSA public key that verifies the signature of MSP frames, held as its components y, p, q
 * and g.
 */
public class MspSignatureKey {

    private final SecureByteArray y;
    private final SecureByteArray p;
    private final SecureByteArray q;
    private final SecureByteArray g;

    /**
     * The bytes are taken as given; there is no check that they form a valid DSA key.
     */
    public MspSignatureKey(byte[] y, byte[] p, byte[] q, byte[] g) {
        this.y = new SecureBytes(y, false);
        this.p = new SecureBytes(p, false);
        this.q = new SecureBytes(q, false);
        this.g = new SecureBytes(g, false);
    }

    /**
     * @param encoded the Base64 form of the X.509 (SubjectPublicKeyInfo) encoding of the key.
     * @throws IllegalArgumentException if the text is not such a DSA key.
     */
    public MspSignatureKey(String encoded) {
        DSAPublicKey key;
        try {
            // Base64 errors (IllegalArgumentException) pass through as they are, key spec errors
            // are GeneralSecurityException, and a non-DSA key that decodes ends up as
            // ClassCastException.
            key = (DSAPublicKey) KeyFactory.getInstance("DSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (GeneralSecurityException | ClassCastException e) {
            // The cause is kept, so callers need only one catch for every failure.
            throw new IllegalArgumentException(e);
        }
        DSAParams params = key.getParams();
        // BigInteger.toByteArray is big-endian two's complement, so a value whose top bit is set
        // gets a leading zero byte; for example 0x80 becomes {0x00, 0x80}.
        this.y = toSecure(key.getY());
        this.p = toSecure(params.getP());
        this.q = toSecure(params.getQ());
        this.g = toSecure(params.getG());
    }

    private static SecureByteArray toSecure(BigInteger value) {
        return new SecureBytes(value.toByteArray(), true);
    }

    /**
     * Returns the stored object, so anything a caller does to it affects this key.
     */
    public SecureByteArray getY() {
        return y;
    }

    public SecureByteArray getP() {
        return p;
    }

    public SecureByteArray getQ() {
        return q;
    }

    public SecureByteArray getG() {
        return g;
    }
}
