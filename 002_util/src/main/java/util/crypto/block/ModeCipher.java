/*
 * Wraps AES from the Bouncy Castle library in two styles of call: encrypt and decrypt take a
 * KeySpec and run CBC through a buffered cipher, while the encryptData family takes raw key bytes
 * and runs GCM with a 128-bit tag and optional associated data. The CBC path checks its arguments
 * and the key's validity and algorithm before building a cipher, and turns failures into
 * KeyException. The GCM path does no argument checks and wraps tag or length failures in
 * WrappedException. Exception texts come from decodeString, which reads the static character table
 * filled in the static initializer.
 */
package util.crypto.block;

import java.io.UnsupportedEncodingException;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import util.crypto.codec2.CryptoProvider;
import util.idp.core.KeyException;
import util.error.WrappedException;
import util.device.probe.CodecUtil;
import util.keys.provider.KeySpec;

public class ModeCipher 
  extends CryptoProvider
{
  private int mode;
  private int blockBytes = 0;
  private static char[] encodedChars;
  private static byte[] nameBytes;
  static {
    initNameBytes();
    encodedChars = new char[] {};
  }
  
  /**
   * Only two mode values are accepted, and each fixes the value blockSize returns (16 or 12); any
   * other value throws before the object exists.
   */
  public ModeCipher(int mode)
  {
    switch (mode)
    {
    case 3: 
      this.mode = mode;
      blockBytes = 16;
      break;
    case 5: 
      this.mode = mode;
      blockBytes = 12;
      break;
    default: 
      throw new KeyException(decodeString(false, "", new int[] {}).intern());
    }
  }
  
  @Override
  public int blockSize()
  {
    return blockBytes;
  }
  
  @Override
  public byte[] encrypt(KeySpec key, byte[] data, byte[] iv)
  {
    if (key == null) {
      throw new IllegalArgumentException(decodeString(true, "", new int[] {}).intern());
    }
    if (data == null) {
      throw new IllegalArgumentException(decodeString(true, "", new int[] {}).intern());
    }
    if (iv == null) {
      throw new IllegalArgumentException(decodeString(true, "", new int[] {}).intern());
    }
    if (key.isValid())
    {
      if (key.getAlgorithm().equals(decodeString(false, "", new int[] {}).intern()))
      {
        // The buffered CBC cipher is built without a padding scheme, so doFinal only succeeds when
        // the data fills whole 16-byte blocks.
        BufferedBlockCipher enginePadded = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        
        enginePadded.init(true, 
        
          new ParametersWithIV(new KeyParameter(key.getEncoded()), iv));
        
        // The buffer is sized by getOutputSize, and the array is returned at that length whatever
        // doFinal reports as written.
        byte[] encData = new byte[enginePadded.getOutputSize(data.length)];
        
        int cLen = enginePadded.processBytes(data, 0, data.length, encData, 0);
        try
        {
          enginePadded.doFinal(encData, cLen);
        }
        catch (Exception failure)
        {
          // On a doFinal failure the partly filled buffer goes to CodecUtil.scrambleBytes before
          // the failure is rethrown as KeyException with the original as cause.
          CodecUtil.scrambleBytes(encData);
          throw new KeyException(decodeString(true, "", new int[] {}).intern(), failure);
        }
        return encData;
      }
      throw new IllegalArgumentException(decodeString(false, "", new int[] {}).intern());
    }
    throw new IllegalArgumentException(decodeString(false, "", new int[] {}).intern());
  }
  
  @Override
  public byte[] decrypt(KeySpec key, byte[] encData, byte[] iv)
  {
    if (key == null) {
      throw new IllegalArgumentException(decodeString(true, "", new int[] {}).intern());
    }
    if (encData == null) {
      throw new IllegalArgumentException(decodeString(true, "", new int[] {}).intern());
    }
    if (iv == null) {
      throw new IllegalArgumentException(decodeString(true, "", new int[] {}).intern());
    }
    if (key.isValid())
    {
      if (key.getAlgorithm().equals(decodeString(false, "", new int[] {}).intern()))
      {
        // Mirrors encrypt with the cipher started in decrypt mode; the same block-alignment rule
        // applies to encData.
        BufferedBlockCipher enginePadded = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        
        enginePadded.init(false, 
        
          new ParametersWithIV(new KeyParameter(key.getEncoded()), iv));
        
        byte[] data = new byte[enginePadded.getOutputSize(encData.length)];
        
        int cLen = enginePadded.processBytes(encData, 0, encData.length, data, 0);
        try
        {
          enginePadded.doFinal(data, cLen);
        }
        catch (Exception failure)
        {
          CodecUtil.scrambleBytes(data);
          throw new KeyException(decodeString(true, "", new int[] {}).intern(), failure);
        }
        return data;
      }
      throw new IllegalArgumentException(decodeString(false, "", new int[] {}).intern());
    }
    throw new IllegalArgumentException(decodeString(false, "", new int[] {}).intern());
  }
  
  public byte[] encryptBlock(byte[] inBlock, byte[] key, byte[] iv)
    throws WrappedException
  {
    // Passes null associated data, so only the key, nonce and plaintext feed the tag.
    return encryptData(inBlock, key, iv, null);
  }
  
  public byte[] encryptData(byte[] inBlock, byte[] key, byte[] iv, byte[] aad)
    throws WrappedException
  {
    // The 128 is the tag length in bits, so the output is the input plus 16 bytes: 32 bytes of
    // plaintext give 48.
    AEADParameters keyIv = new AEADParameters(new KeyParameter(key), 128, iv, aad);
    
    GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
    
    cipher.init(true, keyIv);
    
    byte[] outBlock = new byte[cipher.getOutputSize(inBlock.length)];
    
    int len = cipher.processBytes(inBlock, 0, inBlock.length, outBlock, 0);
    try
    {
      // doFinal appends the tag; an InvalidCipherTextException here is rethrown as
      // WrappedException carrying the library's message.
      cipher.doFinal(outBlock, len);
    }
    catch (InvalidCipherTextException ex)
    {
      throw new WrappedException(readMessage(ex), ex);
    }
    return outBlock;
  }
  
  public byte[] decryptBlock(byte[] encBlock, byte[] key, byte[] iv)
    throws WrappedException
  {
    return decryptData(encBlock, key, iv, null);
  }
  
  public byte[] decryptData(byte[] inBlock, byte[] key, byte[] iv, byte[] aad)
    throws WrappedException
  {
    AEADParameters keyIv = new AEADParameters(new KeyParameter(key), 128, iv, aad);
    GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
    cipher.init(false, keyIv);
    
    // In decrypt mode getOutputSize leaves out the 16-byte tag, so a 48-byte input gives a 32-byte
    // result.
    byte[] outBlock = new byte[cipher.getOutputSize(inBlock.length)];
    
    int len = cipher.processBytes(inBlock, 0, inBlock.length, outBlock, 0);
    try
    {
      // doFinal checks the tag against the key, nonce and associated data; on a mismatch nothing
      // is returned and WrappedException is thrown instead.
      cipher.doFinal(outBlock, len);
    }
    catch (InvalidCipherTextException ex)
    {
      throw new WrappedException(readMessage(ex), ex);
    }
    return outBlock;
  }
  
  // Reads the exception's text through a reflectively looked-up accessor
  private static String readMessage(InvalidCipherTextException ex)
  {
    try
    {
      // The accessor name is built by decodeName and looked up as a public no-argument method, and
      // its result is cast to String.
      return (String)InvalidCipherTextException.class.getMethod(decodeName((short)0, (short)0, (short)0)).invoke(ex);
    }
    catch (Throwable lookupFailure)
    {
      // A failure inside the invoked method arrives wrapped, so its cause is rethrown in
      // preference to the wrapper itself.
      Throwable cause = lookupFailure.getCause();
      if (cause != null) {
        throw sneakyThrow(cause);
      }
      throw sneakyThrow(lookupFailure);
    }
  }
  
  // Rebuilds a string from the shared character table using the given layout
  private static String decodeString(boolean reverse, String flags, int[] layout)
  {
    byte[] flagBytes = null;
    if (flags != null) {
      try
      {
        flagBytes = flags.getBytes("");
      }
      catch (UnsupportedEncodingException ex)
      {
        throw sneakyThrow(ex);
      }
    }
    // Layout is read as start, length, offset and rotation, so it must hold at least four entries,
    // and start plus length must lie within encodedChars.
    int start = layout[0];
    int length = layout[1];
    int offset = layout[2];
    int rotation = layout[3];
    
    char[] chars = new char[length];
    System.arraycopy(encodedChars, start, chars, 0, length);
    if (flagBytes != null)
    {
      char[] buf = new char[length];
      char last = '\000';
      // With flags, each character becomes twice the table character, plus one where the flag byte
      // is 1, minus the previous result; for example 10 with flag 1 after a previous 5 gives 16.
      for (int pos = 0; pos < length; pos++)
      {
        if (flagBytes[pos] == 1) {
          buf[pos] = ((char)((chars[pos] << 1) + 1 - last));
        } else {
          buf[pos] = ((char)((chars[pos] << 1) - last));
        }
        last = buf[pos];
      }
      chars = buf;
    }
    if (rotation > 0)
    {
      char[] copy = new char[length];
      System.arraycopy(chars, 0, copy, 0, length);
      // Rotates left by rotation places: for length 5 and rotation 2, abcde becomes cdeab.
      System.arraycopy(copy, 0, chars, length - rotation, rotation);
      System.arraycopy(copy, rotation, chars, 0, length - rotation);
    }
    if (reverse)
    {
      char[] reversed = new char[length];
      for (int pos = 0; pos < length; pos++) {
        reversed[pos] = chars[length - pos - 1];
      }
      chars = reversed;
    }
    // The offset is subtracted after rotation and reversal, so the order of these steps changes
    // the result.
    if (offset > 0) {
      for (int pos = 0; pos < length; pos++) {
        chars[pos] = ((char)(chars[pos] - layout[2]));
      }
    }
    return new String(chars);
  }
  
  // Builds a name from the byte table, each character derived from the previous one
  private static String decodeName(short lengthSeed, short valueSeed, short indexSeed)
  {
    // With all seeds zero, the name is 10 characters long and reading starts at table index 4.
    int index = 4 - 3 * indexSeed;
    int count = 0;
    int value = 103 - 3 * valueSeed;
    int length = 10 - 4 * lengthSeed;
    byte[] table = nameBytes;
    byte[] out = new byte[length];
    int previous = 0;
    int step = 0;
    boolean write;
    // Without a table, the first pass writes nothing and the first byte written is the start value
    // plus length minus 7.
    if (table == null)
    {
      previous = value;
      step = length;
      write = false;
    }
    else
    {
      write = true;
    }
    for (;;)
    {
      if (write)
      {
        // Each later byte is the previous byte plus table[index] minus 7, so a name of length n
        // reads n-1 table entries from the start index onward.
        out[(count++)] = ((byte)value);
        if (count == length) {
          // This String constructor uses each byte as the low byte of a character whose high byte
          // is 0.
          return new String(out, 0);
        }
        previous = value;
        step = table[index];
      }
      index++;
      value = previous + step - 7;
      write = true;
    }
  }
  
  private static void initNameBytes()
  {
    nameBytes = new byte[] {};
  }
  
  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
