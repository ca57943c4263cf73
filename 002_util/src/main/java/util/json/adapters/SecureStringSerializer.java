/*
 * Writes a SecureString as a JSON string holding whatever its toString returns. serialize casts
 * the argument and passes it to serializeString, which returns null for a null input and otherwise
 * wraps the text in a JsonPrimitive. The static counters each method updates are shared by all
 * instances.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public class SecureStringSerializer implements JsonSerializer {
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   public JsonElement serializeString(SecureString str, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int step = nextState + 23;
      prevState = step % 128;
      // Breaking out of nullCase means the value is non-null and jumps to the wrapping code below.
      // Finishing the switch normally means str was null, which leads to the null return.
      nullCase: {
         switch(step % 2 != 0 ? 31 : 64) {
         case 31: {
            int isNull;
            try {
               ((SecureStringSerializer)null).baseHashCode();
               isNull = str == null ? 1 : 0;
            } catch (Throwable e) {
               throw e;
            }

            switch(isNull) {
            case 0:
               break nullCase;
            default:
               break;
            }
            break;
         }
         default:
            // The test is inverted compared with the byte-array serializer: here 1 marks a null
            // string.
            switch(str == null ? 1 : 0) {
            case 1:
               break;
            default:
               break nullCase;
            }
            break;
         }

         int slot = prevState;
         int xorPart = ~(slot & 0x57) & (slot | 0x57);
         int carry = -((slot & 0x57) << 1);
         int result = (xorPart & -carry) + (xorPart | -carry);
         nextState = result % 128;
         if(result % 2 == 0) {
            ;
         }

         return null;
      }

      // The plain characters go into the JSON output as an ordinary string. For example, a
      // SecureString whose toString gives abc is written as "abc".
      JsonPrimitive primitive = new JsonPrimitive(str.toString());
      int slot = prevState - ~-(0xb & ~-1 | ~0 & ~11) - 1;
      int result = (slot & -1) + (slot | -1);
      nextState = result % 128;
      if(result % 2 == 0) {
         ;
      }

      return primitive;
   }

   /**
    * An argument that is not a SecureString fails the cast with ClassCastException, while null
    * passes through to serializeString.
    */
   @Override
   public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int state = prevState;
      int negated = -49;
      int offset = -negated;
      int inverted = state ^ ~offset;
      int positive = -negated;
      int next = (state & offset) + (state ^ positive | state & positive);
      nextState = next % 128;
      JsonElement result;
      switch(next % 2 == 0 ? 0 : 1) {
      case 0:
         result = this.serializeString((SecureString)src, typeOfSrc, context);

         try {
            int trap = 15 / 0;
            break;
         } catch (Throwable e) {
            throw e;
         }
      default:
         result = this.serializeString((SecureString)src, typeOfSrc, context);
         break;
      }

      int slot = nextState;
      int after = ((slot ^ 0x27 | slot & 0x27) << 1) - ~-(slot & ~39 | 0x27 & ~slot) - 1;
      prevState = after % 128;
      if(after % 2 != 0) {
         ;
      }

      return result;
   }

   private int baseHashCode() {
      return super.hashCode();
   }
}
