/*
 * Base for ASN.1 values with no content of their own: every Sentinel equals every other and all
 * hash to -1, while each subclass supplies its own encoding. toString builds its text through
 * decodeBits from the static character table, which the class initializer sets up before use.
 */
package util.asn1;

import java.io.IOException;

public abstract class Sentinel extends Asn1Value {
  
  private static char[] charTable;
  private static byte[] byteTable;
  private static int seed;

  static {
    initTables();
    charTable = new char[]{};
  }
  
  
  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which treats every Sentinel as the same value.
    return -1;
  }

  @Override
  boolean equals( Asn1Value obj ) {
    return obj instanceof Sentinel;
  }
  
  
  @Override
  abstract void encode( DerWriter out ) throws IOException;

  @Override
  public String toString() {
    return decodeBits(false, "", new int[]{}).intern();
  }

  
  // Copies a slice of the character table and undoes the key, rotation, order and offset steps.
  private static String decodeBits(boolean flag, String str, int[] counter) {
    try {
      byte[] keyBytes = (str != null) ? str.getBytes("") : null;

      // counter holds the slice start, its length, an amount to subtract and a left rotation.
      int offset = counter[0];
      int totalLength = counter[1];
      int rev = counter[2];
      int shift = counter[3];

      char[] segment = new char[totalLength];
      System.arraycopy(charTable, offset, segment, 0, totalLength);

      if (keyBytes != null) {
        char[] tempDecoded = new char[totalLength];
        char prevChar = 0x0;
        for (int i = 0; i < totalLength; i++) {
          // Each char is doubled, gets the key bit added and loses the previous decoded char, so
          // an early error skews every later char.
          if (keyBytes[i] == 1) {
            tempDecoded[i] = (char) ((segment[i] << 1) + 1 - prevChar);
          } else {
            tempDecoded[i] = (char) ((segment[i] << 1) - prevChar);
          }
          prevChar = tempDecoded[i];
        }
        segment = tempDecoded;
      }

      // Rotates left by shift, e.g. "abcd" with shift 1 becomes "bcda".
      if (shift > 0) {
        char[] circularBuffer = new char[totalLength];
        System.arraycopy(segment, 0, circularBuffer, 0, totalLength);
        System.arraycopy(circularBuffer, 0, segment, totalLength - shift, shift);
        System.arraycopy(circularBuffer, shift, segment, 0, totalLength - shift);
      }

      if (flag) {
        char[] reversed = new char[totalLength];
        for (int k = 0; k < totalLength; k++) {
          reversed[k] = segment[totalLength - k - 1];
        }
        segment = reversed;
      }

      if (rev > 0) {
        for (int index = 0; index < totalLength; index++) {
          segment[index] = (char) (segment[index] - counter[2]);
        }
      }

      return new String(segment);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  // Builds a string from running sums over the byte table.
  private static String decodeNumeric(int offset, int base, int size) {
    int index = offset + 4;
    // Output holds 8 - 2 * size bytes. The first is 4 * base + 104 and each later one adds
    // table[index] + 3, with index starting at offset + 5.
    int length = 8 - 2 * size;
    byte[] table = byteTable;
    int value = 4 * base + 104;
    byte[] buf = new byte[length];
    int last = length - 1;
    int count = 0;
    if (table == null) {
      value = last + value + 3;
    }
    while (true) {
      index++;
      buf[count] = (byte) value;
      if (count++ == last) {
        return new String(buf, 0);
      }
      value = value + table[index] + 3;
    }
  }

  private static void initTables() {
    byteTable = new byte[]{};
    seed = 81;
  }


  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }
}
