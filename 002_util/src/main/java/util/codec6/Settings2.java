package util.codec6;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import util.device.security.vault.Config;
import util.device.security.vault.KeyStoreSource;
import util.cipher.blowfish.IntMath;
import util.cipher.support.FlagCheck;

/**
 * Immutable byte payload, source type and named values, created through {@link Builder}.
 */
public final class Settings2 extends Config {
  private final byte[] bytes;
  private final KeyStoreSource type;
  private final Map<String, Object> values;
  private static int decodeOffset;
  private static int decodeShift;
  private static int decodeXor;
  private static byte[] decodeBytes;
  private static short[] decodeShorts;
  private static int stateOne;
  private static int stateTwo;
  private static byte[] nameBytes;
  private static int sentinel;
  
  static { initTables();
stateOne = 0;
stateTwo = 1;decodeOffset = 445134005;
decodeXor = 1667098790;
decodeShift = 70;
decodeBytes = new byte[] {};
}
  
  private Settings2(Builder builder) {
    if (FlagCheck.check()) { throw new IllegalArgumentException(decodeString((byte)-18, -445134005, -44, (short)0, -1667098710).intern()); }
    this.bytes = builder.bytes;
    this.type = builder.type;
    this.values = new HashMap<String, Object>(builder.values.size());
for (Iterator iterator = builder.values.entrySet().iterator(); iterator.hasNext(); ) { final Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iterator.next();
      values.put(entry.getKey(), entry.getValue()); }
  }

  /**
   * The byte payload supplied to the builder.
   *
   * @return - the byte payload
   */
  public byte[] getBytes() { if (FlagCheck.check()) { throw new IllegalArgumentException(decodeString((byte)-18, -445134005, -44, (short)0, -1667098710).intern()); }
return bytes; }
  
  /**
   * The KeyStoreSource used.
   *
   * @return - the in-use keystore source
   */
  public KeyStoreSource getType() { return type; }
  
  /**
   * Gets a specific configuration value.
   *
   * @param name - name of the value
   * @return - the value
   */
  public Object lookup(final String name) { return values.get(name); }

  private static String decodeString(byte key, int start, int count, short step, int base) { StringBuilder builder = new StringBuilder();
    int length = count + decodeShift;
    // a length of -1 means the real length is stored in the table
    final boolean fromTable = length == -1;
    if (fromTable) {
      if (decodeBytes != null) { length = (byte)(decodeBytes[start + decodeOffset] + decodeShift); }
      else { length = (short)(decodeShorts[start + decodeOffset] + decodeShift); }
    }
    if (length > 0) {
      int index = start + length - 2 + decodeOffset + (fromTable ? 1 : 0);
      char c = (char)(base + decodeXor);
      builder.append(c);
      for (int i = 1; i < length; i++) {
        if (decodeBytes != null) {
          c += (byte)(decodeBytes[index--] + step) ^ key;
        } else {
          c += (short)(decodeShorts[index--] + step) ^ key;
        }
        builder.append(c);
      }
    }
    try {
      return (String)Object.class.getMethod(
              decodeKey(0, (byte)0, 0), (Class<?>[])null)
              .invoke(builder, (Object[])null);
    } catch (Throwable e) {
      Throwable cause = e.getCause();
      if (cause != null) { throw rethrow(cause); }
      throw rethrow(e);
    }
 }

  private static String decodeKey(int lengthKey, byte startKey, int valueKey) {
    byte[] table = nameBytes;
    int value = 116 - 12 * valueKey;
    int index = 11 - 7 * startKey;
    int length = 8 - 2 * lengthKey;
    int count = 0;
    byte[] out = new byte[length];
    if (table == null) {
      value = index + value + 3;
      index++;
    }
    while (true) {
      out[count++] = (byte)value;
      if (count == length) { return new String(out, 0); }
      value = value + table[index] + 3;
      index++;
    }
 }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T)thrown; }

  private static void initTables() { 
    nameBytes = new byte[] {};
    sentinel = 182; 
  }
  
  
  public static class Builder implements Config.ConfigBuilder {
    private final byte[] bytes;
    private KeyStoreSource type;
    private Map<String, Object> values;
    private boolean built = false;
    private static char charTable[];
    private static char pivot;
    private static int stateOne = 0;
    private static int stateTwo = 1;
    
    static { 
      pivot = '\u0005';
      charTable = new char[] {};
      
    }
    
    public Builder(final byte[] buildBytes) {
      bytes = buildBytes;
      type = KeyStoreSource.DEFAULT;
      values = new HashMap<String, Object>();
    }
    
    public Builder setType(final KeyStoreSource newType) { checkNotBuilt(); if (newType != null) { type = newType; }
 return this;}
    public Builder putValue(final String key, final Object value) { checkNotBuilt(); values.put(key, value); return this;}
    
    
    public Settings2 build() {
      checkNotBuilt();
      final Settings2 newSettings = new Settings2(this);
      built = true;
      
      //clear out storage and give back to garbage collector
      type = null;
      for (Iterator iterator = values.keySet().iterator(); iterator.hasNext(); ) { final String key = (String)iterator.next();
        values.put(key, null); }
      values = null;
      
      return newSettings;
    }
    
    private void checkNotBuilt() { if (built)
      throw new IllegalStateException(decodeText("", (byte)17, 51).intern());
 }

    @Override
    public Config toConfig() { return build(); }

    @Override
    public Config.ConfigBuilder withValue(final String key, final Object value) { return putValue(key, value); }

    @Override
    public Config.ConfigBuilder withType(final KeyStoreSource newType) { return setType(newType); }
    
    private static String decodeText(String text, byte offset, int size) {
  char[] input = text!=null?text.toCharArray():(char[])null;
  char[] table = charTable;
  char mod = pivot;
  char[] output = new char[size];
  
  if (size % 2 != 0) {
        // Decode trailing odd character when size is odd
        output[--size] = (char)(input[size] - offset);
 }
  
  if (size > 1)
    for (int iString = 0; iString < size; iString += 2) {
      int i = iString;
      final char char1 = input[i];
      final char char2 = input[i + 1];
      if (char1 == char2) {
        output[i] = (char)(char1 - offset);
        output[i + 1] = (char)(char2 - offset);
      } else {
        final int rix1 = IntMath.divide(char1, mod);
        final int rjx1 = IntMath.remainder(char1, mod);
        final int rix2 = IntMath.divide(char2, mod);
        final int rjx2 = IntMath.remainder(char2, mod);
        
        if (rjx1 != rjx2) {
          if (rix1 != rix2) {
            int cix1 = rix1;
            int cjx1 = rjx2;
            int cix2 = rix2;
            int cjx2 = rjx1;
            
            int ci1 = IntMath.multiplyAdd(cix1, cjx1, mod);
            int ci2 = IntMath.multiplyAdd(cix2, cjx2, mod);
            
            output[i] = table[ci1];
            output[i + 1] = table[ci2];
          } else {
            int cix1 = rix1;
            int cjx1 = IntMath.previousIndex(rjx1, mod);
            
            int cix2 = rix2;
            int cjx2 = IntMath.previousIndex(rjx2, mod);
            
            int ci1 = IntMath.multiplyAdd(cix1, cjx1, mod);
            int ci2 = IntMath.multiplyAdd(cix2, cjx2, mod);
            
            output[i] = table[ci1];
            output[i + 1] = table[ci2];
          }
        } else {
          int cix1 = IntMath.previousIndex(rix1, mod);
          int cjx1 = rjx1;
          
          int cix2 = IntMath.previousIndex(rix2, mod);
          int cjx2 = rjx2;
          
          int ci1 = IntMath.multiplyAdd(cix1, cjx1, mod);
          int ci2 = IntMath.multiplyAdd(cix2, cjx2, mod);
          
          output[i] = table[ci1];
          output[i + 1] = table[ci2];
        }
      }
    }
  
  final String output2Direct = new String(output);
  return(output2Direct);
}
  }
}
