/*
 * Reads a SecureByteArray from the JSON string that SecureByteArraySerializer writes. deserialize
 * hands off to decodeBytes, which passes the string to CodecUtil.decodeBase64ToSecure together
 * with a second argument built at run time by the private xorDecode helper. xorDecode and the
 * branching code read and write two static counters that every instance shares.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import util.sdk.core.crypto.CharCipher;
import util.device.probe.CodecUtil;

public class SecureByteArrayDeserializer implements JsonDeserializer {
   /**
    * The key xorDecode uses both for CharCipher.decrypt and for the per-position mixing; it is set
    * once in the static initializer.
    */
   private static long xorKey;
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   static {
      xorKey = 8344261909779406671L;
   }

   public SecureByteArray decodeBytes(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      int zero = 2 % 2;
      int state = nextState;
      int negated = -119;
      int offset = -negated;
      int next = (state & -negated) - ~(state ^ offset | state & offset) - 1;
      prevState = next % 128;
      if(next % 2 != 0) {
         ;
      }

      // The element must be a JSON primitive. getAsString also accepts numbers and booleans and
      // returns their text form.
      String encoded = json.getAsJsonPrimitive().getAsString();

      SecureByteArray array;
      try {
         array = CodecUtil.decodeBase64ToSecure(encoded, xorDecode("").intern());
      } catch (UnsupportedEncodingException e) {
         throw new JsonParseException(e);
      }

      int after = nextState + 79;
      prevState = after % 128;
      switch(after % 2 != 0 ? 1 : 0) {
      case 1:
         try {
            ((SecureByteArrayDeserializer)null).baseHashCode();
            return array;
         } catch (Throwable e) {
            throw e;
         }
      default:
         return array;
      }
   }

   @Override
   public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      int zero = 2 % 2;
      int next = prevState - ~99 - ~-1 - 1;
      nextState = next % 128;
      SecureByteArray array;
      switch(next % 2 == 0 ? 1 : 84) {
      case 84:
         array = this.decodeBytes(json, typeOfT, context);
         break;
      default:
         array = this.decodeBytes(json, typeOfT, context);

         try {
            ((SecureByteArrayDeserializer)null).baseHashCode();
            break;
         } catch (Throwable e) {
            throw e;
         }
      }

      return array;
   }

   // decodes an obfuscated string constant
   private static String xorDecode(String str) {
      Object value = str;
      int zero = 2 % 2;
      switch(value != null ? 0 : 1) {
      case 0: {
         int step = prevState + 71;
         nextState = step % 128;
         if(step % 2 == 0) {
            value = ((String)value).toCharArray();

            try {
               int length = ((Object[])null).length;
            } catch (Throwable e) {
               throw e;
            }
         } else {
            value = ((String)value).toCharArray();
         }

         int spare = 2 % 2;
         break;
      }
      default:
         break;
      }

      char[] chars = (char[])value;
      // CharCipher.decrypt with the shared key yields a buffer whose first four chars act as a
      // repeating mask; those four chars are left out of the result.
      char[] decoded = CharCipher.decrypt(xorKey, chars);
      int index = 4;
      int spare = 2 % 2;

      while(true) {
         switch(index < decoded.length ? 0 : 1) {
         case 1: {
            // Once the loop is done, the four mask chars are skipped and the remaining
            // decoded.length - 4 chars become the returned string.
            String result = new String(decoded, 4, decoded.length - 4);
            int step = nextState + 115;
            prevState = step % 128;
            if(step % 2 != 0) {
               ;
            }

            return result;
         }
         default:
            // Each char from index 4 onward is XORed with mask char index % 4 and with (index - 4)
            // times the key, and the cast keeps only the low 16 bits. For example, index 6 mixes
            // in decoded[2] and 2 * xorKey.
            decoded[index] = (char)(int)(decoded[index] ^ decoded[index % 4] ^ (index - 4) * xorKey);
            index++;
            continue;
         }
      }
   }

   private int baseHashCode() {
      return super.hashCode();
   }
}
