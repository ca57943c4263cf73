/*
 * Base64-decodes a string into text that holds three marked values and returns them as
 * SecureString objects in a fixed order. decodeSecrets trims trailing zero bytes, then calls
 * extractSecret once per marker name; each call takes the text after its marker and cuts it where
 * a later marker begins. Marker names, log texts and a removal pattern all come from decryptChars,
 * which shifts, rotates and optionally reverses characters using the shared cipherKey. If any
 * value is missing, the whole result is null.
 */
package util.codec3;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.ArrayList;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;

public class StringDecryptor {
    /**
     * Subtracted from every shifted char in decryptChars; with sum 199 the net shift is 199 - 111
     * = 88.
     */
    private static int cipherKey = 0x6f;

    // Shifts each char by (sum - cipherKey), then rotates left by key and optionally reverses.
    private static String decryptChars(int key, int sum, int length, String text, boolean reversed) {
        // Requires text to hold at least length chars and 0 <= key <= length, or the loop and
        // arraycopy calls throw.
        char[] chars = text != null ? text.toCharArray() : null;
        int i = 0;
        char[] decryptedChars = new char[length];
        while (i < length) {
            // The addition is cast to char before the compound subtraction, so results wrap modulo
            // 65536; for example 'A' (65) with sum 199 gives 264 - 111 = 153.
            decryptedChars[i] = (char) (sum + chars[i]);
            decryptedChars[i] -= cipherKey;
            i++;
        }
        // Left rotation by key: for "abcde" and key 2 the first two chars move to the end, giving
        // "cdeab".
        if (key > 0) {
            char[] reverted = new char[decryptedChars.length];
            System.arraycopy(decryptedChars, 0, reverted, 0, decryptedChars.length);
            System.arraycopy(reverted, 0, decryptedChars, decryptedChars.length - key, key);
            System.arraycopy(reverted, key, decryptedChars, 0, decryptedChars.length - key);
        }
        if (reversed) {
            char[] reversedChars = new char[decryptedChars.length];
            for (int j = 0; j < decryptedChars.length; j++) {
                reversedChars[j] = decryptedChars[(decryptedChars.length - j) - 1];
            }
            decryptedChars = reversedChars;
        }
        return new String(decryptedChars);
    }

    /**
     * Returns the text after the first occurrence of secretName, or null when either input is
     * empty, the name is as long as the whole text, or the name is absent.
     */
    static SecureString extractSecret(String key, String secretName) {
        String header = null;
        String footer = null;
        DebugLog.logMessage(false, decryptChars(6, 199, 12, "", false).intern(), decryptChars(6, 206, 20, "", false).intern() + secretName);
        if (key != null && key.length() != 0 && secretName != null && secretName.length() != 0 && secretName.length() != key.length()) {
            int startIndex = key.indexOf(secretName);
            if (startIndex == -1) {
                return null;
            }
            int length = startIndex + secretName.length();
            // The value ends where the next of the other two names begins
            if (secretName.equalsIgnoreCase(decryptChars(4, 208, 14, "", true).intern())) {
                header = decryptChars(6, 199, 7, "", true).intern();
                footer = decryptChars(3, 212, 11, "", false).intern();
            } else if (secretName.equalsIgnoreCase(decryptChars(6, 199, 7, "", true).intern())) {
                header = decryptChars(4, 208, 14, "", true).intern();
                footer = decryptChars(3, 212, 11, "", false).intern();
            } else if (secretName.equalsIgnoreCase(decryptChars(3, 212, 11, "", false).intern())) {
                header = decryptChars(4, 208, 14, "", true).intern();
                footer = decryptChars(6, 199, 7, "", true).intern();
            } else {
                DebugLog.logMessage(true, decryptChars(6, 199, 12, "", false).intern(), decryptChars(22, 199, 23, "", true).intern() + secretName + decryptChars(1, 156, 2, "", false).intern() + decryptChars(4, 183, 17, "", true).intern());
            }
            // lastIndexOf takes each other marker's final position; a marker that is absent or
            // sits at or before the value's start falls back to the text end. For example, with
            // the value starting at 10 and markers last at 25 and 4, the ends are 25 and
            // key.length(), so the value is substring(10, 25).
            int headerStart = key.lastIndexOf(header);
            int headerEnd = headerStart < 0 ? key.length() : headerStart;
            if (headerEnd <= length) {
                headerEnd = key.length();
            }
            int footerStart = key.lastIndexOf(footer);
            int footerEnd = footerStart < 0 ? key.length() : footerStart;
            if (footerEnd <= length) {
                footerEnd = key.length();
            }
            int endIndex = headerEnd < footerEnd ? headerEnd : footerEnd;
            // The decoded pattern is used as a regex, and every match is removed from the cut
            // value before wrapping.
            return new SecureStringImpl(key.substring(length, endIndex).replaceAll(decryptChars(1, 213, 4, "", true).intern(), ""));
        }
        DebugLog.logMessage(true, decryptChars(6, 199, 12, "", false).intern(), decryptChars(6, 206, 20, "", false).intern() + secretName + decryptChars(1, 156, 2, "", false).intern() + decryptChars(4, 183, 17, "", true).intern());
        return null;
    }

    public static ArrayList<SecureString> decodeSecrets(String name) {
        if (name == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT.
        byte[] secretBytes = Base64.decode(name, 0);
        if (secretBytes == null) {
            return null;
        }
        int length = secretBytes.length;
        // Drop one or two trailing zero bytes
        if (length > 2 && secretBytes[length - 1] == (byte) 0) {
            int trimmedLength = length - 1;
            if (secretBytes[length - 2] == (byte) 0) {
                trimmedLength = length - 2;
            }
            byte[] trimmedBytes = new byte[trimmedLength];
            CodecUtil.transferBytes(secretBytes, 0, trimmedBytes, 0, trimmedLength);
            secretBytes = trimmedBytes;
        }
        // Uses the platform default charset.
        String nameString = new String(secretBytes);
        // The first failed extraction returns null, so callers get either all three values or
        // none.
        SecureString firstSecret = extractSecret(nameString, decryptChars(4, 208, 14, "", true).intern());
        if (firstSecret == null) {
            return null;
        }
        SecureString secondSecret = extractSecret(nameString, decryptChars(6, 199, 7, "", true).intern());
        if (secondSecret == null) {
            return null;
        }
        SecureString thirdSecret = extractSecret(nameString, decryptChars(3, 212, 11, "", false).intern());
        if (thirdSecret == null) {
            return null;
        }
        // Indices 0 to 2 fix the order: first, second, then third marker's value.
        ArrayList<SecureString> decodedSecrets = new ArrayList<>();
        decodedSecrets.add(0, firstSecret);
        decodedSecrets.add(1, secondSecret);
        decodedSecrets.add(2, thirdSecret);
        return decodedSecrets;
    }
}
