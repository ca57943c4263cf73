/*
 * Holds a response to a transaction-signing request: a response value, an optional one-time
 * password and a string map of metadata, which Gson can serialize under the names accepted, otp
 * and meta. The constructor requires an OTP with acceptance and no OTP with rejection. The message
 * type and MIME type strings are kept enciphered and are recovered on each call through
 * decodeString, which uses four static key chars. Every accessor also advances two static counters
 * shared by all instances, and their parity decides whether a guard branch runs. wipe clears only
 * the OTP.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import util.core.oob.crypto.CharPairCipher;

public class TransactionSigningResponse extends OutgoingMessage implements OobTransactionSigningResponse
{
   /**
    * Serialized as "accepted" when Gson writes only exposed fields; the constructor checks this
    * value against otp.
    */
   @Expose
   @SerializedName(value = "accepted")
   private OobTransactionSigningResponseValue response;
   
   /**
    * Set only together with an accepted response; wipe calls its wipe method but leaves the field
    * set.
    */
   @Expose
   @SerializedName(value = "otp")
   private SecureString otp;

   /**
    * Stored as passed, without a copy, and may stay null until getMeta runs.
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
    * Both stay in 0..127 because every update takes a sum modulo 128. Being static, a call on one
    * instance changes the branch the next call takes on any instance.
    */
   private static int branchCounter;

   /**
    * decodeBytes reads this table to rebuild the method name used in proceedImpl; methodNameSeed -
    * 5 is the byte passed for all three decodeBytes arguments.
    */
   private static byte[] methodNameBytes;
   private static int methodNameSeed;

   /**
    * initMethodNameData runs first, so the table and seed are set before proceedImpl can run; the
    * counters start at 0 and 1.
    */
   static
   {
      TransactionSigningResponse.initMethodNameData();
      TransactionSigningResponse.branchState = 0;
      TransactionSigningResponse.branchCounter = 1;
      TransactionSigningResponse.key3 = '\ucf04';
      TransactionSigningResponse.key1 = '\uaa8b';
      TransactionSigningResponse.key0 = '\ufdb3';
      TransactionSigningResponse.key2 = '\uc416';
   }

   public TransactionSigningResponse(final OobTransactionSigningResponseValue response, final SecureString otp, 
         final Map<String, String> meta) throws OobException
   {
      this.response = response;
      this.otp = otp;
      // Rejects a mismatched pair: ACCEPTED with no OTP, or REJECTED with one. For example,
      // REJECTED with a null otp passes, while ACCEPTED with a null otp throws before meta is
      // assigned. A null response, or any other value, is not checked.
      if (((this.otp == null && this.response ==
            OobTransactionSigningResponseValue.ACCEPTED) | 
            (this.otp != null && this.response ==
            OobTransactionSigningResponseValue.REJECTED)))
      {
         throw new OobException(TransactionSigningResponse.decodeString("").intern());
      }
      this.meta = meta;
   }

   @Override
   public OobTransactionSigningResponseValue getResponse()
   {
      // Starting from branchState 0, state is 21, which is odd, so proceedImpl is skipped;
      // branchCounter becomes 21 and branchState becomes 22.
      final int state = TransactionSigningResponse.branchState + 21;
      TransactionSigningResponse.branchCounter = state % 128;
      final OobTransactionSigningResponseValue response = this.response;
      if (state % 2 == 0) { 
         // The Integer result is unboxed and dropped; an exception from the call ends getResponse
         // before it returns.
         TransactionSigningResponse.proceedImpl().intValue();
      } 
      TransactionSigningResponse.branchState = (TransactionSigningResponse.branchCounter + 1) % 128;
      return response;
   }

   @Override
   public String getMessageType()
   {
      final int state = TransactionSigningResponse.branchCounter + 53;
      TransactionSigningResponse.branchState = state % 128;
      // Deciphered and interned on every call, so repeated calls return the same String instance.
      final String type = TransactionSigningResponse.decodeString("")
         .intern();
      if (state % 2 != 0) { 
         TransactionSigningResponse.proceedImpl().intValue();
      } 
      TransactionSigningResponse.branchState = (TransactionSigningResponse.branchCounter + 35) % 128;
      return type;
   }

   @Override
   public String getMessageMIMEType()
   {
      TransactionSigningResponse.branchCounter = (TransactionSigningResponse.branchState + 85) % 128;
      final String str0 = TransactionSigningResponse.decodeString("")
         .intern();
      // This parity test uses branchState plus 51 and does not depend on the value just stored in
      // branchCounter.
      final int state = TransactionSigningResponse.branchState + 51;
      TransactionSigningResponse.branchCounter = state % 128;
      if (state % 2 == 0) {
         // dereferences null and throws on this branch
         final int length = ((Object[]) null).length;
      }
      return str0;
   }

   @Override
   public void wipe()
   {
      // Only the OTP is wiped, and only when present. response and meta are left as they are, so
      // getResponse still works afterwards.
      TransactionSigningResponse.branchState = (TransactionSigningResponse.branchCounter + 3) % 128;
      if (this.otp != null) { 
         TransactionSigningResponse.branchState = (TransactionSigningResponse.branchCounter + 37) % 128;
         this.otp.wipe();
         TransactionSigningResponse.branchCounter = (TransactionSigningResponse.branchState + 97) % 128;
      } 
      TransactionSigningResponse.branchState = (TransactionSigningResponse.branchCounter + 15) % 128;
   }

   @Override
   public Map<String, String> getMeta()
   {
      TransactionSigningResponse.branchCounter = (TransactionSigningResponse.branchState + 41) % 128;
      // A null map is replaced here, so callers get a non-null map and the entries they add stay
      // with this message.
      if (this.meta == null) { 
         this.meta = new HashMap<String, String>();
         TransactionSigningResponse.branchCounter = (TransactionSigningResponse.branchState + 123) % 128;
      } 
      final Map<String, String> meta = this.meta;
      TransactionSigningResponse.branchCounter = (TransactionSigningResponse.branchState + 73) % 128;
      return meta;
   }

   // Looks up a method on Object by a name rebuilt from methodNameBytes and invokes it;
   // an underlying cause is rethrown in place of the wrapping exception.
   private static Integer proceedImpl()
   {
      // getMethod with a null parameter list finds a public no-argument method. invoke with a null
      // receiver succeeds only for a static method, and the result must be an Integer or the cast
      // throws.
      try {
         try {
            final byte b = (byte) (TransactionSigningResponse.methodNameSeed - 5);
            return (Integer) Object.class.getMethod(TransactionSigningResponse.decodeBytes(b, b, b), (Class<?>[]) null)
               .invoke(null, (Object[]) null);
         } catch (final Throwable e) {
            // Reflection wraps an exception thrown inside the invoked method in
            // InvocationTargetException, so its cause is thrown in its place.
            final Throwable cause = e.getCause();
            if (cause != null) {
               throw cause;
            }
            throw e;
         }
      } catch (final Throwable e) {
         // The unchecked, erased cast to T lets a checked Throwable leave a method that declares
         // none.
         throw TransactionSigningResponse.<RuntimeException>sneakyThrow(e);
      }
   }

   // Deciphers the string pair by pair; the first decoded char holds the length.
   private static String decodeString(final String s) {
      // With the starting branchCounter of 1, state is 68, which is even, so the division is
      // skipped.
      final int state = TransactionSigningResponse.branchCounter + 67;
      TransactionSigningResponse.branchState = state % 128;
      char[] encoded = null;
      if (state % 2 != 0) {
         // always throws ArithmeticException
         final int quotient = 89 / 0;
      }
      // A null input leaves encoded null, so reading its length below throws NullPointerException.
      if (s != null) {
         final int next = TransactionSigningResponse.branchState + 105;
         TransactionSigningResponse.branchCounter = next % 128;
         encoded = s.toCharArray();
         if (next % 2 == 0) {
            final int length = ((Object[]) null).length;
         }
      }
      final char[] decoded = new char[encoded.length];
      final char[] pair = new char[2];
      // Steps two chars at a time, so the input length must be even or encoded[i + 1] runs past
      // the end. Each pair is deciphered with key0 to key3 in that order.
      for (int i = 0; i < encoded.length; i += 2) {
         pair[0] = encoded[i];
         pair[1] = encoded[i + 1];
         CharPairCipher.decrypt(pair, TransactionSigningResponse.key0, TransactionSigningResponse.key1,
               TransactionSigningResponse.key2, TransactionSigningResponse.key3);
         decoded[i] = pair[0];
         decoded[i + 1] = pair[1];
      }
      // The first decoded char counts the chars that follow it: a decoded array of 3, 'a', 'b',
      // 'c' yields "abc". A count beyond the array's end throws IndexOutOfBoundsException.
      final String result = new String(decoded, 1, decoded[0]);
      TransactionSigningResponse.branchCounter = (TransactionSigningResponse.branchState + 35) % 128;
      return result;
   }

   // Rebuilds a method name from methodNameBytes.
   private static String decodeBytes(final byte b, final byte b2, final int n) {
      // Each written byte becomes previous, the next table entry becomes delta, and the following
      // byte is previous - delta + 3. The buffer holds 8 - 3 * b2 bytes, the first byte is 104 - 2
      // * b, and the first table read is at index 4 - 3 * n. With b of 0 that gives 8 bytes
      // starting at 104, read from index 4.
      int index = 0;
      int value = 104 - 2 * b;
      final byte[] data = TransactionSigningResponse.methodNameBytes;
      int position = 3 - 3 * n;
      int last = 8 - 3 * b2;
      final byte[] out = new byte[last];
      last--;
      int previous = 0;
      int delta = 0;
      boolean write;
      if (data == null) {
         previous = position;
         delta = last;
         write = false;
      } else {
         write = true;
      }
      while (true) {
         if (write) {
            out[index] = (byte) value;
            position++;
            if (index == last) {
               // String(byte[], int) with a high byte of 0 maps each byte to the char with the
               // same low 8 bits.
               return new String(out, 0);
            }
            previous = value;
            delta = data[position];
            index++;
            write = false;
            continue;
         }
         value = previous + -delta + 3;
         write = true;
      }
   }

   /**
    * Runs from the static initializer; a seed of 5 makes proceedImpl pass byte 0 to decodeBytes.
    */
   private static void initMethodNameData() {
      TransactionSigningResponse.methodNameBytes = new byte[]{};
      TransactionSigningResponse.methodNameSeed = 5;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      // Never returns; the RuntimeException return type lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
