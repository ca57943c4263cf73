/*
 * Converts between hexadecimal text and byte arrays or SecureString values, and checks that a
 * string holds at most two separator-delimited integer parts. Error texts and the separator are
 * rebuilt at runtime by decodeInts, which runs pairs of ints through BlockCipher.transform with
 * the shared keyWords array. decodeBytes builds a method name from charTable. The static
 * initializer sets keyWords and charTable before any method can run, and every decoding helper
 * depends on them.
 */
package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Vector;

import util.app.error.CodedException;
import util.codec3.Hex;
import util.secure.cipher.BlockCipher;

class SecureStringCodec {

    /**
     * Key material for decodeInts. Each call clones it, so BlockCipher.transform never works on
     * the shared array.
     */
    private static int[] keyWords;
    private static byte[] charTable;
    private static int tableSeed;

    static {

        // codecSetup and the keyWords assignment do not depend on each other, so their order does
        // not matter.
        codecSetup();
        keyWords = new int[] {
            2097569658, -1494920892, 1633588542, -2040179593,
            34968818, 522147954, -1851424569, -1327876323,
            1077784387, 2081045237, 384941792, 904941852,
            331555253, 280224825, 76388584, 1003811365,
            -278490347, -1527685650
        };

    }
// --o-- implementation --o------------------------------------------------------

    public static byte[] toBytes(String s) throws CodedException {

        // A null input gives a null result instead of an exception.
        if (s == null) {
            return null;
        }

        // The check lets an empty string through, and Character.digit also accepts non-ASCII
        // Unicode digits. Other non-hex input fails with error code 2.
        if( !isHexString(s) ) {
            throw new CodedException(2, decodeInts( new int[] {
                    575111702, -219385052, 1169655874, -383701388,
                    135614660, 1870297425, -1443784700, -428770152,
                    -73440488, -405289909, 2035174020, -1346372103,
                    50200249, 729553552, 165855038, 1719839993,
                    -535164373, 1167555081, 1939674388, 1505665572,
                    -608588398, 466837388 }, 43).intern()
            );
        }

        return Hex.fromHex(s);

    }

    public static SecureString toSecureString(byte[] b) {

        // Null maps to null, as in toBytes.
        if ( b == null ) {
            return null;
        }

        return Hex.toSecureHex(b);

    }

    /** Checks that the string has at most two separated parts and that each part is an integer */
    public static boolean validateParts(String s) throws CodedException {

    	// The integer check does not catch overflow: a part such as 3000000000 fails
    	// Integer.parseInt and is reported through the catch branch.
    	Hex.checkNotEmpty(s);
    	String[] tokens = splitParts(s);
    	int i = 0;

        // More than two parts raises code 2 before any part is parsed.
        if (tokens.length > 2) {
            throw new CodedException(2, decodeInts( new int[] {
                    -179675973, -1915796293, -1126942902, 46111765,
                    -1248042717, -1855609046, -1715635794, 672956278,
                    832633093, 768266410, 1383106724, -1342136425,
                    313692705, 713057214, 577671026, 953832295,
                    1383106724, -1342136425, 2003489201, 1836405185,
                    818633311, -1946507598, -585132809, -604463807,
                    2051661413, 661535311, -965990095, -1678926338,
                    152946677, 976992668, -1983807765, 1842139681,
                    -1737334682, -501932567 }, 67).intern()
            );
        }

        while(i<tokens.length) {

            try {
                Integer.parseInt(tokens[i]);
                i += 1;
            } catch (NumberFormatException e) {

                String prefix = decodeInts( new int[] {
                        -179675973, -1915796293, -1126942902, 46111765,
                        -1248042717, -1855609046, -1715635794, 672956278,
                        832633093, 768266410, 1383106724, -1342136425,
                        313692705, 713057214, 238933499, 1457847058,
                        -546244792, 997531936, -1109938664, 881353387,
                        -1406052150, 548347756, -123613812, 812067537,
                        42290544, -986442448, 1483758641, 58581881,
                        -1504870700, 184407628, 1074267731, 611495266,
                        -1189334369, -669178034, 362280526, 501534831,
                        1801231021, -1713268155 }, 76).intern();

                String message;
                try {
                    // With all offsets at zero, decodeBytes returns a ten-character name. That
                    // name is looked up as a public no-argument method and invoked on the caught
                    // exception. Its String result is appended to the prefix.
                    String methodName = decodeBytes((byte) 0, (byte) 0, (byte) 0);
                    message = (String) NumberFormatException.class.getMethod(methodName, null).invoke(e, null);
                } catch (Throwable t) {
                    // An InvocationTargetException carries the real failure as its cause. That
                    // cause is rethrown unchecked instead of the reflective wrapper.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw sneakyThrow(cause);
                    } else {
                        throw sneakyThrow(t);
                    }
                }

                throw new CodedException(2, prefix + message);

            }
        }

        return true;

    }

// --o-- private utilities --o--

    /** Splits the string at each separator; splitting stops at the first empty part */
    private static String[] splitParts(String str) {

        // Appending one separator makes the last part end like the others. For example, with
        // separator s, "12s34" becomes "12s34s" and yields {"12","34"}. Input "12ss34" stops at
        // the empty part and yields {"12"}. A leading separator yields an empty array, which
        // validateParts accepts.
        str += decodeInts( new int[] {
                1638145403, 259334872 }, 1).intern();

        Vector<String> vector = new Vector<String>();

        int pos = 0;
        int endPos = str.length();

        while (pos < endPos) {

            int endOfPart;

            endOfPart = str.indexOf( decodeInts( new int[] {
                    1638145403, 259334872 }, 1).intern(), pos);

            if ( endOfPart > pos ) {
                vector.addElement(str.substring(pos, endOfPart));
                // The +1 skips the separator. This assumes it is one character, which matches the
                // decoded length of 1.
                pos = endOfPart+1;
            } else {
                break;
            }

        }

        String[] parts = new String[vector.size()];
        vector.copyInto(parts);

        return parts;

    }

    /** Returns true if and only if the given string is a hexadecimal string */
    private static boolean isHexString(String str) {

        char[] chars = str.toCharArray();

        for (int c = 0; c < chars.length; c++) {
            if (Character.digit(chars[c],16) == -1) {
                return false;
            }
        }

        return true;

    }

    /** Initializes the table used by decodeBytes */
    private static void codecSetup() {
    	charTable = new byte[] {
                94, -84, -115, 39,
                5, 22, -32, 31,
                21, 7, -11, 13, 5 };
    	tableSeed = 0x34;
    }

    /** Decode a String from the encoded form */
    private static String decodeInts(int[] source, int decodedLength) {
        // Each int holds two 16-bit chars, so out has 2 × source.length slots. source must have an
        // even length, because i + 1 is read on each pass.
        char[] work = new char[4], out = new char[source.length << 1];
        int i;
        int[] key = (int[])(keyWords.clone());
        for (i = 0; i < source.length; i += 2) {
            work[0] = (char)(source[i] >> 16);
            work[1] = (char)(source[i]);
            work[2] = (char)(source[i + 1] >> 16);
            work[3] = (char)(source[i + 1]);
            BlockCipher.transform(work, key, false);
            out[i << 1] = work[0];
            out[(i << 1) + 1] = work[1];
            out[(i << 1) + 2] = work[2];
            out[(i << 1) + 3] = work[3];
        }

        // Truncates the padding from the last block. For example, 22 ints give 44 chars, and 43
        // are kept.
        return new String(out, 0, decodedLength);

    }

    /** Decode a String from the encoded form */
    private static String decodeBytes(byte valueOffset, byte indexOffset, short lengthOffset) {

        byte[] in = charTable;
        // With zero offsets, value starts at 103 and the length is 10. Table reads begin at index
        // 4. Nine entries are read, indices 4 to 12, which ends exactly at the table's last entry.
        int value = 103 - 4 * valueOffset;
        int decodedLength = 10 - 2 * lengthOffset;
        int inIndex = 4 - 2 * indexOffset;
        int outIndex = 0;
        byte[] out = new byte[decodedLength];

        int previous = 0;
        int delta = 0;
        boolean emit;
        if (in == null) {
            previous = inIndex;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }

        // each output byte is the previous one plus the next table entry, minus 7
        while (true) {
            if (emit) {
                out[outIndex++] = (byte) value;
                if (outIndex == decodedLength) {
                    // This String constructor uses 0 as the high byte, so each byte becomes one
                    // char.
                    return new String(out, 0);
                }
                previous = value;
                delta = in[inIndex];
            }
            inIndex++;
            value = previous + delta - 7;
            emit = true;
        }
    }

    /** Rethrows any throwable without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so checked throwables pass through undeclared. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...). The method
        // never returns.
        throw (T) thrown;
    }

}
