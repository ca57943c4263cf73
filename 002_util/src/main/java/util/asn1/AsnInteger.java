/*
 * Holds an ASN.1 INTEGER as two's-complement big-endian content bytes, built from a long, a
 * BigInteger or, within the package, raw decoded bytes. valueOf accepts null, an existing instance
 * or an encoded byte array, and rejects any other input with an IllegalArgumentException whose
 * text is assembled at run time. The content bytes drive encoding, equality, hashing and both
 * BigInteger views. The class initializer fills the static tables the text helpers read before any
 * method runs.
 */
package util.asn1;

import java.io.IOException;
import java.math.BigInteger;
import util.lib.encoding.common.BlockDataUtil;
import util.lib.encoding.common.Environment;

public class AsnInteger extends Asn1Value {
  
  /**
   * Null and existing instances come back unchanged. A byte array must decode to an integer; a
   * decode failure or a failed cast becomes an IllegalArgumentException carrying the original
   * message.
   */
  public static AsnInteger valueOf( Object obj ) {
    if( obj == null || obj instanceof AsnInteger ) {
      return (AsnInteger)obj;
    }
    if( obj instanceof byte[] ) {
      try {
        return (AsnInteger)Asn1Value.decodeString( (byte[])obj );
      }
      catch( Exception e ) {
        String prefix = decodeText(null, null, "", 127).intern();
        String message;
        // The accessor name is stored encoded and invoked reflectively.
        try {
          byte b = (byte)(byteTable[11] - 1);
          message = (String)Exception.class.getMethod( decodeLiteral( b, (byte)(b | 6), (byte)(byteTable[11] - 1) ) ).invoke( e );
        }
        catch( Throwable error ) {
          // Reflective calls wrap the target's exception, so the cause is rethrown when present to
          // surface the original failure.
          Throwable cause = error.getCause();
          throw rethrow( cause != null ? cause : error );
        }
        throw new IllegalArgumentException( prefix + message );
      }
    }
    // Any other argument type ends here, with the message ending in the name of the class returned
    // by the reflective call on the argument.
    String prefix = decodeText(null, null, "", 127).intern();
    Class<?> type;
    // The accessor name is stored encoded and invoked reflectively.
    try {
      type = (Class<?>)Object.class.getMethod( decodeLiteral( (byte)(byteTable[11] - 1), (byte)-byteTable[11], byteTable[11] ) ).invoke( obj );
    }
    catch( Throwable error ) {
      Throwable cause = error.getCause();
      throw rethrow( cause != null ? cause : error );
    }
    throw new IllegalArgumentException( prefix + type.getName() );
  }
  
  
  /**
   * Minimal when built by the public constructors: 128 gives {0x00, 0x80} and -1 gives {0xFF}.
   */
  private final byte[] value;
  
  public AsnInteger( long value ) {
    this.value = BigInteger.valueOf( value ).toByteArray();
  }
  
  public AsnInteger( BigInteger value ) {
    this.value = value.toByteArray();
  }
  
  AsnInteger( byte[] value, boolean clone ) {
    // Non-minimal encodings are rejected unless the setting is enabled.
    if( !Environment.isEnabled( decodeText(null, null, "", 127).intern() ) && isRedundant( value ) ) {
      throw new IllegalArgumentException( decodeText(null, null, "", 127).intern() );
    }
    // When clone is false the caller's array is kept as is, so the caller must not change it
    // afterwards.
    this.value = clone ? BlockDataUtil.copyOf( value ) : value;
  }
  
  // True when the encoding starts with a superfluous 0x00 or 0xFF byte.
  static boolean isRedundant( byte[] value ) {
    // Empty and one-byte arrays are never redundant. {0x00, 0x7F} is redundant because 0x7F alone
    // already reads 127, but {0x00, 0x80} is not, because 0x80 alone would read -128.
    return value.length > 1 && ((value[0] == 0 && (value[1] & 0x80) == 0) || (value[0] == -1 && (value[1] & 0x80) != 0));
  }
  
  
  public BigInteger toBigInteger() {
    return new BigInteger( this.value );
  }
  
  public BigInteger toPositiveBigInteger() {
    // Reads the bytes as an unsigned magnitude, so {0xFF} gives 255 where toBigInteger gives -1.
    return new BigInteger( 1, this.value );
  }
  
  @Override
  boolean isConstructed() {
    return false;
  }

  @Override
  int encodedLength() {
    // One tag byte, then the length field, then the content bytes.
    return 1 + LengthCodec.encodedSize( this.value.length ) + this.value.length;
  }

  @Override
  void encode( DerWriter out ) throws IOException {
    // Tag 2 is the universal ASN.1 INTEGER tag.
    out.writeTagged( 2, this.value );
  }

  @Override
  public int hashCode() {
    // Each byte is shifted left by 0 to 3 bits according to its position and XORed in, e.g. {0x01,
    // 0x01} gives 1 ^ 2 = 3; equal arrays hash alike, which matches equals.
    int result = 0;
    for( int i = 0; i != this.value.length; i++ ) {
      result ^= ((this.value[i] & 0xFF) << (i % 4));
    }
    return result;
  }

  @Override
  boolean equals( Asn1Value obj ) {
    if( !(obj instanceof AsnInteger) ) {
      return false;
    }
    AsnInteger that = (AsnInteger)obj;
    // Compares raw content bytes, so two values are equal only when their encodings match byte for
    // byte.
    return BlockDataUtil.arraysEqual( this.value, that.value );
  }

  @Override
  public String toString() {
    return toBigInteger().toString();
  }
  
  
  private static char[] charTable;
  private static int tableSize;
  private static boolean tableEnabled;
  private static boolean reverseEnabled;
  private static byte[] byteTable;
  private static int seed;

  static {
    // initTables runs first to set the byte table; the assignments after it set the character
    // table, size and flags that decodeText reads.
    initTables();
    tableSize = 53;
    charTable = new char[]{};
    reverseEnabled = true;
    tableEnabled = true;
  }

  // Maps encoded indices, read back to front, through the character table.
  private static String decodeText(String str, int[] counter, String key, int operation) {
    try {
      byte[] keyBytes = (key != null) ? key.getBytes("") : null;
      char[] strChars = (str != null) ? str.toCharArray() : null;

      // The static block sets reverseEnabled, so this branch is taken and only key is read: its
      // bytes go from last to first, each plus operation indexes charTable and the result is
      // reduced by tableSize.
      if (reverseEnabled) {
        int length = keyBytes.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
          result[i] = (char) (charTable[keyBytes[length - 1 - i] + operation] - tableSize);
        }
        return new String(result);
      }

      // The other branches walk counter, or else str, the same way but subtract operation.
      if (!tableEnabled) {
        int length = counter.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
          result[i] = (char) (charTable[counter[length - 1 - i] - operation] - tableSize);
        }
        return new String(result);
      }

      int length = strChars.length;
      char[] result = new char[length];
      for (int i = 0; i < length; i++) {
        result[i] = (char) (charTable[strChars[length - 1 - i] - operation] - tableSize);
      }
      return new String(result);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  // Builds a string from running differences over the byte table.
  private static String decodeLiteral(short size, byte offset, short base) {
    // Output holds 3 * size + 8 bytes. The first is 116 - 13 * base and each later one subtracts
    // table[index] + 4, with index starting at offset + 5; for example, size 0 gives 8 bytes.
    int index = offset + 4;
    int value = 116 - 13 * base;
    int len = 3 * size + 8;
    byte[] table = byteTable;
    byte[] buf = new byte[len];
    int count = 0;
    if (table == null) {
      value = len - index - 4;
    }
    while (true) {
      index++;
      buf[count++] = (byte) value;
      if (count == len) {
        // This String constructor maps each byte b to the char b & 0xFF.
        return new String(buf, 0);
      }
      value = value - table[index] - 4;
    }
  }

  private static void initTables() {
    byteTable = new byte[]{};
    seed = 170;
  }


  /**
   * Throws any Throwable unchecked through the generic cast; the RuntimeException return type lets
   * callers write throw rethrow(...) so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }
}
