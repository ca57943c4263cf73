/*
 * Holds a response to a transaction-verify request: a response value and an optional string map of
 * metadata, which Gson can serialize as accepted and meta. The constructor stores any combination
 * of arguments without checks. Message type and MIME type strings are deciphered on each call by
 * decodeString with four static key chars, and getMeta replaces a null map with an empty HashMap.
 * Each accessor updates two static counters shared by all instances, and their parity picks
 * whether a guard branch or the reflective proceedImpl call runs.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import util.core.oob.crypto.CharPairCipher;

public class TransactionVerifyResponse extends OutgoingMessage implements OobTransactionVerifyResponse
{
   /**
    * Serialized as "accepted"; it is stored as passed, null included.
    */
   @Expose
   @SerializedName(value = "accepted")
   private OobTransactionVerifyResponseValue accepted;

   /**
    * Stored without a copy and may stay null until getMeta runs.
    */
   @Expose
   @SerializedName(value = "meta")
   protected Map<String, String> meta;

   // key characters handed to the string cipher
   private static char key0;
   private static char key1;
   private static char key2;
   private static char key3;

   // parity state that selects the guard branches
   private static int branchState;
   /**
    * Every assignment takes a sum modulo 128, which keeps both in 0..127. Being static, they carry
    * branch choices from a call on any instance to the next.
    */
   private static int branchCounter;

   private static byte[] methodNameBytes;
   private static int methodNameSeed;

   static {
      // Fills the method-name table before the counters and keys are set, so it is ready before
      // proceedImpl can run.
      TransactionVerifyResponse.initMethodNameData();
      TransactionVerifyResponse.branchState = 0;
      TransactionVerifyResponse.branchCounter = 1;
      TransactionVerifyResponse.key3 = '\uf0d9';
      TransactionVerifyResponse.key1 = '\u6074';
      TransactionVerifyResponse.key0 = '\uecbf';
      TransactionVerifyResponse.key2 = '\u37ad';
   }

   public TransactionVerifyResponse(final OobTransactionVerifyResponseValue accepted, final Map<String, String> meta) {
      this.accepted = accepted;
      this.meta = meta;
   }

   @Override
   public OobTransactionVerifyResponseValue getResponse() {
      // From the starting branchState of 0, state is 73, which is odd, so the division is skipped;
      // this method leaves branchState unchanged.
      final int state = TransactionVerifyResponse.branchState + 73;
      TransactionVerifyResponse.branchCounter = state % 128;
      final OobTransactionVerifyResponseValue oobTransactionVerifyResponseValue = this.accepted;
      if (state % 2 == 0) {
         // always throws ArithmeticException
         final int quotient = 12 / 0;
      }
      return oobTransactionVerifyResponseValue;
   }

   @Override
   public String getMessageType() {
      TransactionVerifyResponse.branchState = (TransactionVerifyResponse.branchCounter + 47) % 128;
      // Deciphered and interned on each call, so equal results share one String instance.
      final String type = TransactionVerifyResponse.decodeString("").intern();
      TransactionVerifyResponse.branchState = (TransactionVerifyResponse.branchCounter + 105) % 128;
      return type;
   }

   @Override
   public Map<String, String> getMeta() {
      TransactionVerifyResponse.branchCounter = (TransactionVerifyResponse.branchState + 33) % 128;
      // A null map is replaced on the first call, so the map returned is non-null and entries
      // callers add stay with this message.
      if (this.meta == null) {
         this.meta = new HashMap<String, String>();
         TransactionVerifyResponse.branchCounter = (TransactionVerifyResponse.branchState + 27) % 128;
      }
      // With branchState 0 the sum is 49, which is odd, so the division is skipped and
      // branchCounter becomes 49.
      final int state = TransactionVerifyResponse.branchState + 49;
      TransactionVerifyResponse.branchCounter = state % 128;
      if (state % 2 == 0) {
         // always throws ArithmeticException
         final int quotient = 95 / 0;
      }
      return this.meta;
   }

   @Override
   public String getMessageMIMEType() {
      final int state = TransactionVerifyResponse.branchState + 117;
      TransactionVerifyResponse.branchCounter = state % 128;
      final String str0 = TransactionVerifyResponse.decodeString("").intern();
      if (state % 2 == 0) {
         // dereferences null and throws on this branch
         final int length = ((Object[]) null).length;
      }
      // A second parity test on the branchCounter just stored. From branchState 0, the first sum
      // is 117 and odd, branchCounter becomes 117, then 188 gives branchState 60 and an even sum,
      // so proceedImpl is skipped.
      final int next = TransactionVerifyResponse.branchCounter + 71;
      TransactionVerifyResponse.branchState = next % 128;
      if (next % 2 != 0) {
         TransactionVerifyResponse.proceedImpl().intValue();
      }
      return str0;
   }

   @Override
   public void wipe() {
      // no secret fields to clear
      TransactionVerifyResponse.branchState = (TransactionVerifyResponse.branchCounter + 103) % 128;
   }

   // Looks up a method on Object by a name rebuilt from methodNameBytes and invokes it;
   // an underlying cause is rethrown in place of the wrapping exception.
   private static Integer proceedImpl() {
      try {
         try {
            // decodeBytes gets b and n of 0 and b2 of -1. That gives a start byte of 104, an
            // 8-byte buffer and a first table read at index 4.
            final byte b = (byte) 0;
            return (Integer) Object.class.getMethod(TransactionVerifyResponse.decodeBytes(b, b, (byte) (b - 1)), (Class<?>[]) null)
               .invoke(null, (Object[]) null);
         } catch (final Throwable e) {
            // An InvocationTargetException holds the exception thrown by the invoked method as its
            // cause, and that cause is thrown in its place.
            final Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
      } catch (final Throwable e) {
         // Any Throwable, checked or not, passes out through sneakyThrow undeclared.
         throw TransactionVerifyResponse.<RuntimeException>sneakyThrow(e);
      }
   }

   // Deciphers the string pair by pair; the first decoded char holds the length.
   private static String decodeString(final String s) {
      // A null s leaves encoded null, so reading its length throws NullPointerException.
      TransactionVerifyResponse.branchState = (TransactionVerifyResponse.branchCounter + 5) % 128;
      final char[] encoded = s != null ? s.toCharArray() : null;
      final char[] decoded = new char[encoded.length];
      final char[] pair = new char[2];
      TransactionVerifyResponse.branchCounter = (TransactionVerifyResponse.branchState + 83) % 128;
      // Reads two chars per step, so the input must have even length; each pair is deciphered with
      // key0 to key3.
      for (int i = 0; i < encoded.length; i += 2) {
         pair[0] = encoded[i];
         pair[1] = encoded[i + 1];
         CharPairCipher.decrypt(pair, TransactionVerifyResponse.key0, TransactionVerifyResponse.key1,
               TransactionVerifyResponse.key2, TransactionVerifyResponse.key3);
         decoded[i] = pair[0];
         decoded[i + 1] = pair[1];
      }
      // decoded[0] is the count of chars after it: 2, 'o', 'k' and a padding char yield "ok".
      return new String(decoded, 1, decoded[0]);
   }

   // Rebuilds a method name from methodNameBytes.
   private static String decodeBytes(final byte b, final int n, byte b2) {
      // Each written byte becomes previous, the next table entry becomes delta, and the following
      // byte is previous + delta + 3. The buffer holds 4 * n + 8 bytes and the first table read is
      // at index b2 + 5.
      int position = b2;
      int value = 104 - 4 * b;
      position += 4;
      final byte[] data = TransactionVerifyResponse.methodNameBytes;
      int index = 0;
      int last = 4 * n;
      last += 8;
      final byte[] out = new byte[last];
      last--;
      int previous = 0;
      int delta = 0;
      boolean write;
      if (data == null) {
         previous = value;
         delta = last;
         write = false;
      } else {
         write = true;
      }
      while (true) {
         if (write) {
            out[index] = (byte) value;
            // The post-increment compares the old index with last, so the final byte is written
            // before returning. With last at 7, indices 0 through 7 are filled.
            if (index++ == last) {
               // A high byte of 0 maps each byte to the char with the same low 8 bits.
               return new String(out, 0);
            }
            previous = value;
            position++;
            delta = data[position];
            write = false;
            continue;
         }
         value = previous + delta + 3;
         write = true;
      }
   }

   private static void initMethodNameData() {
      TransactionVerifyResponse.methodNameBytes = new byte[]{};
      TransactionVerifyResponse.methodNameSeed = 13;
   }

   /**
    * Never returns; its RuntimeException return type lets proceedImpl write throw sneakyThrow(e).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }
}
