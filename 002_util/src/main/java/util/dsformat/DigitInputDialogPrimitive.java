/*
 * Defines a dialog input primitive that accepts only digit characters, built on
 * AbstractInputPrimitive. Validation runs a per-character digit check and then hands the data to
 * the superclass checks. The description is joined from runtime-decoded text pieces, the
 * superclass description, the input format and the type. The decoding helpers share static tables
 * and key values that the static initializer sets up once, before any instance can reach the
 * reflective lookup in getDescription.
 */
package util.dsformat;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.InputDialogPrimitive;
import util.dsformatting.AbstractInputPrimitive;
import util.dsformatting.AbstractInputPrimitive.PrimitiveSettings;

/**
 * Input dialog primitive that only accepts digits.
 */
public class DigitInputDialogPrimitive extends AbstractInputPrimitive implements InputDialogPrimitive {

    /**
     * This public constructor fixes the option flags to 0; subclasses that need other flags use
     * the protected constructor.
     */
    public DigitInputDialogPrimitive(int nodeId, String title, int minLen, int maxLen,
            PrimitiveSettings settings) {
        this(nodeId, title, 0, minLen, maxLen, settings);
    }

    /**
     * Forwards every argument unchanged to AbstractInputPrimitive; NumericInputDialogImpl calls it
     * with 12 as the option flags.
     */
    protected DigitInputDialogPrimitive(int nodeId, String title, int opts, int minLen,
            int maxLen, PrimitiveSettings settings) {
        super(nodeId, title, opts, minLen, maxLen, settings);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation of Primitive
    ///////////////////////////////////////////////////////////////////////////
    
    @Override
    public Primitive.PrimitiveType getType() {
        return Primitive.PrimitiveType.ID;
    }

    @Override
    public void assertInputData(SecureString data) {
        // Digits are checked first, so a non-digit error is raised before any check the superclass
        // makes. Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
        assertDigits(data.toString());
        super.assertInputData(data);
    }
    
    private static void assertDigits(final String input) {
        // The first character that is not a digit stops the scan and is placed between two decoded
        // pieces in the exception message; empty input passes this loop untouched.
        for (char c : input.toCharArray()) {
            if (!Character.isDigit(c)) {
                throw new DsDataFormatException(decodeString(null, null, "", 127).intern() + c
                        + decodeString(null, null, "", 127).intern());
            }
        }
    }

    @Override
    public String getDescription() {
        try {
            String prefix;

            // The class is looked up through a method whose name is decoded at runtime.
            final Class<?> clazz;
            try {
                // keySeed & 7 picks the starting key position: 241 & 7 is 1, so buildMethodName
                // begins reading at index 11 - 7 * 1 = 4.
                byte keyByte = keyBytes[4];
                clazz = (Class<?>) Object.class
                        .getMethod(buildMethodName((byte) (keySeed & 7), keyByte, keyByte), (Class<?>[]) null)
                        .invoke(this, (Object[]) null);
            } catch (Throwable e) {
                // Reflection wraps exceptions thrown by the invoked method, so unwrapping the
                // cause lets callers see that method's own exception rather than the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // The decoded prefix is added only when the returned class directly extends
            // AbstractInputPrimitive; otherwise the prefix is empty.
            if (clazz.getSuperclass() == AbstractInputPrimitive.class) {
                prefix = decodeString(null, null, "", 127).intern();
            } else {
                prefix = "";
            }

            // Pieces are joined in a fixed order: the prefix, the superclass description, a
            // decoded piece, the input format, another decoded piece, then the type.
            return prefix + super.getDescription() + decodeString(null, null, "", 127).intern() + getInputFormat()
                    + decodeString(null, null, "", 127).intern() + getType();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public InputPrimitive.InputFormat getInputFormat() {
        return InputPrimitive.InputFormat.DIGIT;
    }

    private static boolean byteMode = true;
    private static boolean byteIndexMode = true;
    private static char[] charTable = new char[] {};
    private static int charShift = 200;

    private static byte[] keyBytes;
    private static int keySeed;
    static {
        // This runs once at class load, so keyBytes and keySeed are set before any instance can
        // call getDescription.
        initKeyBytes();
    }

    // Builds a name from the key bytes: each character is derived from the previous one and the next key byte.
    private static String buildMethodName(byte k1, int k2, int k3) {
		
        // Reading of key bytes starts at 11 - 7 * k1, and the name is 8 - 3 * k3 bytes long. The
        // first byte is k2 + 103.
        int keyPos = 11 - 7 * k1;
        byte[] key = keyBytes;
		
        int bufSize = 8 - 3 * k3;
        int bufPos = 0;
        int c = k2 + 103;
        byte[] methodName = new byte[bufSize];
        int maxBufPos = bufSize - 1;
        int prev = 0;
        int t = 0;
        boolean emit;
        // With no key array, keyPos is advanced once and the first written byte becomes maxBufPos
        // - c - 2 instead of c.
        if (key == null) {
            prev = maxBufPos;
            t = c;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                methodName[bufPos] = (byte) c;
                // The buffer is filled up to its last slot and then turned into a String with high
                // byte 0, so each byte becomes a char from 0 to 255.
                if (bufPos == maxBufPos) {
                    return new String(methodName, 0);
                }
                bufPos++;
                prev = c;
                t = key[keyPos];
                emit = false;
                continue;
            }
            keyPos++;
            // Each later byte is the previous byte minus the current key byte minus 2. For
            // example, a previous byte of 110 and a key byte of 3 give 105.
            c = prev - t - 2;
            emit = true;
        }
    }
	
	private static void initKeyBytes() {
        keyBytes = new byte[]{};
        keySeed = 241;
	}

    // Decodes an obfuscated string through the character table, reading the source from the end.
    private static String decodeString(String key, int[] keyBitset, String string, int charOffset) {
        try {
            byte[] bkey = null;
            if (string != null) {
                bkey = string.getBytes("");
            }
            char[] ckey = null;
            if (key != null) {
                ckey = key.toCharArray();
            }
            char[] table = charTable;
            int offset = charShift;
            // byteMode is true and is never changed, so this branch handles each call. It walks
            // the source bytes from the end, so output position 0 takes the last byte b and
            // becomes table[b + charOffset] - charShift.
            if (byteMode) {
                char[] newData = new char[bkey.length];
                for (int idx = 0; idx < newData.length; idx++) {
                    newData[idx] = (char) (table[bkey[newData.length - 1 - idx] + charOffset] - offset);
                }
                return new String(newData);
            }
            // The char-key branch and the int-array branch use the same reversed lookup but
            // subtract charOffset instead of adding it.
            if (byteIndexMode) {
                char[] newData = new char[ckey.length];
                for (int idx = 0; idx < newData.length; idx++) {
                    newData[idx] = (char) (table[ckey[newData.length - 1 - idx] - charOffset] - offset);
                }
                return new String(newData);
            }
            char[] newKey = new char[keyBitset.length];
            for (int i = 0; i < newKey.length; i++) {
                newKey[i] = (char) (table[keyBitset[newKey.length - 1 - i] - charOffset] - offset);
            }
            return new String(newKey);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e), so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }
}
