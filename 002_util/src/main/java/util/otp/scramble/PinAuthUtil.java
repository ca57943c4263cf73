package util.otp.scramble;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.util.OtpTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import util.idp.token.bridge.NativeCalls;
import util.cipher3.ByteCodec;
import util.fingerprint.model.KeyMaterial;
import util.crypto.cipher.NativeDataReader;
import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import util.process.api.AttributeStore;
import util.process.api.AttributeValue;
import util.process.api.TemplateParseException;

/**
 * Helpers for OTP digits, PIN input checks and template values.
 */
public final class PinAuthUtil {
    // Encoded character table read by unscrambleText.
    private static char[] scrambleChars = new char[] {};

    /**
     * Scrambles the digits of an OTP.
     * 
     * @param scrambleType
     *            the scramble type; only one type is supported.
     * @param hexString
     *            the OTP digits.
     * @return the scrambled digits.
     */
    public static SecureString scramble(final OtpTools.ScrambleType scrambleType, final SecureString hexString) {
        requireNonNull(scrambleType, unscrambleText(false, "", new int[] {}).intern());
        requireNonNull(hexString, unscrambleText(false, "", new int[] {}).intern());

        // only one scramble type is supported
        switch (scrambleType) {
        case RANDOM:
            break;
        default:
            throw new IllegalArgumentException(unscrambleText(false, "", new int[] {}).intern());
        }

        // index of the digit that is copied unchanged and seeds the chain
        final int srcLen = 4;
        final byte[] srcString = hexString.toByteArray();
        final int len = srcString.length;
        byte[] destString = null;

        try {
            // invalid input
            if (!ByteCodec.isHexBytes(srcString)) {
                throw new IllegalArgumentException(unscrambleText(false, "", new int[] {}).intern());
            } else if (srcLen >= len) {
                throw new IllegalArgumentException(unscrambleText(true, "", new int[] {}).intern());
            }

            destString = new byte[len];
            byte lastChecksum = srcString[srcLen];

            // each digit is added modulo 10 to the previous output digit
            for (int i = 0; i < len; i++) {
                if (srcLen == i) {
                    destString[i] = srcString[i];
                    continue;
                }
                destString[i] = (byte) ((lastChecksum - '0' + srcString[i] - '0') % 10 + '0');
                lastChecksum = destString[i];
            }

            return new SecureStringImpl(destString, true);
        } finally {
            CodecUtil.zeroize(srcString);
        }
    }

    /**
     * Pad left the hex string value to a fixed length.
     * 
     * @param hexString
     *            numeric value in zero padded hex string.
     * @param length
     *            byte length of the numeric value.
     * @return the hex string value in the desired byte length.
     */
    public static SecureString padToLength(final SecureString hexString, final int length) {

        // Padding character.
        final byte zeroPadChar = (byte) '0';
        SecureString paddedHexStr;

        // Get length of hex string as a byte string.
        final byte[] hexByteStr = hexString.toByteArray();
        final int hexStrLen = hexByteStr.length;

        try {
            if (hexStrLen >= length) {
                paddedHexStr = hexString.clone();
            } else {
                final byte[] zeroPaddedHexStr = new byte[length];
                Arrays.fill(zeroPaddedHexStr, zeroPadChar);
                final int startPosition = length - hexStrLen;
                System.arraycopy(hexByteStr, 0, zeroPaddedHexStr, startPosition, hexStrLen);
                paddedHexStr = new SecureStringImpl(zeroPaddedHexStr, true);
            }
        } finally {
            CodecUtil.zeroize(hexByteStr);
        }

        return paddedHexStr;
    }

    /**
     * Throws if the object is null.
     * 
     * @param obj
     *            object variable.
     * @param msg
     *            validation message.
     */
    private static void requireNonNull(final Object obj, final String msg) {
        if (obj == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Test if the key material exists and is not empty.
     * 
     * @param keyMaterial
     *            key material whose payload copy is zeroized upon leaving the method.
     * @return true if the payload is not empty.
     * @throws IdpException
     *             if issue occurs.
     */
    public static boolean hasNonEmptyData(final KeyMaterial keyMaterial) throws IdpException {
        byte[] data = null;

        try {
            data = keyMaterial.getPayload();
            return data != null && data.length > 0;
        } finally {
            CodecUtil.zeroize(data);
        }
    }

    /**
     * Verify if pinAuthenticator and its input match.
     * 
     * @param authInput
     *            is the authenticator with the PIN input.
     * @param pinHolder
     *            contains the PIN from password manager.
     * @throws IdpStorageException
     *             exception
     * @throws IdpAuthException
     */
    public static void checkPinInput(final AuthInput authInput, final KeyMaterial pinHolder)
            throws IdpStorageException, DeviceFingerprintException, PasswordManagerException, IdpAuthException {
        // the input must be a PIN unless the native check on the holder succeeds
        if (!NativeCalls.INSTANCE.isSuccess(((NativeDataReader) pinHolder).getHandle())
                && !(authInput instanceof PinAuthInput)) {
            throw new IllegalStateException(unscrambleText(true, "", new int[] {}).intern());
        }
    }

    /**
     * Returns the typecasted template value if valid. Otherwise, raises a TemplateParseException.
     *
     * @param attributeStore
     *            is the template.
     * @param key
     *            is to the attribute's value.
     * @param type
     *            is the attribute's class.
     * @param <T>
     *            expected type.
     * @return the extracted typed value.
     * @throws TemplateParseException
     *             if the value is missing or empty.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueOfType(final AttributeStore attributeStore, final String key, final Class<T> type)
            throws TemplateParseException {
        CodecUtil.requireAllNonNull(attributeStore, key, type);

        final Object value = attributeStore.get(key);
        // raise if value is not found
        if (value == null 
                || value == AttributeStore.NOT_FOUND
                || type == String.class && (((String) value).length() == 0) || type == AttributeValue.class
                        && ((AttributeValue) value).getTag() == 0) {
            throw new TemplateParseException(type.getSimpleName());
        }

        return (T) value;
    }

    /**
     * Converts a value to big-endian bytes of a desired length.
     * 
     * @param value
     *            the value.
     * @param desiredLEByteLen
     *            desired number of bytes, or 0 for the minimal length.
     * @return the big-endian bytes of the value.
     */
    public static byte[] intToBytes(int value, final int desiredLEByteLen) {
        if (value == 0 && desiredLEByteLen == 0) {
            throw new IllegalArgumentException(unscrambleText(true, "", new int[] {}).intern());
        }

        // fill the byte list in big endian order, at least one byte
        int requiredBEByteLen = 0;

        final List<Byte> tempAttributeByte = new LinkedList<>();

        while (true) {
            tempAttributeByte.add(0, (byte) (value & 0x000000FF));
            value >>>= Byte.SIZE;
            ++requiredBEByteLen;

            if (value == 0) {
                break;
            }
        }

        // add leading zero bytes up to the desired length
        int requiredBELeadingZeros = desiredLEByteLen - requiredBEByteLen;
        while (requiredBELeadingZeros > 0) {
            tempAttributeByte.add(0, (byte) 0);
            requiredBELeadingZeros--;
        }

        // keep only the last desired bytes
        List<Byte> resultBytes = tempAttributeByte;
        if (!(desiredLEByteLen == 0)) {
            resultBytes = tempAttributeByte.subList(tempAttributeByte.size() - desiredLEByteLen,
                    tempAttributeByte.size());
        }

        final byte[] leadingZeroBytes = new byte[resultBytes.size()];

        // copy the list elements into an array of the correct size
        Iterator<Byte> iterator = resultBytes.iterator();
        int k = 0;
        while (iterator.hasNext()) {
            leadingZeroBytes[k] = iterator.next();
            ++k;
        }

        return leadingZeroBytes;
    }

    /**
     * Decodes a string from the encoded character table.
     * 
     * @param reverse
     *            whether the characters are reversed.
     * @param stringInBytes
     *            marker bits for the characters, or null.
     * @param preShift
     *            table offset, length, value shift and rotation.
     * @return the decoded string.
     */
    private static String unscrambleText(final boolean reverse, final String stringInBytes, final int[] preShift) {
        byte[] rowsToStripe = null;
        if (stringInBytes != null) {
            try {
                rowsToStripe = stringInBytes.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
        }

        final int slice = preShift[0];
        final int decryptedStringLen = preShift[1];
        final int shiftAfter = preShift[2];
        final int scrambleRotateMax = preShift[3];

        // copy the encoded characters out of the table
        char[] unscrambledString = new char[decryptedStringLen];
        System.arraycopy(scrambleChars, slice, unscrambledString, 0, decryptedStringLen);

        // each character is doubled, plus its marker bit, minus the previous result
        if (rowsToStripe != null) {
            final char[] plaintext = new char[decryptedStringLen];
            int previousCipherXORValue = 0;

            for (int i = 0; i < decryptedStringLen; i++) {
                if (rowsToStripe[i] == 1) {
                    plaintext[i] = (char) ((unscrambledString[i] << 1) + 1 - previousCipherXORValue);
                } else {
                    plaintext[i] = (char) ((unscrambledString[i] << 1) - previousCipherXORValue);
                }

                previousCipherXORValue = plaintext[i];
            }

            unscrambledString = plaintext;
        }

        // rotate left by scrambleRotateMax characters
        if (scrambleRotateMax > 0) {
            final char[] vStripeShiftRow = new char[decryptedStringLen];
            System.arraycopy(unscrambledString, 0, vStripeShiftRow, 0, decryptedStringLen);

            System.arraycopy(vStripeShiftRow, 0, unscrambledString,
                    decryptedStringLen - scrambleRotateMax, scrambleRotateMax);
            System.arraycopy(vStripeShiftRow, scrambleRotateMax, unscrambledString, 0,
                    decryptedStringLen - scrambleRotateMax);
        }

        if (reverse) {
            final char[] reverseStr = new char[decryptedStringLen];

            for (int i = 0; i < decryptedStringLen; i++) {
                reverseStr[i] = unscrambledString[decryptedStringLen - i - 1];
            }

            unscrambledString = reverseStr;
        }

        // subtract the value shift from every character
        if (shiftAfter > 0) {
            for (int i = 0; i < decryptedStringLen; i++) {
                unscrambledString[i] -= preShift[2];
            }
        }

        return new String(unscrambledString);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
