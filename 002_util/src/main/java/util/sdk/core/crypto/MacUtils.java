/*
 * Computes a one-shot HMAC-SHA256 of the data under the given key and returns a 32-byte tag.
 */
package util.sdk.core.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of the OOB secure store.
 */
public final class MacUtils {

    private MacUtils() {
    }

    public static byte[] compute(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        // Every call gets its own Mac instance, so calls share no state.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
