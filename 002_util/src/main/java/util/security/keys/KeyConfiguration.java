/*
 * Holds a list of secure byte arrays and a list of signature keys, both handed to the constructor,
 * and serves them by position. The constructor stores the list references it receives, so later
 * changes to those lists show through the getters. Both getters share one range check and one
 * error: index 0, a negative index or an index above 15 throws MspException with code -4, whose
 * message decodeString builds only when the exception is thrown.
 */
package util.security.keys;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.msp.MspConfiguration;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.msp.exception.MspException;

import java.util.List;

import util.a.y.dq.ArrayMixer;

public class KeyConfiguration extends MspConfiguration {
    protected List<SecureByteArray> secureArrays;
    protected List<MspSignatureKey> signatureKeys;

    private static char keyChar = '\0';
    private static long keyLong = 0L;
    private static int keyInt = -1594386275;

    public KeyConfiguration(List<SecureByteArray> secureArrays, List<MspSignatureKey> signatureKeys) {
        this.signatureKeys = signatureKeys;
        this.secureArrays = secureArrays;
    }

    // Index is 1-based and limited to 15.
    public SecureByteArray getSecureArray(int index) throws MspException {
        if (index <= 0 || index > 15) {
            throw new MspException(-4, decodeString(681166465, "", '\0', "", "\0\0\0\0").intern());
        }
        // The index is 1-based, so index 1 returns element 0. An index inside 1..15 that exceeds
        // the list size still fails, this time in List.get.
        return secureArrays.get(index - 1);
    }

    // Index is 1-based and limited to 15.
    public MspSignatureKey getSignatureKey(int index) throws MspException {
        if (index <= 0 || index > 15) {
            throw new MspException(-4, decodeString(681166465, "", '\0', "", "\0\0\0\0").intern());
        }
        // The same 1-based mapping applies as for secure arrays, but against the signature key
        // list.
        return signatureKeys.get(index - 1);
    }

    // Decodes an obfuscated message string.
    private static String decodeString(int offset, String keyText, final char mask, String input, String seed) {
        char[] seedChars = seed.toCharArray();
        char[] data = input.toCharArray();
        char[] keyChars = keyText.toCharArray();
        char[] key = keyChars.clone();
        char[] mixState = seedChars.clone();
        // Only the first key char is combined with the mask, and only the third seed char is
        // shifted by the offset, before any mixing starts.
        key[0] ^= mask;
        mixState[2] += (char) offset;
        char[] result = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            ArrayMixer.mix(key, mixState, i);
            // ArrayMixer.mix updates the key for each position before that position is used. The
            // output char then takes key element (i + 3) % 4, so position 0 uses key[3] and
            // position 1 uses key[0].
            result[i] = (char) (data[i] ^ key[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(result);
    }

}
