package util.hex;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import util.device.probe.CodecUtil;
import util.device.probe.cipher.CharPairCipher;

/** Hex utilities. */
public final class HexCodec
{
  static
  {
    HexCodec.initKeys();
  }

  private static final char[] HEX_DIGITS =
  { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
      'E', 'F' };

  /** Convert a hexadecimal string to a byte array */
  public static byte[] hexToBytes(String hex)
  {
    if (hex.length() % 2 != 0)
    {
      throw new IllegalArgumentException(decodeString("").intern());
    }
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < hex.length() / 2; i++)
    {
      result[i] = (byte) Integer.parseInt(
          hex.substring(i * 2, (i * 2 + 2)), 16);
    }
    return result;
  }

  /** Convert a byte array to a hexadecimal string */
  public static String bytesToHex(byte[] b)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; (i < (b.length)); i++)
    {
      char c0 = HEX_DIGITS[(b[i] & 0xf0) >> 4];
      char c1 = HEX_DIGITS[b[i] & 0x0f];
      sb.append(c0).append(c1);
    }
    return sb.toString();
  }

  /**
   * ASCII Hex is a presentation of data as low-bit text in hex
   * 
   * @param in
   *          - input raw byte buffer
   * @return output hex ascii byte buffer (double the size of input)
   */
  public static byte[] toHexAsciiBytes(byte[] in)
  {
    byte[] out = new byte[2 * in.length];
    for (int i = 0; i < in.length; i++)
    {
      byte[] conv =
      { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41,
          0x42, 0x43, 0x44, 0x45, 0x46, };
      int upper = (0xF0 & in[i]) >> 4;
      int lower = (0x0F & in[i]);
      out[i * 2 + 0] = conv[upper];
      out[i * 2 + 1] = conv[lower];
    }
    return out;
  }

  /**
   * Hex encode a string to a new ASCII character string, scrambling the
   * intermediate byte buffers upon exiting.
   *
   * @param data - data to be encoded
   * @return new string with encoded output
   * @throws UnsupportedEncodingException if a required charset is not supported
   */
  public static String hexEncodeString(String data) throws UnsupportedEncodingException
  {
    byte[] databytes = null;
    byte[] hexbytes = null;
    String output = null;
    try
    {
      databytes = data.getBytes(decodeString("").intern());
      hexbytes = HexCodec.toHexAsciiBytes(databytes) ;
      output = new String(hexbytes, decodeString("").intern());
    }
    finally
    {
      CodecUtil.scrambleBytes(databytes);
      CodecUtil.scrambleBytes(hexbytes);
    }
    return output;
  }

  /**
   * Hex encode binary bytes to characters.
   * 
   * @param bytes
   *          - the raw binary bytes
   * @return the hex-encoded characters, or null if bytes is null
   */
  public static char[] bytesToHexChars(byte[] bytes)
  {
    char[] out;
    if (null != bytes)
    {
      out = new char[bytes.length * 2];
      for (int z = 0; z < bytes.length; z++)
      {
        out[2 * z] = HEX_DIGITS[(bytes[z] & 0xF0) >> 4];
        out[2 * z + 1] = HEX_DIGITS[(bytes[z] & 0x0F)];
      }
    }
    else
    {
      out = null;
    }
    return out;
  }

  /**
   * convert primitive int to 4-byte big endian byte array
   * 
   * @param number
   *          - number to convert to bytes
   * @return - byte array with bytes encoding of number
   */
  public static byte[] intToBytes(final int number)
  {
    return ByteBuffer.allocate(4).putInt(number).array();
  }

  /** Pair-wise translation key cipher - unicode characters */
  private static char key1;
  private static char key2;
  private static char key3;
  private static char key4;

  /** Decodes an encoded string; the first decoded char holds the length. */
  private static String decodeString(String encodedString)
  {
    char[] chars = encodedString.toCharArray();
    char[] result = new char[chars.length];
    char[] charBuffer = new char[2];

    for (int i = 0; i < chars.length; i = i + 2)
    {
      charBuffer[0] = chars[i];
      charBuffer[1] = chars[i + 1];
      CharPairCipher.apply(charBuffer, key1, key2, key3, key4);
      result[i] = charBuffer[0];
      result[i + 1] = charBuffer[1];
    }

    int l = result[0];
    return new String(result, 1, l);
  }

  static void initKeys()
  {
    HexCodec.key4 = '\u8842';
    HexCodec.key2 = '\u7b9f';
    HexCodec.key1 = '\u61c1';
    HexCodec.key3 = '\u4e0e';
  }

}
