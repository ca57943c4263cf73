package util.collect;

import util.app.shared.crypto.CharCipher;

public class CodedException
  extends RuntimeException
{
  private final String label = decode(unscramble("").intern()).intern();
  private int code = 100;
  private String detail = decode(unscramble("").intern()).intern();
  private static long cipherKey;
  private static long xorKey;
  
  public CodedException() {}
  
  public CodedException(int i, String s)
  {
    this.code = i;
    this.detail = s;
  }
  
  public int getCode()
  {
    return this.code;
  }
  
  public String getDetail()
  {
    return this.detail;
  }
  
  private static String decode(String s)
  {
    char[] chars = s != null ? s.toCharArray() : null;
    char[] decoded = CharCipher.apply(cipherKey, chars);
    // The first four chars form a key block; each later char is unmasked with one of them and its position.
    for (int i = 4; i < decoded.length; i++) {
      decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
    }
    return new String(decoded, 4, decoded.length - 4);
  }
  
  private static String unscramble(String s)
  {
    char[] chars = s.toCharArray();
    // The first char is the seed for the per-position mask.
    char seed = chars[0];
    char[] arrayOfChar2 = new char[chars.length - 1];
    for (int i = 1; i < chars.length; i++) {
      arrayOfChar2[(i - 1)] = ((char)(chars[i] ^ i * seed ^ xorKey));
    }
    return new String(arrayOfChar2);
  }
  
  static void clinit()
  {
    xorKey = 8381516235786212659L;
  }
  
  static
  {
    clinit();
    cipherKey = -7564656765020862252L;
  }
}
