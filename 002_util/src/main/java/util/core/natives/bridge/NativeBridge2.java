/*
 * Keeps three native memory blocks, each made of a data buffer, a pointer buffer holding the data
 * buffer's address plus a fixed offset, and a key buffer holding an encoded copy of the pointer
 * buffer's own address. allocateFirst or attachPointer fill the first block, allocateSecond or
 * writeBytes fill the second, and readBytes copies the second block's payload back out. readInt
 * builds the third block on each call, hands all three key buffers to IdpSharedBinding20 and reads
 * an int from the third data buffer, so the first two blocks must be set up before it. disposeAll,
 * also run from finalize, frees every block.
 */
package util.core.natives.bridge;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.core.natives.codec.ArrayMixer;
import util.memory2.IdpSharedBinding20;

import java.io.IOException;

public class NativeBridge2
{
  /**
   * Assigned once in the static initialiser from the result of decode.
   */
  public static String name;
  private int firstSize = 0;
  private NativeMemory firstData = null;
  private NativeMemory firstPointer = null;
  private NativeMemory firstKey = null;
  /**
   * The payload starts firstOffset bytes into firstData, and the buffer is firstPadding bytes
   * longer than the payload, so with 68 below 113 the window 68..68+n-1 always lies inside the
   * n+113 bytes.
   */
  private static int firstPadding = 113;
  private static int firstOffset = 68;
  private int secondSize = 0;
  private NativeMemory secondData = null;
  private NativeMemory secondPointer = null;
  private NativeMemory secondKey = null;
  /**
   * Same layout rule for the second block: an n-byte payload at offset 76 ends at 75+n, inside the
   * n+99 bytes allocated.
   */
  private static int secondPadding = 99;
  private static int secondOffset = 76;
  private NativeMemory thirdData = null;
  private NativeMemory thirdPointer = null;
  private NativeMemory thirdKey = null;
  /**
   * The third block holds one 4-byte int at offset 90, ending at byte 93 of a 4+135 = 139 byte
   * buffer.
   */
  private static int thirdPadding = 135;
  private static int thirdOffset = 90;
  /**
   * maskLong, maskInt and maskChar are XORed into every char decode produces; initDecodeConstants
   * sets them.
   */
  private static long maskLong;
  private static int maskInt;
  private static char maskChar;
  
  static
  {
    // Must run before decode, because static fields are set in textual order and decode reads the
    // three masks.
    initDecodeConstants();
    name = new String(decode(634392547, "", '\0', "", "\0\0\0\0").intern());
  }
  
  @Override
  protected void finalize()
  {
    // Frees the native blocks if the object is collected without a disposeAll call; disposeAll
    // skips fields that are already null, so an earlier call does no harm.
    disposeAll();
  }
  
  /**
   * Each field is set to null in a finally block, so even when dispose throws the field no longer
   * refers to the freed memory and a later call will not dispose it again.
   */
  protected void disposeFirstBlock()
  {
    if (this.firstData != null) {
      try
      {
        this.firstData.dispose();
      }
      finally
      {
        this.firstData = null;
      }
    }
    if (this.firstPointer != null) {
      try
      {
        this.firstPointer.dispose();
      }
      finally
      {
        this.firstPointer = null;
      }
    }
    if (this.firstKey != null) {
      try
      {
        this.firstKey.dispose();
      }
      finally
      {
        this.firstKey = null;
      }
    }
  }
  
  /**
   * Returns a fresh 8-byte buffer holding paramLong after a byte-wise XOR with a rolling key
   * seeded from 1420587998. Worked case: the seed's low byte is 0xDE, so if the lowest input byte
   * is 0x10 the lowest stored byte is 0x10 ^ 0xDE = 0xCE.
   */
  private NativeMemory createWordBuffer(long paramLong)
  {
    try
    {
      int key = 1420587998;
      NativeMemory localNativeMemory = new NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
      // A Java long is 8 native bytes and a byte is 1, so every loop here runs 8 times.
      byte[] arrayOfByte = new byte[Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE)];
      // split the value into little-endian bytes
      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
        // Shift binds tighter than &, so the mask is 255 moved to byte i; the result is shifted
        // back and cut to one byte.
        arrayOfByte[i] = ((byte)(int)((paramLong & 255L << i * 8) >> i * 8));
      }
      // xor every byte with a rolling key that depends on the original byte
      for (int j = 0; j < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); j++)
      {
        // The plain byte is saved before the XOR because the next key is built from the unmasked
        // value.
        int original = 0xFF & arrayOfByte[j];
        arrayOfByte[j] = ((byte)(arrayOfByte[j] ^ (byte)(0xFF & key)));
        // The native int size is 4, so shift is j % 32, which equals j for the 8 bytes here.
        int shift = j % (Native.getNativeSize(Integer.TYPE) * 8);
        // For j = 0 the shift is 0 and the positive seed has no top bit, so the new key is simply
        // key * ~original; with original 0x10 that multiplier is -17.
        key = (key << shift | key >>> Native.getNativeSize(Integer.TYPE) * 8 - 1 - shift) * ~original;
      }
      // Rebuilds the long from the masked bytes, byte k going to bits 8k..8k+7.
      long localLong = 0L;
      for (int k = 0; k < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); k++) {
        localLong |= (long)(0xFF & arrayOfByte[k]) << k * 8;
      }
      try
      {
        // Writes the encoded long at offset 0 through reflection.
        NativeMemory.class.getMethod("setLong", new Class[] { Long.TYPE, Long.TYPE }).invoke(localNativeMemory, new Object[] { new Long(0L), new Long(localLong) });
      }
      catch (Throwable localThrowable)
      {
        // A failing reflective call wraps the real error; its cause is rethrown so callers see the
        // original exception, and errors without a cause, such as a missing method, are rethrown
        // as is.
        Throwable localThrowable1;
        if ((localThrowable1 = localThrowable.getCause()) != null) {
          throw localThrowable1;
        }
        throw localThrowable;
      }
      return localNativeMemory;
    }
    catch (Throwable undeclared)
    {
      // Rethrows any checked exception without a throws clause on this method.
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Rebuilds the whole first block for a payload of paramInt bytes: data buffer, pointer slot
   * pointing firstOffset bytes into it, and key buffer encoding the slot's address.
   */
  public void allocateFirst(int paramInt)
  {
    try
    {
      this.firstSize = paramInt;
      // The old buffer is freed before a new one is made, so calling this again does not keep the
      // previous native memory alive.
      if (null != this.firstData) {
        try
        {
          this.firstData.dispose();
        }
        finally
        {
          this.firstData = null;
        }
      }
      this.firstData = new NativeMemory(Native.getNativeSize(Byte.TYPE) * paramInt + firstPadding);
      if (null != this.firstPointer) {
        try
        {
          this.firstPointer.dispose();
        }
        finally
        {
          this.firstPointer = null;
        }
      }
      // An 8-byte slot that receives the address of the payload window.
      this.firstPointer = new NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
      NativeMemory localNativeMemory2 = this.firstPointer;
      NativeMemory localNativeMemory1 = this.firstData;
      Long localLong1;
      try
      {
        // Reads the raw native address of firstData through a static nativeValue method found by
        // reflection.
        localLong1 = (Long)Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { localNativeMemory1 });
      }
      catch (Throwable localThrowable1)
      {
        Throwable localThrowable2;
        if ((localThrowable2 = localThrowable1.getCause()) != null) {
          throw localThrowable2;
        }
        throw localThrowable1;
      }
      // Worked case: if firstData starts at address A, the slot gets A + 68, the start of the
      // payload window.
      long l2 = localLong1.longValue() + firstOffset;
      Object localObject2;
      try
      {
        // Builds the pointer object from the computed address through a constructor taking one
        // long, then stores it at offset 0 of firstPointer.
        localObject2 = Class.forName("").getDeclaredConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { new Long(l2) });
      }
      catch (Throwable localThrowable3)
      {
        Throwable localThrowable4;
        if ((localThrowable4 = localThrowable3.getCause()) != null) {
          throw localThrowable4;
        }
        throw localThrowable3;
      }
      try
      {
        NativeMemory.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(localNativeMemory2, new Object[] { new Long(0L), localObject2 });
      }
      catch (Throwable localThrowable5)
      {
        Throwable localThrowable6;
        if ((localThrowable6 = localThrowable5.getCause()) != null) {
          throw localThrowable6;
        }
        throw localThrowable5;
      }
      // The key depends on the new firstPointer's address, so the old key is freed and rebuilt
      // each time.
      if (null != this.firstKey) {
        try
        {
          this.firstKey.dispose();
        }
        finally
        {
          this.firstKey = null;
        }
      }
      NativeMemory localNativeMemory3 = this.firstPointer;
      Long localLong2;
      try
      {
        // This address is of the pointer slot, not of the data buffer; the key encodes where the
        // slot lives.
        localLong2 = (Long)Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { localNativeMemory3 });
      }
      catch (Throwable localThrowable7)
      {
        Throwable localThrowable8;
        if ((localThrowable8 = localThrowable7.getCause()) != null) {
          throw localThrowable8;
        }
        throw localThrowable7;
      }
      this.firstKey = createWordBuffer(localLong2.longValue());
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Sets up the first block with a pointer-sized payload and then replaces the slot's content with
   * the caller's pointer, so firstKey still encodes the slot's address while the slot now holds
   * paramPointer instead of an address inside firstData.
   */
  public void attachPointer(Pointer paramPointer)
  {
    try
    {
      allocateFirst(Native.POINTER_SIZE);
      try
      {
        // Overwrites the A + 68 address that allocateFirst stored in the slot.
        NativeMemory.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(this.firstPointer, new Object[] { new Long(0L), paramPointer });
      }
      catch (Throwable localThrowable)
      {
        Throwable localThrowable1;
        if ((localThrowable1 = localThrowable.getCause()) != null) {
          throw localThrowable1;
        }
        throw localThrowable;
      }
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Frees the second block with the same null-in-finally rule as disposeFirstBlock.
   */
  protected void disposeSecondBlock()
  {
    if (this.secondData != null) {
      try
      {
        this.secondData.dispose();
      }
      finally
      {
        this.secondData = null;
      }
    }
    if (this.secondPointer != null) {
      try
      {
        this.secondPointer.dispose();
      }
      finally
      {
        this.secondPointer = null;
      }
    }
    if (this.secondKey != null) {
      try
      {
        this.secondKey.dispose();
      }
      finally
      {
        this.secondKey = null;
      }
    }
  }
  
  /**
   * Same byte-wise rolling XOR as createWordBuffer, seeded from 498599513 instead, whose low byte
   * 0x59 masks the first byte.
   */
  private NativeMemory createSecondWordBuffer(long paramLong)
  {
    try
    {
      int key = 498599513;
      NativeMemory localNativeMemory = new NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
      byte[] arrayOfByte = new byte[Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE)];
      // split the value into little-endian bytes
      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
        arrayOfByte[i] = ((byte)(int)((paramLong & 255L << i * 8) >> i * 8));
      }
      // xor every byte with a rolling key that depends on the original byte
      for (int j = 0; j < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); j++)
      {
        int original = 0xFF & arrayOfByte[j];
        arrayOfByte[j] = ((byte)(arrayOfByte[j] ^ (byte)(0xFF & key)));
        int shift = j % (Native.getNativeSize(Integer.TYPE) * 8);
        key = (key << shift | key >>> Native.getNativeSize(Integer.TYPE) * 8 - 1 - shift) * ~original;
      }
      long l = 0L;
      for (int k = 0; k < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); k++) {
        l |= (long)(0xFF & arrayOfByte[k]) << k * 8;
      }
      try
      {
        NativeMemory.class.getMethod("setLong", new Class[] { Long.TYPE, Long.TYPE }).invoke(localNativeMemory, new Object[] { new Long(0L), new Long(l) });
      }
      catch (Throwable localThrowable)
      {
        Throwable localThrowable1;
        if ((localThrowable1 = localThrowable.getCause()) != null) {
          throw localThrowable1;
        }
        throw localThrowable;
      }
      return localNativeMemory;
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Mirrors allocateFirst for the second block with secondPadding, secondOffset and
   * createSecondWordBuffer; secondSize is what readBytes later returns.
   */
  public void allocateSecond(int paramInt)
  {
    try
    {
      this.secondSize = paramInt;
      if (null != this.secondData) {
        try
        {
          this.secondData.dispose();
        }
        finally
        {
          this.secondData = null;
        }
      }
      // For a 10-byte payload this allocates 109 bytes.
      this.secondData = new NativeMemory(Native.getNativeSize(Byte.TYPE) * paramInt + secondPadding);
      if (null != this.secondPointer) {
        try
        {
          this.secondPointer.dispose();
        }
        finally
        {
          this.secondPointer = null;
        }
      }
      this.secondPointer = new NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
      NativeMemory localNativeMemory2 = this.secondPointer;
      NativeMemory localNativeMemory1 = this.secondData;
      Long localLong1;
      try
      {
        localLong1 = (Long)Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { localNativeMemory1 });
      }
      catch (Throwable localThrowable1)
      {
        Throwable localThrowable2;
        if ((localThrowable2 = localThrowable1.getCause()) != null) {
          throw localThrowable2;
        }
        throw localThrowable1;
      }
      // Worked case: a data buffer at address A gives a slot value of A + 76.
      long l2 = localLong1.longValue() + secondOffset;
      Object localObject2;
      try
      {
        localObject2 = Class.forName("").getDeclaredConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { new Long(l2) });
      }
      catch (Throwable localThrowable3)
      {
        Throwable localThrowable4;
        if ((localThrowable4 = localThrowable3.getCause()) != null) {
          throw localThrowable4;
        }
        throw localThrowable3;
      }
      try
      {
        NativeMemory.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(localNativeMemory2, new Object[] { new Long(0L), localObject2 });
      }
      catch (Throwable localThrowable5)
      {
        Throwable localThrowable6;
        if ((localThrowable6 = localThrowable5.getCause()) != null) {
          throw localThrowable6;
        }
        throw localThrowable5;
      }
      if (null != this.secondKey) {
        try
        {
          this.secondKey.dispose();
        }
        finally
        {
          this.secondKey = null;
        }
      }
      NativeMemory localNativeMemory3 = this.secondPointer;
      Long localLong2;
      try
      {
        localLong2 = (Long)Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { localNativeMemory3 });
      }
      catch (Throwable localThrowable7)
      {
        Throwable localThrowable8;
        if ((localThrowable8 = localThrowable7.getCause()) != null) {
          throw localThrowable8;
        }
        throw localThrowable7;
      }
      this.secondKey = createSecondWordBuffer(localLong2.longValue());
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Returns a copy of the second block's payload, secondSize bytes long, read from secondOffset;
   * after writeBytes of 10 bytes it reads offsets 76..85, and a zero size gives an empty array.
   */
  public byte[] readBytes()
    throws IOException
  {
    try
    {
      // No second block exists until allocateSecond or writeBytes has run, or after
      // disposeSecondBlock.
      if (null == this.secondData) {
        throw new IOException(decode(0, "", '\0', "", "\0\0\0\0").intern());
      }
      byte[] arrayOfByte = new byte[this.secondSize];
      NativeMemory localNativeMemory = this.secondData;
      long l = secondOffset;
      int length = this.secondSize;
      try
      {
        NativeMemory.class.getMethod("read", new Class[] { Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE }).invoke(localNativeMemory, new Object[] { new Long(l), arrayOfByte, new Integer(0), new Integer(length) });
      }
      catch (Throwable localThrowable)
      {
        Throwable localThrowable1;
        if ((localThrowable1 = localThrowable.getCause()) != null) {
          throw localThrowable1;
        }
        throw localThrowable;
      }
      return arrayOfByte;
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Reallocates the second block to exactly the array's length on each call, so any earlier
   * payload is discarded, then copies the bytes in at secondOffset.
   */
  public void writeBytes(byte[] paramArrayOfByte)
    throws IOException
  {
    try
    {
      allocateSecond(paramArrayOfByte.length);
      NativeMemory localNativeMemory = this.secondData;
      long l = secondOffset;
      int length = paramArrayOfByte.length;
      try
      {
        // Writes bytes 0..length-1 of the array to offsets 76..75+length of secondData, which the
        // n+99 allocation covers.
        NativeMemory.class.getMethod("write", new Class[] { Long.TYPE, byte[].class, Integer.TYPE, Integer.TYPE }).invoke(localNativeMemory, new Object[] { new Long(l), paramArrayOfByte, new Integer(0), new Integer(length) });
      }
      catch (Throwable localThrowable)
      {
        Throwable localThrowable1;
        if ((localThrowable1 = localThrowable.getCause()) != null) {
          throw localThrowable1;
        }
        throw localThrowable;
      }
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Frees the third block with the same null-in-finally rule as the other two.
   */
  protected void disposeThirdBlock()
  {
    if (this.thirdData != null) {
      try
      {
        this.thirdData.dispose();
      }
      finally
      {
        this.thirdData = null;
      }
    }
    if (this.thirdPointer != null) {
      try
      {
        this.thirdPointer.dispose();
      }
      finally
      {
        this.thirdPointer = null;
      }
    }
    if (this.thirdKey != null) {
      try
      {
        this.thirdKey.dispose();
      }
      finally
      {
        this.thirdKey = null;
      }
    }
  }
  
  /**
   * Stores paramLong XORed with a fixed constant; XORing the stored value with the same constant
   * gives paramLong back.
   */
  private NativeMemory createXorWordBuffer(long paramLong)
  {
    try
    {
      NativeMemory localNativeMemory = new NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
      paramLong ^= 1123714542L;
      try
      {
        NativeMemory.class.getMethod("setLong", new Class[] { Long.TYPE, Long.TYPE }).invoke(localNativeMemory, new Object[] { new Long(0L), new Long(paramLong) });
      }
      catch (Throwable localThrowable)
      {
        Throwable localThrowable1;
        if ((localThrowable1 = localThrowable.getCause()) != null) {
          throw localThrowable1;
        }
        throw localThrowable;
      }
      return localNativeMemory;
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Needs the first and second key buffers; it rebuilds the third block on each call, passes the
   * three keys to the binding and returns the int then found at thirdOffset in thirdData.
   */
  public int readInt()
    throws IOException
  {
    try
    {
      // Both keys exist only after allocateFirst or attachPointer and after allocateSecond or
      // writeBytes, and before their dispose methods run.
      if ((null != this.firstKey) && (null != this.secondKey))
      {
        if (null != this.thirdData) {
          try
          {
            this.thirdData.dispose();
          }
          finally
          {
            this.thirdData = null;
          }
        }
        // Room for one 4-byte int plus 135 bytes, so the int at offset 90 fits.
        this.thirdData = new NativeMemory(Native.getNativeSize(Integer.TYPE) * 1 + thirdPadding);
        if (null != this.thirdPointer) {
          try
          {
            this.thirdPointer.dispose();
          }
          finally
          {
            this.thirdPointer = null;
          }
        }
        this.thirdPointer = new NativeMemory(Native.getNativeSize(Long.TYPE) * 1);
        NativeMemory localNativeMemory2 = this.thirdPointer;
        NativeMemory localNativeMemory1 = this.thirdData;
        Long localLong1;
        try
        {
          localLong1 = (Long)Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { localNativeMemory1 });
        }
        catch (Throwable localThrowable1)
        {
          Throwable localThrowable2;
          if ((localThrowable2 = localThrowable1.getCause()) != null) {
            throw localThrowable2;
          }
          throw localThrowable1;
        }
        // Worked case: a data buffer at address A gives a slot value of A + 90.
        long l2 = localLong1.longValue() + thirdOffset;
        Object localObject2;
        try
        {
          localObject2 = Class.forName("").getDeclaredConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { new Long(l2) });
        }
        catch (Throwable localThrowable3)
        {
          Throwable localThrowable4;
          if ((localThrowable4 = localThrowable3.getCause()) != null) {
            throw localThrowable4;
          }
          throw localThrowable3;
        }
        try
        {
          NativeMemory.class.getMethod("setPointer", new Class[] { Long.TYPE, Class.forName("") }).invoke(localNativeMemory2, new Object[] { new Long(0L), localObject2 });
        }
        catch (Throwable localThrowable5)
        {
          Throwable localThrowable6;
          if ((localThrowable6 = localThrowable5.getCause()) != null) {
            throw localThrowable6;
          }
          throw localThrowable5;
        }
        if (null != this.thirdKey) {
          try
          {
            this.thirdKey.dispose();
          }
          finally
          {
            this.thirdKey = null;
          }
        }
        NativeMemory localNativeMemory3 = this.thirdPointer;
        Long localLong2;
        try
        {
          localLong2 = (Long)Class.forName("").getMethod("nativeValue", new Class[] { Class.forName("") }).invoke(null, new Object[] { localNativeMemory3 });
        }
        catch (Throwable localThrowable7)
        {
          Throwable localThrowable8;
          if ((localThrowable8 = localThrowable7.getCause()) != null) {
            throw localThrowable8;
          }
          throw localThrowable7;
        }
        // Unlike the other two blocks, the third key is a plain XOR of the slot's address.
        this.thirdKey = createXorWordBuffer(localLong2.longValue());
        // The keys are passed in the order third, first, second; the int is read only after this
        // call returns, so whatever the call leaves at offset 90 of thirdData becomes the result.
        IdpSharedBinding20.instance._GJ5BSbK7wmyNetuDqN6kYk(this.thirdKey, this.firstKey, this.secondKey);
        NativeMemory localNativeMemory4 = this.thirdData;
        long l1 = thirdOffset;
        int intValue;
        try
        {
          // Reads the 4-byte int at offset 90 of thirdData.
          intValue = ((Integer)NativeMemory.class.getMethod("getInt", new Class[] { Long.TYPE }).invoke(localNativeMemory4, new Object[] { new Long(l1) })).intValue();
        }
        catch (Throwable localThrowable9)
        {
          Throwable localThrowable10;
          if ((localThrowable10 = localThrowable9.getCause()) != null) {
            throw localThrowable10;
          }
          throw localThrowable9;
        }
        return intValue;
      }
      // Reached when either key buffer is missing.
      throw new IOException(decode(0, "", '\0', "", "\0\0\0\0").intern());
    }
    catch (Throwable undeclared)
    {
      throw sneakyThrow(undeclared);
    }
  }
  
  /**
   * Frees the first, second and third blocks in that order; each step skips fields already null,
   * so repeated calls are harmless.
   */
  public void disposeAll()
  {
    disposeFirstBlock();
    disposeSecondBlock();
    disposeThirdBlock();
  }
  
  /**
   * Builds a string as long as data, one char per step: keyCopy and seedCopy are stirred by
   * ArrayMixer.mix at each index, and the data char is XORed with one key char and the three
   * masks. key needs at least 4 chars and seed at least 3, since those indexes are used directly.
   */
  private static String decode(int shift, String key, char keyMask, String data, String seed)
  {
    char[] seedChars = seed != null ? seed.toCharArray() : null;
    char[] dataChars = data != null ? data.toCharArray() : null;
    char[] keyChars = key != null ? key.toCharArray() : null;
    // Working copies are mixed in place on every step, so the loop state starts fresh on each
    // call.
    char[] keyCopy = (char[])keyChars.clone();
    char[] seedCopy = (char[])seedChars.clone();
    keyCopy[0] ^= keyMask;
    seedCopy[2] += (char)shift;
    int length = dataChars.length;
    char[] result = new char[length];
    for (int i = 0; i < length; i++)
    {
      ArrayMixer.mix(keyCopy, seedCopy, i);
      // (i + 3) % 4 cycles through key slots 3, 0, 1, 2 as i goes 0, 1, 2, 3.
      result[i] = ((char)(int)(dataChars[i] ^ keyCopy[(i + 3) % 4] ^ maskLong ^ maskInt ^ maskChar));
    }
    return new String(result);
  }
  
  /**
   * Sets the masks decode XORs into every output char.
   */
  static void initDecodeConstants()
  {
    maskChar = '\u1eb5';
    maskLong = 0L;
    maskInt = 0;
  }
  
  /**
   * The cast to T is erased, so any Throwable passes through unchecked; the RuntimeException
   * return type lets callers write throw sneakyThrow(x), though no value is ever returned.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
  
  /**
   * Inner class, so each instance belongs to a NativeBridge2; the constructor allocates paramLong
   * native bytes through Memory.
   */
  class NativeMemory
    extends Memory
  {
    public NativeMemory(long paramLong)
    {
      super(paramLong);
    }
    
    /**
     * Only delegates to Memory.dispose, which releases the native bytes of this buffer.
     */
    @Override
    public void dispose()
    {
      super.dispose();
    }
  }
}
