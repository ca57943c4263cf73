package util.nativemem2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.core.jna.cipher.CharGrid;

public class NativeBuffer3 {
   private static final int baseOffset = 153;
   private TrackedMemory firstBuffer = null;
   private TrackedMemory secondBuffer = null;
   private TrackedMemory thirdBuffer = null;
   private int length = 0;
   public static String label;
   private static final int offsetBias = 68;
   private static final int capacity = 91;
   private static final int sizeMask = 127;
   private static final int otherBias = 92;
   private static final int addressBias = 100;
   private int index = 0;
   private TrackedMemory sourceBuffer = null;
   private TrackedMemory targetBuffer = null;
   private TrackedMemory resultBuffer = null;
   private TrackedMemory inputBuffer = null;
   private TrackedMemory outputBuffer = null;
   private TrackedMemory scratchBuffer = null;
   private static char[] charTable;
   private static char tableKey;

   static {
      initCharTable();
      label = new String(decodeString(34, (byte)6, "").intern());
   }

   @Override
   protected void finalize() {
      this.disposeAll();
   }

   protected void disposeBuffers() {
      try {
         if (null != this.firstBuffer) this.firstBuffer.dispose();
      } finally {
         this.firstBuffer = null;
      }

      try {
         if (null != this.secondBuffer) this.secondBuffer.dispose();
      } finally {
         this.secondBuffer = null;
      }

      try {
         if (null != this.thirdBuffer) this.thirdBuffer.dispose();
      } finally {
         this.thirdBuffer = null;
      }
   }

   protected void disposeTemporaries() {
      try {
         if (null != this.sourceBuffer) this.sourceBuffer.dispose();
      } finally {
         this.sourceBuffer = null;
      }

      try {
         if (null != this.targetBuffer) this.targetBuffer.dispose();
      } finally {
         this.targetBuffer = null;
      }

      try {
         if (null != this.resultBuffer) this.resultBuffer.dispose();
      } finally {
         this.resultBuffer = null;
      }
   }

   protected void disposeOutputs() {
      try {
         if (null != this.inputBuffer) this.inputBuffer.dispose();
      } finally {
         this.inputBuffer = null;
      }

      try {
         if (null != this.outputBuffer) this.outputBuffer.dispose();
      } finally {
         this.outputBuffer = null;
      }

      try {
         if (null != this.scratchBuffer) this.scratchBuffer.dispose();
      } finally {
         this.scratchBuffer = null;
      }
   }

   public void allocate(int size) {
      try {
         this.length = size;
         if (null != this.firstBuffer) {
            try {
               this.firstBuffer.dispose();
            } finally {
               this.firstBuffer = null;
            }
         }

         this.firstBuffer = new TrackedMemory((long)(Native.getNativeSize(Byte.TYPE) * size + baseOffset));
         if (null != this.secondBuffer) {
            try {
               this.secondBuffer.dispose();
            } finally {
               this.secondBuffer = null;
            }
         }

         this.secondBuffer = new TrackedMemory((long)(Native.getNativeSize(Long.TYPE) * 1));
         long address;
         try {
            address = (Long)Class.forName("")
               .getMethod("nativeValue", Class.forName(""))
               .invoke((Object)null, this.firstBuffer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         address += (long)addressBias;
         Object pointer;
         try {
            pointer = Class.forName("").getDeclaredConstructor(Long.TYPE).newInstance(address);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         try {
            TrackedMemory.class.getMethod("setPointer", Long.TYPE, Class.forName(""))
               .invoke(this.secondBuffer, 0L, pointer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         if (null != this.thirdBuffer) {
            try {
               this.thirdBuffer.dispose();
            } finally {
               this.thirdBuffer = null;
            }
         }

         long pointerAddress;
         try {
            pointerAddress = (Long)Class.forName("")
               .getMethod("nativeValue", Class.forName(""))
               .invoke((Object)null, this.secondBuffer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         this.thirdBuffer = this.createBufferFromBytes(pointerAddress);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public void allocateSecondary(int size) {
      try {
         this.index = size;
         if (null != this.sourceBuffer) {
            try {
               this.sourceBuffer.dispose();
            } finally {
               this.sourceBuffer = null;
            }
         }

         this.sourceBuffer = new TrackedMemory((long)(Native.getNativeSize(Byte.TYPE) * size + sizeMask));
         if (null != this.targetBuffer) {
            try {
               this.targetBuffer.dispose();
            } finally {
               this.targetBuffer = null;
            }
         }

         this.targetBuffer = new TrackedMemory((long)(Native.getNativeSize(Long.TYPE) * 1));
         long address;
         try {
            address = (Long)Class.forName("")
               .getMethod("nativeValue", Class.forName(""))
               .invoke((Object)null, this.sourceBuffer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         address += (long)otherBias;
         Object pointer;
         try {
            pointer = Class.forName("").getDeclaredConstructor(Long.TYPE).newInstance(address);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         try {
            TrackedMemory.class.getMethod("setPointer", Long.TYPE, Class.forName(""))
               .invoke(this.targetBuffer, 0L, pointer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         if (null != this.resultBuffer) {
            try {
               this.resultBuffer.dispose();
            } finally {
               this.resultBuffer = null;
            }
         }

         long pointerAddress;
         try {
            pointerAddress = (Long)Class.forName("")
               .getMethod("nativeValue", Class.forName(""))
               .invoke((Object)null, this.targetBuffer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }

         this.resultBuffer = this.createBufferFromBytesAlt(pointerAddress);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public void writePointer(Pointer pointer) {
      try {
         this.allocate(Native.POINTER_SIZE);
         TrackedMemory temp = this.secondBuffer;
         try {
            TrackedMemory.class.getMethod("setPointer", Long.TYPE, Class.forName(""))
               .invoke(temp, 0L, pointer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public void writeSecondaryPointer(Pointer pointer) {
      try {
         this.allocateSecondary(Native.POINTER_SIZE);
         TrackedMemory temp = this.targetBuffer;
         try {
            TrackedMemory.class.getMethod("setPointer", Long.TYPE, Class.forName(""))
               .invoke(temp, 0L, pointer);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private TrackedMemory createBufferFromBytes(long address) {
      int seed = 1716797476;
      TrackedMemory temp = new TrackedMemory((long)(Native.getNativeSize(Long.TYPE) * 1));
      byte[] bytes = new byte[Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE)];

      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
         bytes[i] = (byte)((int)((address & 255L << i * 8) >> i * 8));
      }

      // scramble each byte with the low byte of a seed that is remixed after every step
      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
         int factor = ~(0xff & bytes[i]);
         bytes[i] = (byte)(bytes[i] ^ (byte)(0xff & seed));
         int bits = Native.getNativeSize(Integer.TYPE) * 8;
         int shift = i % bits;
         seed = (seed << shift | seed >>> bits - 1 - shift) * factor;
      }

      long value = 0L;
      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
         value |= (long)(0xff & bytes[i]) << i * 8;
      }

      temp.setLong(0L, value);
      return temp;
   }

   private TrackedMemory createBufferFromBytesAlt(long address) {
      int seed = 1495383087;
      TrackedMemory temp = new TrackedMemory((long)(Native.getNativeSize(Long.TYPE) * 1));
      byte[] bytes = new byte[Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE)];

      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
         bytes[i] = (byte)((int)((address & 255L << i * 8) >> i * 8));
      }

      // scramble each byte with the low byte of a seed that is remixed after every step
      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
         int factor = ~(0xff & bytes[i]);
         bytes[i] = (byte)(bytes[i] ^ (byte)(0xff & seed));
         int bits = Native.getNativeSize(Integer.TYPE) * 8;
         int shift = i % bits;
         seed = (seed << shift | seed >>> bits - 1 - shift) * factor;
      }

      long value = 0L;
      for (int i = 0; i < Native.getNativeSize(Long.TYPE) / Native.getNativeSize(Byte.TYPE); i++) {
         value |= (long)(0xff & bytes[i]) << i * 8;
      }

      temp.setLong(0L, value);
      return temp;
   }

   private TrackedMemory createMaskedBuffer(long address) {
      TrackedMemory temp = new TrackedMemory((long)(Native.getNativeSize(Long.TYPE) * 1));
      long masked = address ^ 0xd384abaL;
      temp.setLong(0L, masked);
      return temp;
   }

   public boolean prepare() throws IOException {
      try {
         if (null != this.thirdBuffer && null != this.resultBuffer) {
            if (null != this.inputBuffer) {
               try {
                  this.inputBuffer.dispose();
               } finally {
                  this.inputBuffer = null;
               }
            }

            this.inputBuffer = new TrackedMemory((long)(Native.getNativeSize(Byte.TYPE) * 1 + capacity));
            if (null != this.outputBuffer) {
               try {
                  this.outputBuffer.dispose();
               } finally {
                  this.outputBuffer = null;
               }
            }

            this.outputBuffer = new TrackedMemory((long)(Native.getNativeSize(Long.TYPE) * 1));
            long address;
            try {
               address = (Long)Class.forName("")
                  .getMethod("nativeValue", Class.forName(""))
                  .invoke((Object)null, this.inputBuffer);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }

            address += (long)offsetBias;
            Object pointer;
            try {
               pointer = Class.forName("").getDeclaredConstructor(Long.TYPE).newInstance(address);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }

            try {
               TrackedMemory.class.getMethod("setPointer", Long.TYPE, Class.forName(""))
                  .invoke(this.outputBuffer, 0L, pointer);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }

            if (null != this.scratchBuffer) {
               try {
                  this.scratchBuffer.dispose();
               } finally {
                  this.scratchBuffer = null;
               }
            }

            long pointerAddress;
            try {
               pointerAddress = (Long)Class.forName("")
                  .getMethod("nativeValue", Class.forName(""))
                  .invoke((Object)null, this.outputBuffer);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }

            this.scratchBuffer = this.createMaskedBuffer(pointerAddress);
            IdpTripleLibA.LIBRARY
               ._EzJNCd7C4ztYR4RE296aM3ZnrocNYzGwa(this.scratchBuffer, this.thirdBuffer, this.resultBuffer);
            boolean result;
            if (this.inputBuffer.getByte((long)offsetBias) != 0) {
               result = true;
            } else {
               result = false;
            }

            return result;
         } else {
            throw new IOException(decodeString(50, (byte)8, "")
               .intern());
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public void disposeAll() {
      this.disposeBuffers();
      this.disposeTemporaries();
      this.disposeOutputs();
   }

   // Decodes the characters pairwise through the character grid; equal pairs are only shifted by the offset.
   private static String decodeString(int length, byte offset, String data) {
      char[] source = data != null ? data.toCharArray() : null;
      char[] table = charTable;
      char key = tableKey;
      char[] result = new char[length];
      int count = length;
      if (count % 2 != 0) {
         count--;
         result[count] = (char)(source[count] - offset);
      }

      if (count > 1) {
         for (int i = 0; i < count; i += 2) {
            char first = source[i];
            char second = source[i + 1];
            if (first == second) {
               result[i] = (char)(first - offset);
               result[i + 1] = (char)(second - offset);
            } else {
               int firstRow = CharGrid.rowOf(first, key);
               int firstColumn = CharGrid.columnOf(first, key);
               int secondRow = CharGrid.rowOf(second, key);
               int secondColumn = CharGrid.columnOf(second, key);
               if (firstColumn == secondColumn) {
                  int shiftedFirst = CharGrid.shift(firstRow, key);
                  int shiftedSecond = CharGrid.shift(secondRow, key);
                  result[i] = table[CharGrid.indexOf(shiftedFirst, firstColumn, key)];
                  result[i + 1] = table[CharGrid.indexOf(shiftedSecond, secondColumn, key)];
               } else if (firstRow == secondRow) {
                  int shiftedFirst = CharGrid.shift(firstColumn, key);
                  int shiftedSecond = CharGrid.shift(secondColumn, key);
                  result[i] = table[CharGrid.indexOf(firstRow, shiftedFirst, key)];
                  result[i + 1] = table[CharGrid.indexOf(secondRow, shiftedSecond, key)];
               } else {
                  result[i] = table[CharGrid.indexOf(firstRow, secondColumn, key)];
                  result[i + 1] = table[CharGrid.indexOf(secondRow, firstColumn, key)];
               }
            }
         }
      }

      return new String(result);
   }

   static void initCharTable() {
      charTable = new char[]{};
      tableKey = '\u0006';
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   class TrackedMemory extends Memory {
      public TrackedMemory(long size) {
         super(size);
      }

      @Override
      public void dispose() {
         super.dispose();
      }
   }
}
