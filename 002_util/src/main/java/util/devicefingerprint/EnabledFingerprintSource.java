/*
 * Wraps a DeviceFingerprintSource with an enable flag that is set at construction and returned by
 * isEnabled. Each isEnabled call advances two static counters kept below 128, and the static
 * initializer fills decodeLiteral's byte table before it sets those counters.
 */
package util.devicefingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

public class EnabledFingerprintSource extends DeviceFingerprintSource {

   private static int opCounter;
   private static int opState;
   /**
    * The constructor always overwrites this default with its argument.
    */
   protected boolean enabled = true;
   private static byte[] encodedBytes;
   private static int marker;

   static {
      initStatics();
      opCounter = 0;
      opState = 1;
   }

   public EnabledFingerprintSource(boolean enabledFlag, byte[] data, Type... types) {
      super(data, types);
      this.enabled = enabledFlag;
   }

   public boolean isEnabled() {
      // Opaque counters; their parity selects the trap branch below.
      int state = opCounter + 45;
      // Taken mod 128, so both counters stay in 0..127. From opCounter 0, state is 45, which is
      // odd, so the branch below is skipped.
      opState = state % 128;

      boolean result = this.enabled;
      if (state % 2 == 0) {
         // Reflective call on an encoded method name; its error (or cause) is rethrown.
         try {
            ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                    .invoke(null, (Object[]) null)).intValue();
         } catch (Throwable ex) {
            Throwable cause = ex.getCause();
            if (cause != null) {
               throw sneakyThrow(cause);
            }
            throw sneakyThrow(ex);
         }
      }

      state = opState + 99;
      opCounter = state % 128;
      return result;
   }


   /**
    * Builds 8 - 2*index bytes. The first byte is 104 - 3*pol, and each later byte is the previous
    * byte minus the next table entry plus 3. Table reads start at position 4 - 4*baseVal.
    */
   private static String decodeLiteral(byte pol, byte baseVal, short index) {
      int length = 8 - 2 * index;
      byte[] table = encodedBytes;
      int value = 104 - 3 * pol;
      int outPos = 0;
      int tablePos = 3 - 4 * baseVal;
      byte[] out = new byte[length];
      length--;
      int previous = 0;
      int delta = 0;
      boolean emit;
      // A null table makes the loop start on the computing step, seeded with tablePos and the last
      // index.
      if (table == null) {
         previous = tablePos;
         delta = length;
         emit = false;
      } else {
         emit = true;
      }

      while (true) {
         if (emit) {
            tablePos++;
            out[outPos] = (byte) value;
            if (outPos++ == length) {
               // The second argument fills each char's high byte with 0, so each byte becomes one
               // char.
               return new String(out, 0);
            }
            previous = value;
            delta = table[tablePos];
            emit = false;
            continue;
         }
         value = previous + -delta + 3;
         emit = true;
      }
   }



   private static void initStatics() {
      marker = 130;

      encodedBytes = new byte[]{};
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so the throwable leaves unchanged; the return type only lets callers
      // put throw in front of the call.
      throw (T) thrown;
   }
}
