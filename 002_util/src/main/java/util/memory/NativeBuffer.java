/*
 * Manages three linked groups of native memory blocks through JNA and uses them to read one int
 * from a native library call. allocate or storePointer builds the first group: a data block, a
 * block that points into it, and a block that holds that pointer block's address after scrambling
 * it. initialize builds the second group in the same pattern. readInt needs both groups, builds a
 * third, passes one block from each group to the native function, and then reads the int back. The
 * three release methods, releaseAll and finalize free the blocks again.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NativeBuffer
{
  /**
   * Set once in the static initializer from decodeText, so its value depends on cipherTable and
   * cipherKey.
   */
  public static String label;
  private int size = 0;
  /**
   * Group built by allocate and storePointer, and freed by releaseBuffers.
   */
  private MemoryBlock ptrBuffer = null;
  private MemoryBlock sizeBuffer = null;
  private MemoryBlock valueBuffer = null;
  /**
   * Byte offsets set in the static initializer: sizeOffset pads the ptrBuffer allocation, and
   * baseOffset is added to ptrBuffer's address before that address is stored in sizeBuffer.
   */
  private static int sizeOffset;
  private static int baseOffset;
  /**
   * Group built by initialize, freed by releaseOtherBuffers, and checked by readInt through
   * outBuffer.
   */
  private MemoryBlock pointerBuffer = null;
  private MemoryBlock lengthBuffer = null;
  private MemoryBlock outBuffer = null;
  private static int pointerOffset;
  private static int pointerBaseOffset;
  /**
   * Group rebuilt on every successful readInt call, and freed by releaseSecondaryBuffers.
   */
  private MemoryBlock inBuffer = null;
  private MemoryBlock keyBuffer = null;
  private MemoryBlock resultBuffer = null;
  /**
   * intSize pads the inBuffer allocation, and intOffset is where readInt reads the result inside
   * inBuffer.
   */
  private static int intSize;
  private static int intOffset;
  /**
   * Read by decodeText and filled by initTables, which must run first.
   */
  private static char[] cipherTable;
  private static int cipherKey;
  private static boolean charMode;
  private static boolean reverseMode;
  // step counters, advanced as the methods run
  private static int flowCounter = 0;
  private static int flowState;

  /**
   * When the object is garbage collected, its native blocks are freed by the same path releaseAll
   * uses.
   */
  @Override
  protected void finalize()
  {
    flowCounter = (flowState + 29) % 128;
    releaseAll();
    flowState = (flowCounter + 55) % 128;
  }

  /**
   * Each dispose is wrapped in try/finally, so the field is nulled even if dispose throws; the
   * exception still propagates, though, and the blocks after it in this method are then not
   * disposed.
   */
  protected void releaseBuffers()
  {
    flowState = (flowCounter + 17) % 128;
    try {
      if (this.ptrBuffer != null) this.ptrBuffer.dispose();
    } finally {
      this.ptrBuffer = null;
    }
    flowState = (flowCounter + 37) % 128;

    try {
      if (this.sizeBuffer != null) this.sizeBuffer.dispose();
    } finally {
      this.sizeBuffer = null;
    }
    flowState = (flowCounter + 61) % 128;
    flowCounter = (flowState + 125) % 128;

    try {
      if (this.valueBuffer != null) this.valueBuffer.dispose();
    } finally {
      this.valueBuffer = null;
    }
    flowState = (flowCounter + 29) % 128;
    flowState = (flowCounter + 35) % 128;
  }

  public void releaseAll()
  {
    flowCounter = (flowState + 73) % 128;

    // Frees the allocate group, then the initialize group, then the readInt group; any of them may
    // already be null.
    releaseBuffers();
    releaseOtherBuffers();
    releaseSecondaryBuffers();

    flowState = (flowCounter + 61) % 128;
  }

  // stores the value with its bytes scrambled by a rolling key
  private MemoryBlock bufferFromLong(long value)
  {
    // Starting value of the rolling key; it changes after every byte.
    int key = 95426837;
    MemoryBlock block = new MemoryBlock(Native.getNativeSize(Long.TYPE) * 1);
    byte[] bytes = new byte[Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE)];
    flowState = (flowCounter + 77) % 128;

    for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); ++i)
    {
      flowState = (flowCounter + 101) % 128;
      // Splits value into 8 bytes with the low byte first; for example, 0x0102 gives bytes[0]=0x02
      // and bytes[1]=0x01.
      bytes[i] = (byte)(int)((value & 255L << i * 8) >> i * 8);
      flowState = (flowCounter + 93) % 128;
    }

    flowCounter = (flowState + 9) % 128;
    for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); ++i)
    {
      flowCounter = (flowState + 97) % 128;
      // inverted is taken before the XOR, so the key update depends on the plain byte; ~ of a
      // value from 0 to 255 is always a negative number from -1 to -256.
      int inverted = ~(0xFF & bytes[i]);
      bytes[i] = (byte)(bytes[i] ^ (0xFF & key));
      int shift = i % (Native.getNativeSize(Integer.TYPE) * 8);
      // shift equals i because i stays below 32; with value 0, byte 0 becomes 0x15 (the key's low
      // byte), and the key becomes key*-1 because key>>>31 is 0 for this positive key.
      key = (key << shift | key >>> (Native.getNativeSize(Integer.TYPE) * 8 - 1 - shift)) * inverted;
      flowState = (flowCounter + 17) % 128;
    }

    long l = 0L;
    flowCounter = (flowState + 81) % 128;
    // Puts the scrambled bytes back into a long with the low byte first, mirroring the split
    // above.
    for (int k = 0; k < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); ++k)
    {
      flowState = (flowCounter + 79) % 128;
      byte b = bytes[k];
      l |= (long)(0xFF & b) << k * 8;
      flowState = (flowCounter + 79) % 128;
    }
    try
    {
      // Writes the long through reflection; any failure is rethrown unchecked, unwrapped to its
      // cause when one exists.
      MemoryBlock.class.getMethod("setLong", new Class[] { Long.TYPE, Long.TYPE }).invoke(block, new Object[] { Long.valueOf(0L), Long.valueOf(l) });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }
    flowState = (flowCounter + 121) % 128;

    return block;
  }

  /**
   * Rebuilds the first group for paramInt bytes, disposing any earlier blocks first so calling it
   * again does not keep old native memory.
   */
  public void allocate(int paramInt)
  {
    flowState = (flowCounter + 103) % 128;
    this.size = paramInt;

    if (null != this.ptrBuffer) {
      try {
        this.ptrBuffer.dispose();
      } finally {
        this.ptrBuffer = null;
      }
      flowState = (flowCounter + 67) % 128;
    }
    // The block is paramInt bytes plus sizeOffset (103); for example, paramInt 8 gives 111 bytes.
    int i = paramInt * Native.getNativeSize(Byte.TYPE) + sizeOffset;
    this.ptrBuffer = new MemoryBlock(i);

    if (null != this.sizeBuffer) {
      flowCounter = (flowState + 115) % 128;
      try {
        this.sizeBuffer.dispose();
      } finally {
        this.sizeBuffer = null;
      }
      flowCounter = (flowState + 37) % 128;
    }
    // Pointer-sized slot, sized as a long, that will hold ptrBuffer's address plus baseOffset.
    this.sizeBuffer = new MemoryBlock(Native.getNativeSize(Long.TYPE) * 1);
    try
    {
      // Gets the native address of ptrBuffer through a reflective static call, adds baseOffset,
      // wraps the sum in a new object, and stores it at offset 0 of sizeBuffer.
      long address = (Long) Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { this.ptrBuffer }) + baseOffset;
      Object offsetPointer = Class.forName("").getDeclaredConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { Long.valueOf(address) });
      MemoryBlock.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(this.sizeBuffer, new Object[] { Long.valueOf(0L), offsetPointer });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }

    if (null != this.valueBuffer) {
      flowState = (flowCounter + 33) % 128;
      try {
        this.valueBuffer.dispose();
      } finally {
        this.valueBuffer = null;
      }
    }

    long sizeAddress;
    try
    {
      // sizeBuffer's own address is read the same way; only its scrambled form is kept.
      sizeAddress = (Long) Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { this.sizeBuffer });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }
    // valueBuffer is the block readInt later hands to the native function.
    this.valueBuffer = bufferFromLong(sizeAddress);

    flowState = (flowCounter + 47) % 128;
  }

  /**
   * Builds the first group with room for one pointer, then overwrites sizeBuffer's slot with
   * paramPointer, so the chain ends at the given pointer instead of inside ptrBuffer.
   */
  public void storePointer(Pointer paramPointer)
  {
    flowCounter = (flowState + 81) % 128;
    allocate(Native.POINTER_SIZE);

    try
    {
      MemoryBlock.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(this.sizeBuffer, new Object[] { Long.valueOf(0L), paramPointer });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }

    flowCounter = (flowState + 107) % 128;
  }

  /**
   * Builds the second group in the same pattern as allocate, with a fixed size and the pointer
   * offsets in place of sizeOffset and baseOffset.
   */
  public void initialize()
  {
    flowCounter = (flowState + 117) % 128;

    if (null != this.pointerBuffer) {
      flowCounter = (flowState + 17) % 128;
      try {
        this.pointerBuffer.dispose();
      } finally {
        this.pointerBuffer = null;
      }
      flowState = (flowCounter + 103) % 128;
    }
    // One pointer plus pointerOffset (113) bytes; on a 64-bit JVM, where POINTER_SIZE is 8, this
    // is 121.
    int j = Native.POINTER_SIZE * 1 + pointerOffset;

    this.pointerBuffer = new MemoryBlock(j);

    if (null != this.lengthBuffer) {
      flowState = (flowCounter + 69) % 128;
      try {
        this.lengthBuffer.dispose();
      } finally {
        this.lengthBuffer = null;
      }
    }

    this.lengthBuffer = new MemoryBlock(Native.getNativeSize(Long.TYPE) * 1);

    try
    {
      // lengthBuffer ends up holding pointerBuffer's address plus pointerBaseOffset (74).
      long address = (Long) Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { this.pointerBuffer }) + pointerBaseOffset;
      Object offsetPointer = Class.forName("").getDeclaredConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { Long.valueOf(address) });
      MemoryBlock.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(this.lengthBuffer, new Object[] { Long.valueOf(0L), offsetPointer });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }

    if (null != this.outBuffer) {
      flowState = (flowCounter + 27) % 128;
      try {
        this.outBuffer.dispose();
      } finally {
        this.outBuffer = null;
      }
    }

    long lengthAddress;
    try
    {
      lengthAddress = (Long) Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { this.lengthBuffer });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }
    // outBuffer keeps lengthBuffer's address XORed with a fixed mask instead of the byte-wise
    // scramble used for valueBuffer.
    this.outBuffer = bufferFromMaskedLong(lengthAddress);

    flowState = (flowCounter + 29) % 128;
  }

  /**
   * Reads the pointer stored in pointerBuffer at pointerBaseOffset, which is the same address
   * lengthBuffer points at.
   */
  public Pointer getPointer()
  {
    flowState = (flowCounter + 63) % 128;

    // Builds the second group the first time it is needed; once pointerBuffer exists, later calls
    // reuse it.
    if (null == this.pointerBuffer) {
      initialize();

      flowCounter = (flowState + 31) % 128;
    }
    Pointer pointer;
    try
    {
      pointer = (Pointer) MemoryBlock.class.getMethod("getPointer", new Class[] { Long.TYPE }).invoke(this.pointerBuffer, new Object[] { Long.valueOf(pointerBaseOffset) });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }
    flowCounter = (flowState + 55) % 128;
    return pointer;
  }

  /**
   * Frees the blocks created by readInt; these stay allocated between calls until this method runs
   * or readInt replaces them.
   */
  protected void releaseSecondaryBuffers()
  {
    flowCounter = (flowState + 89) % 128;
    try {
      if (this.inBuffer != null) this.inBuffer.dispose();
    } finally {
      this.inBuffer = null;
    }
    flowState = (flowCounter + 59) % 128;

    try {
      if (this.keyBuffer != null) this.keyBuffer.dispose();
    } finally {
      this.keyBuffer = null;
    }
    flowState = (flowCounter + 69) % 128;

    try {
      if (this.resultBuffer != null) this.resultBuffer.dispose();
    } finally {
      this.resultBuffer = null;
    }
    flowCounter = (flowState + 87) % 128;
    flowCounter = (flowState + 39) % 128;
  }

  /**
   * Stores paramValue XORed with a fixed mask in a new 8-byte block; XOR with the same mask gives
   * back the original.
   */
  private MemoryBlock bufferFromXoredLong(long paramValue)
  {
    MemoryBlock block = new MemoryBlock(Native.getNativeSize(Long.TYPE) * 1);
    long l = paramValue ^ 0x1698194L;
    try
    {
      MemoryBlock.class.getMethod("setLong", new Class[] { Long.TYPE, Long.TYPE }).invoke(block, new Object[] { Long.valueOf(0L), Long.valueOf(l) });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }
    flowState = (flowCounter + 115) % 128;

    return block;
  }

  /**
   * Fails with IOException unless the allocate group and the initialize group both exist;
   * otherwise each call rebuilds its own three blocks before the native call.
   */
  public int readInt()
    throws IOException
  {
    flowCounter = (flowState + 79) % 128;

    if (null != this.valueBuffer && null != this.outBuffer)
    {
      flowCounter = (flowState + 55) % 128;
      flowState = (flowCounter + 109) % 128;

      if (null != this.inBuffer)
      {
        flowState = (flowCounter + 77) % 128;
        try {
          this.inBuffer.dispose();
        } finally {
          this.inBuffer = null;
        }
      }
      // Four bytes for the int plus intSize (149) bytes of padding.
      this.inBuffer = new MemoryBlock(Native.getNativeSize(Integer.TYPE) * 1 + intSize);

      if (null != this.keyBuffer) {
        flowState = (flowCounter + 23) % 128;
        try {
          this.keyBuffer.dispose();
        } finally {
          this.keyBuffer = null;
        }
        flowState = (flowCounter + 13) % 128;
      }

      this.keyBuffer = new MemoryBlock(Native.getNativeSize(Long.TYPE) * 1);
      try
      {
        // keyBuffer is made to point at inBuffer plus intOffset (94), the exact spot read after
        // the native call.
        long address = (Long) Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { this.inBuffer }) + intOffset;
        Object offsetPointer = Class.forName("").getDeclaredConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { Long.valueOf(address) });
        MemoryBlock.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(this.keyBuffer, new Object[] { Long.valueOf(0L), offsetPointer });
      }
      catch (Throwable e)
      {
        Throwable cause = e.getCause();
        if (cause != null)
          throw rethrow(cause);
        throw rethrow(e);
      }

      if (null != this.resultBuffer) {
        flowState = (flowCounter + 31) % 128;
        try {
          this.resultBuffer.dispose();
        } finally {
          this.resultBuffer = null;
        }
        flowCounter = (flowState + 43) % 128;
      }

      long keyAddress;
      try
      {
        keyAddress = (Long) Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { this.keyBuffer });
      }
      catch (Throwable e)
      {
        Throwable cause = e.getCause();
        if (cause != null)
          throw rethrow(cause);
        throw rethrow(e);
      }
      // Only this masked address of keyBuffer goes to the native side, not keyBuffer itself.
      this.resultBuffer = bufferFromXoredLong(keyAddress);
      // The argument order is resultBuffer, then valueBuffer, then outBuffer.
      IdpNativeL.INSTANCE._5NMi86eGma22SN9xJ3fWk872u8xLktjhN(this.resultBuffer, this.valueBuffer, this.outBuffer);
      int i;
      try
      {
        // The returned int is read from inBuffer at intOffset, the address reached through
        // keyBuffer.
        i = (Integer) MemoryBlock.class.getMethod("getInt", new Class[] { Long.TYPE }).invoke(this.inBuffer, new Object[] { Long.valueOf(intOffset) });
      }
      catch (Throwable e)
      {
        Throwable cause = e.getCause();
        if (cause != null)
          throw rethrow(cause);
        throw rethrow(e);
      }

      flowCounter = (flowState + 25) % 128;

      return i;
    }
    // The message is built with the same decodeText call that sets label.
    throw new IOException(decodeText(null, null, "", 127).intern());
  }

  /**
   * Same as bufferFromXoredLong but with a different mask; it is used for outBuffer.
   */
  private MemoryBlock bufferFromMaskedLong(long paramValue)
  {
    MemoryBlock block = new MemoryBlock(Native.getNativeSize(Long.TYPE) * 1);
    long l = paramValue ^ 0x7943FDEBL;
    try
    {
      MemoryBlock.class.getMethod("setLong", new Class[] { Long.TYPE, Long.TYPE }).invoke(block, new Object[] { Long.valueOf(0L), Long.valueOf(l) });
    }
    catch (Throwable e)
    {
      Throwable cause = e.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(e);
    }
    flowCounter = (flowState + 29) % 128;

    return block;
  }

  /**
   * Frees the initialize group; after this, getPointer rebuilds it, and readInt throws until
   * initialize runs again.
   */
  protected void releaseOtherBuffers()
  {
    flowCounter = (flowState + 109) % 128;
    try {
      if (this.pointerBuffer != null) this.pointerBuffer.dispose();
    } finally {
      this.pointerBuffer = null;
    }
    flowState = (flowCounter + 121) % 128;
    flowCounter = (flowState + 55) % 128;

    try {
      if (this.lengthBuffer != null) this.lengthBuffer.dispose();
    } finally {
      this.lengthBuffer = null;
    }
    flowCounter = (flowState + 51) % 128;
    flowState = (flowCounter + 85) % 128;

    try {
      if (this.outBuffer != null) this.outBuffer.dispose();
    } finally {
      this.outBuffer = null;
    }
    flowState = (flowCounter + 79) % 128;
  }

  /**
   * Builds a string by reading its input backwards and mapping each element through cipherTable,
   * then subtracting cipherKey; which input is used depends on reverseMode and charMode.
   */
  private static String decodeText(String text, int[] codes, String encoded, int offset)
  {
    byte[] encodedBytes = null;
    if (encoded != null)
    {
      flowCounter = (flowState + 79) % 128;
      try
      {
        encodedBytes = encoded.getBytes("ISO-8859-1");
      }
      catch (UnsupportedEncodingException e)
      {
        throw rethrow(e);
      }
    }
    char[] textChars = text != null ? text.toCharArray() : null;
    char[] table = cipherTable;
    int key = cipherKey;
    // With reverseMode set, the bytes of encoded are used and text and codes are ignored; a byte
    // above 127 is negative in Java, so offset shifts it into the table's index range.
    if (reverseMode)
    {
      int length = encodedBytes.length;
      char[] result = new char[length];
      flowCounter = (flowState + 53) % 128;
      for (int i = 0; i < length; i++)
        result[i] = (char)(table[encodedBytes[length - 1 - i] + offset] - key);
      return new String(result);
    }
    // charMode takes effect only when reverseMode is false, and it subtracts offset instead of
    // adding it.
    if (charMode)
    {
      flowCounter = (flowState + 79) % 128;
      int length = textChars.length;
      char[] result = new char[length];
      for (int i = 0; i < length; i++)
        result[i] = (char)(table[textChars[length - 1 - i] - offset] - key);
      return new String(result);
    }
    // Reached only when both flags are false; codes must then be non-null.
    int length = codes.length;
    char[] result = new char[length];
    for (int i = 0; i < length; i++)
      result[i] = (char)(table[codes[length - 1 - i] - offset] - key);
    return new String(result);
  }

  /**
   * Sets both mode flags to true, so decodeText always takes the reverseMode branch.
   */
  static void initTables()
  {
    cipherKey = 107;
    cipherTable = new char[] {};
    reverseMode = true;
    charMode = true;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * Runs once when the class loads: it first sets up the tables that decodeText needs, then sets
   * label, then sets the offsets that the instance methods use.
   */
  static
  {
    flowState = 1;
    // Must come before decodeText, which reads cipherTable and cipherKey.
    initTables();
    label = new String(decodeText(null, null, "", 127).intern());

    // These constants set the padding and pointer offsets inside every block that allocate,
    // initialize and readInt create.
    sizeOffset = 103;
    baseOffset = 68;
    pointerOffset = 113;
    pointerBaseOffset = 74;
    intSize = 149;
    intOffset = 94;

    flowState = (flowCounter + 37) % 128;
  }

  /**
   * Non-static inner class, so each block keeps a reference to the NativeBuffer that created it;
   * the native memory is allocated by the JNA Memory constructor.
   */
  class MemoryBlock extends Memory
  {
    private static int disposeFlag = 0;
    private static int disposeCounter = 1;

    public MemoryBlock(long size)
    {
      super(size);
    }

    /**
     * Calls super.dispose, so JNA frees the native memory at that point instead of waiting for
     * garbage collection.
     */
    @Override
    public void dispose()
    {
      disposeCounter = (disposeFlag + 81) % 128;

      super.dispose();
      disposeCounter = (disposeFlag + 117) % 128;
    }
  }
}
