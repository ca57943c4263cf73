/*
 * Defines a prime-field elliptic curve for the Bouncy Castle EC framework whose field elements and
 * points are the library's SecP521R1 types. The modulus, the coefficients a and b, and the group
 * order are parsed from hex text returned by decodeString, either in the static initializer or in
 * the constructor. The static initializer fills the decode table and key before it derives the
 * static modulus, and it must finish before any constructor runs. Points use Jacobian coordinates,
 * and inputs given with a Z coordinate are scaled to Z = 1. Most methods also advance the static
 * stateIndex/stateCounter pair modulo 128 and branch on its parity.
 */
package util.vendor.crypto.curves;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecP521R1FieldElement;
import org.bouncycastle.math.ec.custom.sec.SecP521R1Point;
import org.bouncycastle.util.encoders.Hex;
import util.vendor.crypto.text.CharMixer;

public class Curve extends ECCurve.AbstractFp {

    /**
     * Field modulus handed to the superclass. It hides the inherited protected order, so an
     * unqualified order in this class means this static value; the group order lives in
     * super.order.
     */
    public static final BigInteger order;

    /**
     * Point at infinity with null coordinates, built once per curve when the instance fields are
     * initialised after super(order); getInfinity hands back this same instance.
     */
    protected SecP521R1Point infinity = new SecP521R1Point(this, null, null);

    public Curve() {
        // Relies on the static initializer having already set the modulus; it is passed as the
        // field characteristic q.
        super(order);
        // Signum 1 makes the decoded bytes an unsigned value, so a leading high bit cannot turn
        // the coefficient negative.
        this.a = this.fromBigInteger(new BigInteger(1, Hex.decode(decodeString(((byte) 1), 132, "").intern())));
        this.b = this.fromBigInteger(new BigInteger(1, Hex.decode(decodeString(((byte) 58), 132, "").intern())));
        // Group order goes into the inherited field, which is separate from the static modulus
        // used as q.
        super.order = new BigInteger(1, Hex.decode(decodeString(((byte) 28), 132, "").intern()));
        this.cofactor = BigInteger.valueOf(1L);
        // Value 2 is Bouncy Castle's Jacobian constant, and supportsCoordinateSystem accepts only
        // this value, so a request for any other system is refused.
        this.coord = 2;
    }

    @Override
    public ECCurve cloneCurve() {
        int zero = 2 % 2;
        // The copy re-runs the constructor's parsing and gets its own infinity point.
        Curve curve = new Curve();
        int next = stateIndex + 111;
        stateCounter = next % 128;
        if (next % 2 == 0) {
            int fault = 46 / 0;
        }
        return curve;
    }

    @Override
    public boolean supportsCoordinateSystem(int coordinate) {
        int zero = 2 % 2;
        int next = stateIndex + 111;
        stateCounter = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if (coordinate != 2)
            return false;
        int after = stateCounter + 125;
        stateIndex = after % 128;
        if (after % 2 != 0) {}
        return true;
    }

    @Override
    public int getFieldSize() {
        try {
            int zero = 2 % 2;
            int next = stateIndex + 37;
            stateCounter = next % 128;
            if (next % 2 == 0) {}
            // Resolves to the static modulus because of field hiding, so this is the bit length of
            // q, not of the group order.
            int fieldSize = order.bitLength();
            int after = stateCounter + 5;
            stateIndex = after % 128;
            if (after % 2 != 0) {
                try {
                    Class<?> clazz = Object.class;
                    ((Integer) clazz.getMethod(decodeLiteral((short) 0, (short) 0, (byte) 0), new Class<?>[0]).invoke(null, new Object[0])).intValue();
                } catch (Throwable exception) {
                    // Reflection wraps errors thrown by the invoked method in an
                    // InvocationTargetException; unwrapping the cause lets callers see the
                    // original throwable.
                    Throwable cause = exception.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw exception;
                }
            }
            return fieldSize;
        } catch (Throwable undeclared) {
            // Lets a checked Throwable escape a method that declares none.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        int zero = 2 % 2;
        // Arithmetic on this element type uses SecP521R1's own fixed prime, whatever value the
        // static modulus holds.
        SecP521R1FieldElement fieldElement = new SecP521R1FieldElement(x);
        int next = stateIndex + 65;
        stateCounter = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return fieldElement;
    }

    @Override
    public ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        int zero = 2 % 2;
        // The two-coordinate constructor leaves the point with an implicit Z of 1.
        SecP521R1Point curvePoint = new SecP521R1Point(this, x, y, withCompression);
        int next = stateCounter + 115;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return curvePoint;
    }

    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
        // The point's constructor that takes Z coordinates is not public: scale to Z = 1 (Jacobian: X/Z^2, Y/Z^3)
        ECFieldElement zInv = zs[0].invert(), zInv2 = zInv.square();
        return createRawPoint(x.multiply(zInv2), y.multiply(zInv2.multiply(zInv)), withCompression);
    }

    @Override
    public ECPoint getInfinity() {
        try {
            int zero = 2 % 2;
            int next = stateCounter + 109;
            stateIndex = next % 128;
            if (next % 2 != 0) {}
            SecP521R1Point curvePoint = this.infinity;
            int after = stateCounter + 35;
            stateIndex = after % 128;
            if (after % 2 != 0) {
                try {
                    Class<?> clazz = Object.class;
                    ((Integer) clazz.getMethod(decodeLiteral((short) 0, (short) 0, (byte) 0), new Class<?>[0]).invoke(null, new Object[0])).intValue();
                } catch (Throwable exception) {
                    Throwable cause = exception.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw exception;
                }
            }
            return curvePoint;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an embedded string by pairwise substitution through the decode table.
    private static String decodeString(byte key, int length, String obfuscated) {
        int zero = 2 % 2;
        int next = stateCounter + 117;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            int fault = 39 / 0;
        }
        char[] obChars = null;
        if (obfuscated != null) {
            obChars = obfuscated.toCharArray();
        }
        // With an odd length the last character has no partner and is shifted back by key alone;
        // for length 5, pairs (0,1) and (2,3) are handled and index 4 is handled here.
        int n = length;
        char[] decodedChars = new char[n];
        if (n % 2 != 0) {
            n--;
            decodedChars[n] = (char) (obChars[n] - key);
        }
        if (n > 1) {
            int loopZero = 2 % 2;
            for (int j = 0; j < n; j += 2) {
                int step = stateCounter + 5;
                stateIndex = step % 128;
                char ca1;
                char ca2;
                if (step % 2 != 0) {
                    ca1 = obChars[j];
                    ca2 = obChars[j - 1];
                } else {
                    ca1 = obChars[j];
                    ca2 = obChars[j + 1];
                }
                // A pair of identical characters, such as 'x','x', is not looked up in the table;
                // both are simply shifted back by key.
                if (ca1 == ca2) {
                    decodedChars[j] = (char) (ca1 - key);
                    decodedChars[j + 1] = (char) (ca2 - key);
                    int skipZero = 2 % 2;
                    continue;
                }
                int rowOfA1 = CharMixer.rowOf(ca1, decodeKey);
                int colOfA1 = CharMixer.colOf(ca1, decodeKey);
                int rowOfA2 = CharMixer.rowOf(ca2, decodeKey);
                int colOfA2 = CharMixer.colOf(ca2, decodeKey);
                if (colOfA1 != colOfA2) {
                    // Both characters share a row, so each column is shifted by shiftIndex and
                    // then combined with the row by mixIndex into an index in decodeChars.
                    if (rowOfA1 == rowOfA2) {
                        int inner = stateCounter + 7;
                        stateIndex = inner % 128;
                        if (inner % 2 != 0) {}
                        int index1 = CharMixer.shiftIndex(colOfA1, decodeKey);
                        int index2 = CharMixer.shiftIndex(colOfA2, decodeKey);
                        index1 = CharMixer.mixIndex(rowOfA1, index1, decodeKey);
                        index2 = CharMixer.mixIndex(rowOfA2, index2, decodeKey);
                        decodedChars[j] = decodeChars[index1];
                        decodedChars[j + 1] = decodeChars[index2];
                        continue;
                    }
                    // Different rows and columns: each character takes its own row with the
                    // other's column, which swaps the corners of the rectangle they span.
                    rowOfA1 = CharMixer.mixIndex(rowOfA1, colOfA2, decodeKey);
                    rowOfA2 = CharMixer.mixIndex(rowOfA2, colOfA1, decodeKey);
                    decodedChars[j] = decodeChars[rowOfA1];
                    decodedChars[j + 1] = decodeChars[rowOfA2];
                    continue;
                }
                // Both characters share a column, so the rows are shifted instead of the columns.
                rowOfA1 = CharMixer.shiftIndex(rowOfA1, decodeKey);
                rowOfA2 = CharMixer.shiftIndex(rowOfA2, decodeKey);
                rowOfA1 = CharMixer.mixIndex(rowOfA1, colOfA1, decodeKey);
                rowOfA2 = CharMixer.mixIndex(rowOfA2, colOfA2, decodeKey);
                decodedChars[j] = decodeChars[rowOfA1];
                decodedChars[j + 1] = decodeChars[rowOfA2];
            }
        }
        String str = new String(decodedChars);
        int after = stateIndex + 35;
        stateCounter = after % 128;
        if (after % 2 == 0) {
            int fault = ((Object[]) null).length;
        }
        return str;
    }

    static void initDecodeTable() {
        // decodeChars and decodeKey feed every CharMixer call in decodeString, so this must run
        // before the first decode; the static block calls it before the modulus is parsed.
        decodeChars = new char[]{};
        decodeKey = '\004';
    }

    private static String decodeLiteral(short n, short offset, byte decoderByte) {
        // The first byte is 104 - 3*decoderByte, and each later byte is previous - delta + 3, with
        // delta read from decodeBytes from index 4 - 3n onward. For decoderByte 0 the first byte
        // is 104, and a delta of 10 gives 97 next. The buffer holds 3*offset + 8 bytes, so offset
        // 0 yields 8.
        int decoderBase = 104 - 3 * decoderByte;
        byte[] expressionList = decodeBytes;
        int xPos = 3 - 3 * n;
        int index = 0;
        int lastIndex = 3 * offset;
        lastIndex += 8;
        byte[] buffer = new byte[lastIndex];
        lastIndex--;
        int previous = 0;
        int delta = 0;
        boolean state1;
        if (expressionList == null) {
            previous = lastIndex;
            delta = decoderBase;
            state1 = false;
        } else {
            state1 = true;
        }
        while (true) {
            if (state1) {
                buffer[index] = (byte) decoderBase;
                xPos++;
                if (index++ == lastIndex)
                    return new String(buffer, 0);
                previous = decoderBase;
                delta = expressionList[xPos];
                state1 = false;
                continue;
            }
            decoderBase = previous + -delta + 3;
            state1 = true;
        }
    }

    static void initDecodeBytes() {
        decodeBytes = new byte[]{};
        decodeSeed = 197;
    }

    /**
     * The cast is erased at run time, so no ClassCastException occurs and the original throwable
     * propagates unchanged; the return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static int decodeSeed;
    /**
     * Substitution table indexed by CharMixer.mixIndex results in decodeString.
     */
    private static char[] decodeChars;
    private static byte[] decodeBytes;
    private static char decodeKey;

    /**
     * Both counters stay in 0..127 through % 128; each method reads one and writes the other.
     */
    private static int stateIndex;

    private static int stateCounter;
    static {
        // The decode bytes and the table must be set before decodeString runs on the next lines.
        initDecodeBytes();
        stateIndex = 0;
        stateCounter = 1;
        initDecodeTable();
        order = new BigInteger(1, Hex.decode(decodeString(((byte) 46), 132, "").intern()));
        int next = stateCounter + 55;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            int fault = 52 / 0;
        }
    }
}
