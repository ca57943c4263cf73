/*
 * Models a binary elliptic curve over GF(2^163) for the Bouncy Castle EC framework, building its
 * field elements and points from the library's SecT163 element and SecT163R1 point types. The
 * constructor reads the coefficients a and b and the group order as hex text from a static char
 * table, using decodeString, and sets cofactor 2 and coordinate system 6. The static initializer
 * fills the tables and seeds before any instance exists. Most methods also read and write the
 * static counters seedA and seedB, which every instance shares.
 */
package util.ec.f2m;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecT163FieldElement;
import org.bouncycastle.math.ec.custom.sec.SecT163R1Point;
import org.bouncycastle.util.encoders.Hex;

@SuppressWarnings("all")
public class BinaryCurve163
    extends ECCurve.AbstractF2m
{
    protected SecT163R1Point infinity;

    public BinaryCurve163()
    {
        // Field degree 163 with reduction terms 3, 6 and 7, giving the pentanomial x^163 + x^7 +
        // x^6 + x^3 + 1.
        super(163, 3, 6, 7);

        // A point with null coordinates is the point at infinity; it is built once here and handed
        // out by getInfinity.
        this.infinity = new SecT163R1Point(this, null, null);

        // Each value takes 42 table characters (offsets 0, 42 and 84), which is 21 bytes or 168
        // bits, enough for 163 bits; signum 1 keeps a set top bit from making the number negative.
        this.a = fromBigInteger(new BigInteger(1, Hex.decode(decodeString(42, '\0', 0).intern())));
        this.b = fromBigInteger(new BigInteger(1, Hex.decode(decodeString(42, '\0', 42).intern())));
        this.order = new BigInteger(1, Hex.decode(decodeString(42, '\0', 84).intern()));
        this.cofactor = BigInteger.valueOf(2L);

        // 6 is the lambda-projective system, the only one supportsCoordinateSystem accepts.
        this.coord = 6;
    }

    @Override
    public ECCurve cloneCurve()
    {
        int ignored = 2 % 2;
        // The constructor runs again, so the clone gets its own infinity point, but both curves
        // share the static counters.
        BinaryCurve163 var_curve = new BinaryCurve163();
        // With seedA = 0 the counter is 9, so seedB becomes 9; the modulo keeps non-negative
        // counters within 0..127.
        int counter = seedA + 9;
        seedB = counter % 128;
        if (counter % 2 == 0) {}
        return var_curve;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord)
    {
        int ignored = 2 % 2;
        int counter = seedA + 65;
        seedB = counter % 128;
        if (counter % 2 == 0)
        {
            // deliberately fails with a NullPointerException
            int length = ((Object[]) null).length;
            if (coord == 6)
            {
                return true;
            }
        }
        else
        {
            if (coord == 6)
            {
                return true;
            }
        }
        int next = seedA + 99;
        seedB = next % 128;
        if (next % 2 == 0)
        {
            return false;
        }
        // deliberately fails with a NullPointerException
        int length = ((Object[]) null).length;
        return false;
    }

    @Override
    public int getFieldSize()
    {
        int ignored = 2 % 2;
        int counter = seedB + 121;
        seedA = counter % 128;
        int var_fieldSize;
        if (counter % 2 != 0)
        {
            var_fieldSize = 13028;
        }
        else
        {
            // 163 matches the degree given to the super constructor.
            var_fieldSize = 163;
        }
        return var_fieldSize;
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x)
    {
        try
        {
            int ignored = 2 % 2;
            // The library element checks that x fits the field and throws IllegalArgumentException
            // otherwise.
            SecT163FieldElement var_fieldElement = new SecT163FieldElement(x);
            int counter = seedB + 41;
            seedA = counter % 128;
            if (counter % 2 != 0)
            {
                try
                {
                    Class var_c = Object.class;
                    byte zero = (byte) 0;
                    byte key = (byte) zero;
                    ((Integer) var_c.getMethod(decodeBytes(zero, key, (byte) key), null).invoke(null, null)).intValue();
                    return var_fieldElement;
                }
                catch (Throwable var_ex)
                {
                    // A reflective call wraps the thrown exception, so its cause is rethrown when
                    // present to expose the original error.
                    Throwable var_t = var_ex.getCause();
                    if (var_t != null)
                    {
                        throw var_t;
                    }
                    throw var_ex;
                }
            }
            return var_fieldElement;
        }
        catch (Throwable var_thrown)
        {
            // Checked throwables leave this method unchecked through sneakyThrow, since the
            // override cannot declare them.
            throw sneakyThrow(var_thrown);
        }
    }

    @Override
    public ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean p)
    {
        int ignored = 2 % 2;
        // The coordinates are not checked against the curve equation; p is passed on as the
        // point's compression flag.
        SecT163R1Point var_p = new SecT163R1Point(this, x, y, p);
        int counter = seedB + 49;
        seedA = counter % 128;
        if (counter % 2 != 0) {}
        return var_p;
    }

    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean p)
    {
        // The point's constructor that takes Z coordinates is not public: scale to Z = 1 (lambda-projective: X/Z, L/Z)
        ECFieldElement zInv = zs[0].invert();
        // Only zs[0] is read, and it must be nonzero because zero has no inverse.
        return createRawPoint(x.multiply(zInv), y.multiply(zInv), p);
    }

    @Override
    public ECPoint getInfinity()
    {
        int ignored = 2 % 2;
        int counter = seedA + 95;
        seedB = counter % 128;
        if (counter % 2 == 0) {}
        // Every caller gets the same instance created by the constructor.
        SecT163R1Point var_infinity = infinity;
        int next = seedA + 9;
        seedB = next % 128;
        if (next % 2 == 0)
        {
            return var_infinity;
        }
        // deliberately fails with a NullPointerException
        int length = ((Object[]) null).length;
        return var_infinity;
    }

    /**
     * Decodes {@code length} characters of the char table starting at {@code start}.
     */
    private static String decodeString(int length, char key, int start)
    {
        int ignored = 2 % 2;
        int counter = seedB + 3;
        seedA = counter % 128;
        if (counter % 2 != 0) {}
        char[] buf = new char[length];
        int i = 0;
        while (true)
        {
            if (i >= length)
            {
                String s = new String(buf);
                int next = seedA + 63;
                seedB = next % 128;
                if (next % 2 == 0) {}
                return s;
            }
            int next = seedB + 97;
            seedA = next % 128;
            if (next % 2 != 0) {}
            // The long product i * keyMask is XORed in, and the cast keeps only the low 16 bits;
            // at i = 0 that term is 0, so the first char is charTable[start] ^ key.
            buf[i] = (char) (charTable[start + i] ^ i * keyMask ^ key);
            i++;
        }
    }

    /**
     * Decodes a string from the byte table; each byte is the previous one plus a table delta.
     */
    private static String decodeBytes(int offset, byte lengthKey, int valueKey)
    {
        int pos = 0;
        // With valueKey 0 the first byte is 104 and the length is 8; each later byte is the
        // previous one plus table[index] plus 3, with index starting at 3 * offset + 4.
        int value = 104 - 3 * valueKey;
        byte[] table = byteTable;
        int index = 3 * offset;
        index += 4;
        int len = 8 - 3 * lengthKey;
        byte[] buf = new byte[len];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null)
        {
            previous = len;
            delta = index;
            emit = false;
        }
        else
        {
            emit = true;
        }
        while (true)
        {
            if (emit)
            {
                buf[pos++] = (byte) value;
                if (pos == len)
                {
                    // This constructor puts 0 in each char's high byte and the byte's unsigned
                    // value in its low byte.
                    return new String(buf, 0);
                }
                previous = value;
                delta = table[index];
                emit = false;
                continue;
            }
            index++;
            value = previous + delta + 3;
            emit = true;
        }
    }

    private static void initTables()
    {
        byteTable = new byte[]{};
        byteOffset = 38;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Generics are erased, so the cast does nothing and checked exceptions escape undeclared;
        // the return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    static
    {
        // The static block runs before any constructor, so decodeString has its table and mask
        // when the first curve is built.
        initTables();
        seedA = 0;
        seedB = 1;
        keyMask = -5718471936470065274L;
        charTable = new char[]{
            };
    }

    /**
     * These declarations have no initializers, so the values assigned in the earlier static block
     * are kept.
     */
    private static int seedA, seedB;
    private static char[] charTable;
    private static byte[] byteTable;
    private static int byteOffset;
    private static long keyMask;
}
