/*
 * Writes a SecureByteArray as a JSON string holding the text that CodecUtil.toBase64 returns,
 * which is the form SecureByteArrayDeserializer reads back. serialize casts its argument and
 * delegates to serializeBytes, which returns null for a null array and otherwise wraps the encoded
 * text. Both methods update static counters shared across instances.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import util.device.probe.CodecUtil;

public class SecureByteArraySerializer implements JsonSerializer {
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   public JsonElement serializeBytes(SecureByteArray src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int state = nextState;
      int delta = -(~(7 & ~0) & (7 | 0xffffffff));
      int next = (state & delta) + (state | delta) - ~-1 - 1;
      prevState = next % 128;
      // Breaking out of the labelled block nonNullCase skips the encoding and lands on the code
      // that returns null. Leaving the switch normally with a non-null src reaches the encoding.
      nonNullCase: {
         switch(next % 2 != 0 ? 35 : 37) {
         case 35: {
            int present;
            try {
               int length = ((Object[])null).length;
               present = src == null ? 0 : 1;
            } catch (Throwable e) {
               throw e;
            }

            switch(present) {
            case 0:
               break nonNullCase;
            default:
               break;
            }
            break;
         }
         default:
            // A null src maps to 0, which breaks out to the null path; 1 goes on to the encoder.
            switch(src == null ? 0 : 1) {
            case 1:
               break;
            default:
               break nonNullCase;
            }
            break;
         }

         // The encoded text becomes a single JSON string value, which decodeBytes later reads with
         // getAsString.
         JsonPrimitive primitive = new JsonPrimitive(CodecUtil.toBase64(src));
         int slot = prevState;
         int negated = -111;
         int offset = -negated;
         int after = (slot & -negated) + (slot ^ offset | slot & offset);
         nextState = after % 128;
         switch(after % 2 == 0 ? 33 : 17) {
         case 17:
            return primitive;
         default:
            try {
               int length = ((Object[])null).length;
               return primitive;
            } catch (Throwable e) {
               throw e;
            }
         }
      }

      // This code is reached only when src is null; the method still updates both counters before
      // it returns null.
      int slot = prevState;
      int negated = -103;
      int offset = -negated;
      int positive = -negated;
      int after = ((slot ^ offset | slot & offset) << 1) - ~-(slot & ~positive | positive & ~slot) - 1;
      nextState = after % 128;
      if(after % 2 == 0) {
         ;
      }

      int current = nextState;
      int shift = -57;
      int result = ((current | -shift) << 1) - (current ^ -shift);
      prevState = result % 128;
      switch(result % 2 != 0 ? 1 : 0) {
      case 0:
         // Returning null instead of a JsonNull leaves it to Gson how the missing value is
         // written.
         return null;
      default:
         try {
            int trap = 50 / 0;
            return null;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   /**
    * Anything that is not a SecureByteArray fails the cast with ClassCastException. A null
    * argument passes the cast and reaches the null path in serializeBytes.
    */
   @Override
   public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int state = nextState;
      int inverted = state ^ ~73;
      int next = (state ^ 0x49) - ~-(-((state & 0x49) << 1)) - 1;
      prevState = next % 128;
      if(next % 2 != 0) {
         ;
      }

      JsonElement result = this.serializeBytes((SecureByteArray)src, typeOfSrc, context);
      int slot = nextState;
      int negated = -71;
      int offset = -negated;
      int doubled = (slot ^ offset | slot & offset) << 1;
      int positive = -negated;
      int xorPart = ~(slot & positive) & (slot | positive);
      int after = (doubled & -xorPart) + (doubled | -xorPart);
      prevState = after % 128;
      switch(after % 2 != 0 ? 0 : 1) {
      case 0:
         try {
            ((SecureByteArraySerializer)null).baseHashCode();
            return result;
         } catch (Throwable e) {
            throw e;
         }
      default:
         return result;
      }
   }

   private int baseHashCode() {
      return super.hashCode();
   }
}
