package util.nativemem2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.platform.jna.cipher.ArrayMixer;

import java.io.IOException;

public class NativeBuffer2 {

   public static String staticText;
   private NativeMemory primary = null;
   private NativeMemory secondary = null;
   private NativeMemory tertiary = null;
   private static int basePad;
   private static int pointerOffset;
   private int index = 0;
   private NativeMemory byteBuffer = null;
   private NativeMemory auxBuffer = null;
   private NativeMemory scratch = null;
   private static int sizeOffset;
   private static int pointerAdjust;
   private NativeMemory intBuffer = null;
   private NativeMemory tempBuffer = null;
   private NativeMemory outBuffer = null;
   private static int intSizeAdjust;
   private static int longOffset;
   private static long cipherKey;
   private static int cipherMix;
   private static char cipherChar;

   // Rolling counters that decide the branch checks below
   private static int opCounter;
   private static int stateCounter;

   static {
      opCounter = 0;
      stateCounter = 1;
      initStatics();
      staticText = new String(decodeString('\u0000', "", "", 0, "\u0000\u0000\u0000\u0000").intern());
      basePad = 147;
      pointerOffset = 102;
      sizeOffset = 111;
      pointerAdjust = 78;
      intSizeAdjust = 113;
      longOffset = 92;
      int next = stateCounter + 93;
      opCounter = next % 128;
   }

   @Override
   protected void finalize() {
      int next = opCounter + 107;
      stateCounter = next % 128;
      releaseAll();
      if (next % 2 == 0) {
         int length = ((Object[]) null).length;
      }
   }

   protected void releaseBuffers() {
      int next = opCounter + 3;
      stateCounter = next % 128;
      try {
         if (primary != null) primary.dispose();
      } finally {
         primary = null;
      }
      if (next % 2 == 0) {
         int length = ((Object[]) null).length;
      }
      next = stateCounter + 9;
      opCounter = next % 128;
      next = opCounter + 13;
      stateCounter = next % 128;
      try {
         if (secondary != null) secondary.dispose();
      } finally {
         secondary = null;
      }
      next = stateCounter + 93;
      opCounter = next % 128;
      next = opCounter + 99;
      stateCounter = next % 128;
      try {
         if (tertiary != null) tertiary.dispose();
      } finally {
         tertiary = null;
      }
      next = stateCounter + 49;
      opCounter = next % 128;
      next = stateCounter + 99;
      opCounter = next % 128;
      if (next % 2 != 0) {
         int quotient = 76 / 0;
      }
   }

   private NativeMemory createLongBuffer(long value) {
      try {
         long key = 1270043098;
         NativeMemory result = new NativeMemory((Native.getNativeSize(long.class)) * 1);
         long xored = value ^ key;
         try {
            NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(result, 0L, xored);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         int next = stateCounter + 111;
         opCounter = next % 128;
         return result;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public void initBuffers() {
      try {
         int next = stateCounter + 53;
         opCounter = next % 128;
         if (next % 2 != 0) {
            int length = ((Object[]) null).length;
         }
         if (primary != null) {
            try {
               primary.dispose();
            } finally {
               primary = null;
            }
            next = opCounter + 1;
            stateCounter = next % 128;
         }
         primary = new NativeMemory(Native.POINTER_SIZE * 1 + basePad);
         if (secondary != null) {
            next = opCounter + 53;
            stateCounter = next % 128;
            try {
               secondary.dispose();
            } finally {
               secondary = null;
            }
            next = stateCounter + 39;
            opCounter = next % 128;
         }
         secondary = new NativeMemory((Native.getNativeSize(long.class)) * 1);
         NativeMemory target = secondary;
         NativeMemory source = primary;
         long address;
         try {
            address = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, source);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         long shifted = address + pointerOffset;
         Object pointer;
         try {
            pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(shifted);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         try {
            NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, 0L, pointer);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         if (tertiary != null) {
            next = stateCounter + 31;
            opCounter = next % 128;
            try {
               tertiary.dispose();
            } finally {
               tertiary = null;
            }
            next = opCounter + 59;
            stateCounter = next % 128;
         }
         NativeMemory holder = secondary;
         long holderAddress;
         try {
            holderAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, holder);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         tertiary = createLongBuffer(holderAddress);
         next = stateCounter + 109;
         opCounter = next % 128;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public Pointer getPointer() {
      try {
         int next = opCounter + 11;
         stateCounter = next % 128;
         if (next % 2 == 0) {
            int quotient = 61 / 0;
         }
         if (primary == null) {
            initBuffers();
            next = stateCounter + 41;
            opCounter = next % 128;
         }
         NativeMemory source = primary;
         long offset = pointerOffset;
         Pointer pointer;
         try {
            pointer = (Pointer) NativeMemory.class.getMethod("getPointer", long.class).invoke(source, offset);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         next = opCounter + 61;
         stateCounter = next % 128;
         if (next % 2 == 0) {
            ((Object) null).hashCode();
         }
         return pointer;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   protected void releaseAuxiliary() {
      int next = opCounter + 87;
      stateCounter = next % 128;
      try {
         if (byteBuffer != null) byteBuffer.dispose();
      } finally {
         byteBuffer = null;
      }
      if (next % 2 == 0) {
         int length = ((Object[]) null).length;
      }
      next = stateCounter + 95;
      opCounter = next % 128;
      try {
         if (auxBuffer != null) auxBuffer.dispose();
      } finally {
         auxBuffer = null;
      }
      if (next % 2 != 0) {
         int quotient = 45 / 0;
      }
      next = opCounter + 9;
      stateCounter = next % 128;
      try {
         if (scratch != null) scratch.dispose();
      } finally {
         scratch = null;
      }
      next = stateCounter + 57;
      opCounter = next % 128;
      next = stateCounter + 117;
      opCounter = next % 128;
   }

   private NativeMemory createSecondaryBuffer(long value) {
      try {
         long key = 477490672;
         NativeMemory result = new NativeMemory((Native.getNativeSize(long.class)) * 1);
         long xored = value ^ key;
         try {
            NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(result, 0L, xored);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         int next = opCounter + 121;
         stateCounter = next % 128;
         if (next % 2 == 0) {
            int length = ((Object[]) null).length;
         }
         return result;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public void allocateIndexed(int count) {
      try {
         int next = opCounter + 3;
         stateCounter = next % 128;
         index = count;
         if (next % 2 == 0) {
            int length = ((Object[]) null).length;
         }
         if (byteBuffer != null) {
            next = stateCounter + 7;
            opCounter = next % 128;
            try {
               byteBuffer.dispose();
            } finally {
               byteBuffer = null;
            }
            if (next % 2 != 0) {
               int length = ((Object[]) null).length;
            }
         }
         byteBuffer = new NativeMemory(Native.getNativeSize(byte.class) * count + sizeOffset);
         if (auxBuffer != null) {
            next = stateCounter + 7;
            opCounter = next % 128;
            try {
               auxBuffer.dispose();
            } finally {
               auxBuffer = null;
            }
            if (next % 2 != 0) {
               ((Object) null).hashCode();
            }
            next = stateCounter + 81;
            opCounter = next % 128;
         }
         auxBuffer = new NativeMemory((Native.getNativeSize(long.class)) * 1);
         NativeMemory target = auxBuffer;
         NativeMemory source = byteBuffer;
         long address;
         try {
            address = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, source);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         long shifted = address + pointerAdjust;
         Object pointer;
         try {
            pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(shifted);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         try {
            NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, 0L, pointer);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         if (scratch != null) {
            next = opCounter + 97;
            stateCounter = next % 128;
            try {
               scratch.dispose();
            } finally {
               scratch = null;
            }
            next = stateCounter + 29;
            opCounter = next % 128;
         }
         NativeMemory holder = auxBuffer;
         long holderAddress;
         try {
            holderAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, holder);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         scratch = createSecondaryBuffer(holderAddress);
         next = opCounter + 95;
         stateCounter = next % 128;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public void storePointer(Pointer pointer) {
      try {
         int next = stateCounter + 87;
         opCounter = next % 128;
         allocateIndexed(Native.POINTER_SIZE);
         NativeMemory target = auxBuffer;
         try {
            NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, 0L, pointer);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         next = opCounter + 7;
         stateCounter = next % 128;
         if (next % 2 == 0) {
            int length = ((Object[]) null).length;
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   protected void releaseTemporaries() {
      int next = opCounter + 9;
      stateCounter = next % 128;
      try {
         if (intBuffer != null) intBuffer.dispose();
      } finally {
         intBuffer = null;
      }
      if (next % 2 == 0) {
         int quotient = 84 / 0;
      }
      next = opCounter + 79;
      stateCounter = next % 128;
      next = opCounter + 107;
      stateCounter = next % 128;
      try {
         if (tempBuffer != null) tempBuffer.dispose();
      } finally {
         tempBuffer = null;
      }
      next = stateCounter + 9;
      opCounter = next % 128;
      try {
         if (outBuffer != null) outBuffer.dispose();
      } finally {
         outBuffer = null;
      }
      next = stateCounter + 57;
      opCounter = next % 128;
      next = stateCounter + 11;
      opCounter = next % 128;
   }

   private NativeMemory createTertiaryBuffer(long value) {
      try {
         long key = 2031227407;
         NativeMemory result = new NativeMemory((Native.getNativeSize(long.class)) * 1);
         long xored = value ^ key;
         try {
            NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(result, 0L, xored);
         } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
               throw cause;
            }
            throw t;
         }
         int next = opCounter + 123;
         stateCounter = next % 128;
         if (next % 2 == 0) {
            int quotient = 17 / 0;
         }
         return result;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public int readInt() throws IOException {
      try {
         int next = opCounter + 55;
         stateCounter = next % 128;
         if (next % 2 == 0) {
            ((Object) null).hashCode();
         }
         if (tertiary != null && scratch != null) {
            next = stateCounter + 93;
            opCounter = next % 128;
            next = opCounter + 93;
            stateCounter = next % 128;
            if (intBuffer != null) {
               next = opCounter + 15;
               stateCounter = next % 128;
               try {
                  intBuffer.dispose();
               } finally {
                  intBuffer = null;
               }
               next = stateCounter + 41;
               opCounter = next % 128;
            }
            intBuffer = new NativeMemory(Native.getNativeSize(int.class) * 1 + intSizeAdjust);
            if (tempBuffer != null) {
               next = stateCounter + 49;
               opCounter = next % 128;
               try {
                  tempBuffer.dispose();
               } finally {
                  tempBuffer = null;
               }
               next = stateCounter + 57;
               opCounter = next % 128;
            }
            tempBuffer = new NativeMemory((Native.getNativeSize(long.class)) * 1);
            NativeMemory target = tempBuffer;
            NativeMemory source = intBuffer;
            long address;
            try {
               address = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, source);
            } catch (Throwable t) {
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            }
            long shifted = address + longOffset;
            Object pointer;
            try {
               pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(shifted);
            } catch (Throwable t) {
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            }
            try {
               NativeMemory.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, 0L, pointer);
            } catch (Throwable t) {
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            }
            if (outBuffer != null) {
               next = opCounter + 91;
               stateCounter = next % 128;
               try {
                  outBuffer.dispose();
               } finally {
                  outBuffer = null;
               }
               next = opCounter + 71;
               stateCounter = next % 128;
            }
            NativeMemory holder = tempBuffer;
            long holderAddress;
            try {
               holderAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, holder);
            } catch (Throwable t) {
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            }
            outBuffer = createTertiaryBuffer(holderAddress);
            IdpSharedLibraryOne.instance._HQ38T9VjVMign41bXsnpZntNzmPfLPnde(outBuffer, tertiary, scratch);
            NativeMemory reader = intBuffer;
            long offset = longOffset;
            int value;
            try {
               value = (Integer) NativeMemory.class.getMethod("getInt", long.class).invoke(reader, offset);
            } catch (Throwable t) {
               Throwable cause = t.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw t;
            }
            next = opCounter + 19;
            stateCounter = next % 128;
            if (next % 2 == 0) {
               int quotient = 77 / 0;
            }
            return value;
         }
         throw new IOException(decodeString('\u0000', "", "", 0, "\u0000\u0000\u0000\u0000").intern());
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public void releaseAll() {
      int next = opCounter + 111;
      stateCounter = next % 128;
      releaseBuffers();
      releaseAuxiliary();
      releaseTemporaries();
      next = stateCounter + 47;
      opCounter = next % 128;
   }

   private static String decodeString(char seed, String keyText, String data, int shift, String stateText) {
      char[] stateChars = null;
      if (stateText != null) {
         stateChars = stateText.toCharArray();
         int next = opCounter + 61;
         stateCounter = next % 128;
      }
      char[] dataChars = null;
      if (data != null) {
         int next = stateCounter + 95;
         opCounter = next % 128;
         dataChars = data.toCharArray();
         if (next % 2 != 0) {
            int length = ((Object[]) null).length;
         }
      }
      char[] keyChars = null;
      if (keyText != null) {
         keyChars = keyText.toCharArray();
         int next = opCounter + 49;
         stateCounter = next % 128;
      }
      char[] key = keyChars.clone();
      char[] state = stateChars.clone();
      key[0] ^= seed;
      state[2] += (char) shift;
      int count = dataChars.length;
      char[] result = new char[count];
      for (int position = 0; position < count; position++) {
         ArrayMixer.mix(key, state, position);
         result[position] = (char) (int) (dataChars[position] ^ key[(position + 3) % 4] ^ cipherKey ^ cipherMix ^ cipherChar);
      }
      return new String(result);
   }

   static void initStatics() {
      cipherChar = '\u0000';
      cipherKey = 0L;
      cipherMix = 1901428713;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   class NativeMemory extends Memory {
      private static int disposeSeq = 0;
      private static int disposeCounter = 1;

      public NativeMemory(long size) {
         super(size);
      }

      @Override
      public void dispose() {
         int next = disposeSeq + 89;
         disposeCounter = next % 128;
         super.dispose();
         next = disposeSeq + 55;
         disposeCounter = next % 128;
      }
   }
}
