/*
 * Writes a java.util.Date as a JSON number of milliseconds since the epoch, the form
 * DateDeserializer reads back. serialize casts the incoming object to Date and passes it to
 * serializeDate, which returns either null or a numeric primitive. Both methods also update the
 * class's two static counters, which every instance shares.
 */
package util.json.adapters;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public class DateSerializer implements JsonSerializer {
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int state = nextState;
      int xorPart = ~(state & 0x5f) & (state | 0x5f);
      int inverted = state ^ ~95;
      int carry = (state & 0x5f) << 1;
      int next = ((xorPart | carry) << 1) - (xorPart ^ carry);
      prevState = next % 128;
      if(next % 2 != 0) {
         ;
      }

      // A null date yields a Java null rather than a JsonPrimitive, so no number is produced for
      // it.
      switch(src == null ? 95 : 32) {
      case 95: {
         int slot = nextState;
         int delta = -~-(-61);
         int sum = (slot ^ delta) + ((slot & delta) << 1);
         int decremented = (sum ^ -1) + ((sum & -1) << 1);
         prevState = decremented % 128;
         if(decremented % 2 != 0) {
            ;
         }

         int prev = prevState;
         int doubled = (prev ^ 0x69 | prev & 0x69) << 1;
         int negXor = -(prev & ~105 | 0x69 & ~prev);
         int result = (doubled ^ negXor) + ((doubled & negXor) << 1);
         nextState = result % 128;
         if(result % 2 == 0) {
            ;
         }

         return null;
      }
      default: {
         // getTime is boxed into a Long so the primitive holds an integral number. For example,
         // new Date(1500) serializes as 1500, with no time zone or text formatting involved.
         JsonPrimitive primitive = new JsonPrimitive(Long.valueOf(src.getTime()));
         int slot = nextState;
         int delta = -(-91);
         int result = slot - (delta & ~-1 | ~0 & ~delta) - 1;
         prevState = result % 128;
         if(result % 2 != 0) {
            ;
         }

         return primitive;
      }
      }
   }

   /**
    * The unchecked cast makes any argument that is not a Date fail with ClassCastException before
    * serializeDate runs. A null argument passes the cast and takes the null path.
    */
   @Override
   public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int state = prevState;
      int negated = -115;
      int offset = -negated;
      int inverted = state ^ ~offset;
      int andPart = state & offset;
      int positive = -negated;
      int orPart = state ^ positive | state & positive;
      int next = ((andPart | orPart) << 1) - (andPart ^ orPart);
      nextState = next % 128;
      JsonElement result;
      switch(next % 2 == 0 ? 0 : 1) {
      case 0:
         result = this.serializeDate((Date)src, typeOfSrc, context);

         try {
            int length = ((Object[])null).length;
            break;
         } catch (Throwable e) {
            throw e;
         }
      default:
         result = this.serializeDate((Date)src, typeOfSrc, context);
         break;
      }

      return result;
   }
}
