package util.ec.f2m;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import util.crypto.math.grid.GridMath;

/**
 * Prime-field curve whose constants are decoded when the class loads.
 */
public class Curve256 extends ECCurve.AbstractFp {
    
    public static final BigInteger MODULUS;
    protected ECPoint.Fp infinity = new ECPoint.Fp(this, null, null);
    private static char[] alphabet;
    private static char gridWidth;
    private static int opaqueState;
    private static int opaqueCounter;
    private static byte[] nameTable;
    private static int nameKey;
    
    static {
        initNameTable();
        opaqueState = 0;
        opaqueCounter = 1;
        initAlphabet();
        MODULUS = new BigInteger(1,
                Hex.decode(decryptString((byte) 21, 64,
                "").intern()));
        int step = opaqueState + 117;
        opaqueCounter = step % 128;
        if (step % 2 == 0) {}
    }
    
    public Curve256() {
        super(MODULUS);
        a = fromBigInteger(new BigInteger(1,
                Hex.decode(decryptString((byte) 104, 64,
                "")
                .intern())));
        b = fromBigInteger(new BigInteger(1,
                Hex.decode(decryptString((byte) 70, 64,
                "")
                .intern())));
        order = new BigInteger(1,
                Hex.decode(decryptString((byte) 88, 64,
                "")
                .intern()));
        cofactor = BigInteger.valueOf(1L);
        coord = 2;
    }
    
    @Override
    public ECCurve cloneCurve() {
        int parity = 2 % 2;
        Curve256 curve = new Curve256();
        int step = opaqueState + 5;
        opaqueCounter = step % 128;
        if (step % 2 == 0) {}
        return curve;
    }
    
    @Override
    public boolean supportsCoordinateSystem(int coordinateSystem) {
        try {
            int parity = 2 % 2;
            int step = opaqueCounter + 119;
            opaqueState = step % 128;
            supported: {
                switch (step % 2 != 0 ? 44 : 0) {
                    case 44:
                        try {
                            try {
                                Class type = Object.class;
                                byte first = (byte) (nameTable[10] + 1);
                                byte second = (byte) (first + 1);
                                ((Integer) type.getMethod(decryptLiteral(first, second, (byte) second), null).invoke(null, null)).intValue();
                            } catch (Throwable failure) {
                                Throwable cause = failure.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw failure;
                            }
                            switch (coordinateSystem) {
                                case 2:
                                    break supported;
                                default:
                                    break;
                            }
                            break;
                        } catch (Throwable rethrown) {
                            throw rethrown;
                        }
                    default:
                        switch (coordinateSystem) {
                            case 2:
                                break supported;
                            default:
                                break;
                        }
                        break;
                }
                return false;
            }
            int next = opaqueCounter + 27;
            opaqueState = next % 128;
            switch (next % 2 != 0 ? 32 : 23) {
                case 32:
                    try {
                        try {
                            Class type = Object.class;
                            byte first = (byte) (nameTable[10] + 1);
                            byte second = (byte) (first + 1);
                            ((Integer) type.getMethod(decryptLiteral(first, second, (byte) second), null).invoke(null, null)).intValue();
                            return true;
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }
                    } catch (Throwable rethrown) {
                        throw rethrown;
                    }
                default:
                    return true;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }
    
    @Override
    public int getFieldSize()
    {
        int parity = 2 % 2;
        int step = opaqueState + 63;
        opaqueCounter = step % 128;
        int bitLength;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0:
                bitLength = MODULUS.bitLength();
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable failure) {
                    throw failure;
                }
            default:
                bitLength = MODULUS.bitLength();
                break;
        }
        return bitLength;
    }
    
    @Override
    public ECFieldElement fromBigInteger(BigInteger aBigInt) {
        int parity = 2 % 2;
        BigFieldElement element = new BigFieldElement(aBigInt);
        int step = opaqueState + 71;
        opaqueCounter = step % 128;
        if (step % 2 == 0) {}
        return element;
    }
    
    @Override
    public ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean paramBoolean) {
        int parity = 2 % 2;
        ECPoint.Fp point = new ECPoint.Fp(this, x, y, paramBoolean);
        int step = opaqueCounter + 99;
        opaqueState = step % 128;
        if (step % 2 != 0) {}
        return point;
    }
    
    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean paramBoolean) {
        // The point's constructor that takes Z coordinates is not public: scale to Z = 1 (Jacobian: X/Z^2, Y/Z^3)
        ECFieldElement zInv = zs[0].invert(), zInv2 = zInv.square();
        return createRawPoint(x.multiply(zInv2), y.multiply(zInv2.multiply(zInv)), paramBoolean);
    }
    
    @Override
    public ECPoint getInfinity() {
        try {
            int parity = 2 % 2;
            int step = opaqueCounter + 97;
            opaqueState = step % 128;
            ECPoint.Fp point;
            switch (step % 2 != 0 ? 44 : 82) {
                case 44:
                    point = infinity;
                    try {
                        try {
                            Class type = Object.class;
                            byte first = (byte) (nameTable[10] + 1);
                            byte second = (byte) (first + 1);
                            ((Integer) type.getMethod(decryptLiteral(first, second, (byte) second), null).invoke(null, null)).intValue();
                            break;
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }
                    } catch (Throwable rethrown) {
                        throw rethrown;
                    }
                default:
                    point = infinity;
                    break;
            }
            int next = opaqueCounter + 33;
            opaqueState = next % 128;
            switch (next % 2 != 0 ? 0 : 1) {
                case 0:
                    try {
                        int quotient = 20 / 0;
                        return point;
                    } catch (Throwable failure) {
                        throw failure;
                    }
                default:
                    return point;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }
    
    // Decodes text pairwise through a square character grid of the given width.
    private static String decryptString(byte shift, int length, String text) {
        Object source = text;
        int parity = 2 % 2;
        switch (source != null ? 0 : 1) {
            case 1:
                break;
            default:
                {
                    source = ((String) source).toCharArray();
                    int parityCheck = 2 % 2;
                    break;
                }
        }
        char[] input = (char[]) source;
        byte key = shift;
        int size = length;
        char[] chars = input;
        char[] table = alphabet;
        int count = size;
        char width = gridWidth;
        byte offset = key;
        char[] src = chars;
        char[] out = new char[count];
        switch (count % 2 != 0 ? 31 : 27) {
            case 27:
                break;
            default:
                {
                    int step = opaqueCounter + 47;
                    opaqueState = step % 128;
                    if (step % 2 != 0) {}
                    count--;
                    out[count] = (char) (src[count] - offset);
                    break;
                }
        }
        switch (count > 1 ? 0 : 1) {
            case 0:
                {
                    int step = opaqueState + 3;
                    opaqueCounter = step % 128;
                    int pos;
                    switch (step % 2 == 0 ? 86 : 6) {
                        case 86:
                            pos = 0;
                            break;
                        default:
                            pos = 0;
                            break;
                    }
                    int parityLoop = 2 % 2;
                    for (; pos < count; pos += 2) {
                        int loopStep = opaqueState + 7;
                        opaqueCounter = loopStep % 128;
                        char first;
                        char second;
                        if (loopStep % 2 == 0) {
                            first = src[pos];
                            second = src[pos - 1];
                            if (first == second) {
                                out[pos] = (char) (first - offset);
                                out[pos + 1] = (char) (second - offset);
                                continue;
                            }
                        } else {
                            first = src[pos];
                            second = src[pos + 1];
                            if (first == second) {
                                out[pos] = (char) (first - offset);
                                out[pos + 1] = (char) (second - offset);
                                continue;
                            }
                        }
                        int firstRow = GridMath.row(first, width);
                        int firstColumn = GridMath.column(first, width);
                        int secondRow = GridMath.row(second, width);
                        int secondColumn = GridMath.column(second, width);
                        if (firstColumn == secondColumn) {
                            int nextFirstRow = GridMath.next(firstRow, width);
                            int nextSecondRow = GridMath.next(secondRow, width);
                            int firstIndex = GridMath.index(nextFirstRow, firstColumn, width);
                            int secondIndex = GridMath.index(nextSecondRow, secondColumn, width);
                            out[pos] = table[firstIndex];
                            out[pos + 1] = table[secondIndex];
                        } else if (firstRow == secondRow) {
                            int nextFirstColumn = GridMath.next(firstColumn, width);
                            int nextSecondColumn = GridMath.next(secondColumn, width);
                            int firstIndex = GridMath.index(firstRow, nextFirstColumn, width);
                            int secondIndex = GridMath.index(secondRow, nextSecondColumn, width);
                            out[pos] = table[firstIndex];
                            out[pos + 1] = table[secondIndex];
                        } else {
                            int firstIndex = GridMath.index(firstRow, secondColumn, width);
                            int secondIndex = GridMath.index(secondRow, firstColumn, width);
                            out[pos] = table[firstIndex];
                            out[pos + 1] = table[secondIndex];
                        }
                    }
                    break;
                }
            default:
                break;
        }
        return new String(out);
    }
    
    static void initAlphabet() {
        alphabet = new char[]{};
        gridWidth = '\u0004';
    }
    
    // Builds a name from the byte table as a running sum of its entries.
    private static String decryptLiteral(short start, byte seed, short half) {
        int pos = start;
        byte[] table = nameTable;
        int value = 104 - 3 * seed;
        int size = 2 * half;
        size += 8;
        int written = 0;
        pos += 4;
        byte[] bytes = new byte[size];
        size--;
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = pos;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                pos++;
                bytes[written] = (byte) value;
                if (written++ == size) {
                    return new String(bytes, 0);
                }
                previous = value;
                delta = table[pos];
                emit = 0;
                continue;
            }
            value = previous + delta + 3;
            emit = 1;
        }
    }
    
    private static void initNameTable() {
        nameTable = new byte[]{};
        nameKey = 242;
    }
    
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
