package util.ec.f2m;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecP160K1Point;
import org.bouncycastle.math.ec.custom.sec.SecP160R2Curve;
import org.bouncycastle.math.ec.custom.sec.SecP160R2FieldElement;
import org.bouncycastle.util.encoders.Hex;
import util.lib.crypto.text.CharMixer;

public class PrimeCurve extends ECCurve.AbstractFp {
  public static final BigInteger order;

  protected SecP160K1Point infinity = new SecP160K1Point(this, null, null);

  private static char[] charTable;
  private static char charKey;
  // Rolling counters driving the guard branches
  private static int guardCounter;
  private static int guardState;
  private static byte[] byteTable;
  private static int byteSeed;

  static {
    try {
      initByteTable();
      guardCounter = 0;
      guardState = 1;
      initCharTable();
      order = SecP160R2Curve.q;
      int step = guardState + 107;
      guardCounter = step % 128;
      switch (step % 2 != 0 ? 1 : 0) {
        case 1:
          try {
            try {
              // Invokes a static method looked up by its decoded name
              Class target = Object.class;
              byte start = (byte) -1;
              byte zero = (byte) (start + 1);
              ((Integer) target.getMethod(decryptName(start, zero, (byte) zero), null).invoke(null, null)).intValue();
            } catch (Throwable invokeError) {
              Throwable cause = invokeError.getCause();
              if (cause != null) {
                throw cause;
              }
              throw invokeError;
            }
            break;
          } catch (Throwable error) {
            throw error;
          }
        default:
          break;
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public PrimeCurve() {
    super(order);
    this.a = fromBigInteger(ECConstants.ZERO);
    this.b = fromBigInteger(BigInteger.valueOf(7L));
    super.order = new BigInteger(1, Hex.decode(decryptString((byte) 69, 42, "")
      .intern()));
    this.cofactor = BigInteger.valueOf(1L);
    this.coord = 2;
  }

  @Override
  public ECCurve cloneCurve() {
    try {
      int unused = 2 % 2;
      PrimeCurve curve = new PrimeCurve();
      int step = guardCounter + 79;
      guardState = step % 128;
      switch (step % 2 == 0 ? 46 : 88) {
        case 46:
          try {
            try {
              Class target = Object.class;
              byte start = (byte) -1;
              byte zero = (byte) (start + 1);
              ((Integer) target.getMethod(decryptName(start, zero, (byte) zero), null).invoke(null, null)).intValue();
              return curve;
            } catch (Throwable invokeError) {
              Throwable cause = invokeError.getCause();
              if (cause != null) {
                throw cause;
              }
              throw invokeError;
            }
          } catch (Throwable error) {
            throw error;
          }
        default:
          return curve;
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public boolean supportsCoordinateSystem(int coord)
  {
    int unused = 2 % 2;
    int step = guardCounter + 35;
    guardState = step % 128;
    if (step % 2 == 0) {}
    switch (coord) {
    case 2:
      {
        int next = guardState + 95;
        guardCounter = next % 128;
        if (next % 2 != 0) {}
        return true;
      }
    default:
      return false;
    }
  }

  @Override
  public int getFieldSize()
  {
    try {
      int unused = 2 % 2;
      int step = guardState + 53;
      guardCounter = step % 128;
      if (step % 2 != 0) {}
      int bitLength = order.bitLength();
      int next = guardState + 85;
      guardCounter = next % 128;
      switch (next % 2 != 0 ? 1 : 0) {
        case 1:
          try {
            try {
              Class target = Object.class;
              byte start = (byte) -1;
              byte zero = (byte) (start + 1);
              ((Integer) target.getMethod(decryptName(start, zero, (byte) zero), null).invoke(null, null)).intValue();
              return bitLength;
            } catch (Throwable invokeError) {
              Throwable cause = invokeError.getCause();
              if (cause != null) {
                throw cause;
              }
              throw invokeError;
            }
          } catch (Throwable error) {
            throw error;
          }
        default:
          return bitLength;
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public ECFieldElement fromBigInteger(BigInteger x) {
    int unused = 2 % 2;
    SecP160R2FieldElement element = new SecP160R2FieldElement(x);
    int step = guardState + 19;
    guardCounter = step % 128;
    switch (step % 2 != 0 ? 57 : 4) {
      case 57:
        try {
          int trap = 43 / 0;
          return element;
        } catch (Throwable error) {
          throw error;
        }
      default:
        return element;
    }
  }

  @Override
  public ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
    int unused = 2 % 2;
    SecP160K1Point point = new SecP160K1Point(this, x, y, withCompression);
    int step = guardState + 43;
    guardCounter = step % 128;
    switch (step % 2 != 0 ? 80 : 91) {
      case 91:
        return point;
      default:
        try {
          int trap = 76 / 0;
          return point;
        } catch (Throwable error) {
          throw error;
        }
    }
  }

  @Override
  protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
    // The point's constructor that takes Z coordinates is not public: scale to Z = 1 (Jacobian: X/Z^2, Y/Z^3)
    ECFieldElement zInv = zs[0].invert(), zInv2 = zInv.square();
    return createRawPoint(x.multiply(zInv2), y.multiply(zInv2.multiply(zInv)), withCompression);
  }

  @Override
  public ECPoint getInfinity() {
    int unused = 2 % 2;
    int step = guardState + 37;
    guardCounter = step % 128;
    SecP160K1Point point;
    switch (step % 2 != 0 ? 1 : 0) {
      case 0:
        point = this.infinity;
        break;
      default:
        point = this.infinity;
        try {
          int trap = 14 / 0;
          break;
        } catch (Throwable error) {
          throw error;
        }
    }
    int next = guardCounter + 73;
    guardState = next % 128;
    switch (next % 2 == 0 ? 81 : 0) {
      case 81:
        try {
          int length = ((Object[]) null).length;
          return point;
        } catch (Throwable error) {
          throw error;
        }
      default:
        return point;
    }
  }

  // Decodes a string by pairs of chars over the char table
  private static String decryptString(byte shift, int length, String source)
  {
    Object input = source;
    int unused = 2 % 2;
    if (input != null) {
      input = ((String) input).toCharArray();
    }
    char[] chars = (char[]) input;
    char[] table = charTable;
    int count = length;
    char key = charKey;
    char[] result = new char[count];
    switch (count % 2 != 0 ? 85 : 73) {
    case 85:
      count--;
      result[count] = (char) (chars[count] - shift);
      break;
    default:
      break;
    }
    if (count > 1)
    {
      for (int pos = 0; pos < count; pos += 2)
      {
        int step = guardCounter + 81;
        guardState = step % 128;
        char first;
        char second;
        if (step % 2 == 0) {
          first = chars[pos];
          second = chars[pos / 1];
          switch (first == second ? 1 : 0) {
          case 0:
            break;
          default:
            result[pos] = (char) (first - shift);
            result[pos + 1] = (char) (second - shift);
            continue;
          }
        } else {
          first = chars[pos];
          second = chars[pos + 1];
          if (first == second) {
            result[pos] = (char) (first - shift);
            result[pos + 1] = (char) (second - shift);
            continue;
          }
        }
        int firstRow = CharMixer.rowOf(first, key);
        int firstColumn = CharMixer.columnOf(first, key);
        int secondRow = CharMixer.rowOf(second, key);
        int secondColumn = CharMixer.columnOf(second, key);
        switch (firstColumn == secondColumn ? 48 : 30)
        {
        case 30:
          switch (firstRow == secondRow ? 1 : 0)
          {
          case 0:
            {
              // Different row and column: swap the columns
              int firstIndex = CharMixer.cellIndex(firstRow, secondColumn, key);
              int secondIndex = CharMixer.cellIndex(secondRow, firstColumn, key);
              result[pos] = table[firstIndex];
              result[pos + 1] = table[secondIndex];
              int next = guardState + 13;
              guardCounter = next % 128;
              switch (next % 2 != 0 ? 0 : 1)
              {
              case 0:
                {
                  int filler = 3 - 4;
                  continue;
                }
              default:
                {
                  int filler = 2 % 2;
                  continue;
                }
              }
            }
          default:
            {
              // Same row: shift both columns
              int next = guardState + 113;
              guardCounter = next % 128;
              if (next % 2 != 0) {}
              int firstShifted = CharMixer.nextPosition(firstColumn, key);
              int secondShifted = CharMixer.nextPosition(secondColumn, key);
              int firstIndex = CharMixer.cellIndex(firstRow, firstShifted, key);
              int secondIndex = CharMixer.cellIndex(secondRow, secondShifted, key);
              result[pos] = table[firstIndex];
              result[pos + 1] = table[secondIndex];
              int filler = 2 % 2;
              continue;
            }
          }
        default:
          {
            // Same column: shift both rows
            int next = guardState + 87;
            guardCounter = next % 128;
            if (next % 2 != 0) {}
            int firstShifted = CharMixer.nextPosition(firstRow, key);
            int secondShifted = CharMixer.nextPosition(secondRow, key);
            int firstIndex = CharMixer.cellIndex(firstShifted, firstColumn, key);
            int secondIndex = CharMixer.cellIndex(secondShifted, secondColumn, key);
            result[pos] = table[firstIndex];
            result[pos + 1] = table[secondIndex];
            int after = guardCounter + 45;
            guardState = after % 128;
            if (after % 2 == 0) {
              int filler = 5 >>> 4;
              break;
            }
            int filler = 2 % 2;
            break;
          }
        }
      }
    }
    return new String(result);
  }

  static void initCharTable()
  {
    charTable = new char[]{};
    charKey = '\u0004';
  }

  // Decodes a name from the byte table by running differences
  private static String decryptName(short offset, byte lengthSeed, int valueSeed)
  {
    int index = offset;
    int size = 2 * lengthSeed;
    size += 8;
    index += 4;
    int written = -1;
    int value = 2 * valueSeed;
    value += 104;
    byte[] table = byteTable;
    byte[] result = new byte[size];
    size--;
    int base = 0;
    int delta = 0;
    int ready;
    if (table == null) {
      base = size;
      delta = value;
      ready = 0;
    } else {
      ready = 1;
    }
    while (true) {
      if (ready != 0) {
        written++;
        index++;
        result[written] = (byte) value;
        if (written == size) {
          return new String(result, 0);
        }
        base = value;
        delta = table[index];
        ready = 0;
        continue;
      }
      value = base + -delta + 3;
      ready = 1;
    }
  }

  private static void initByteTable()
  {
    byteTable = new byte[]{};
    byteSeed = 238;
  }

  // Throws any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
