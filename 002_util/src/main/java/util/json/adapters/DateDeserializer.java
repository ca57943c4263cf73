/*
 * Turns a JSON number of epoch milliseconds back into a java.util.Date for Gson. The public
 * deserialize entry point delegates to readDate, which does the conversion. It reads the form
 * DateSerializer writes with Date.getTime().
 */
package util.json.adapters;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class DateDeserializer implements JsonDeserializer {
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   public Date readDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      int zero = 2 % 2;
      // The value must be a JSON primitive that can be read as a long. For example, 86400000
      // becomes midnight UTC on the second day of 1970, and a non-numeric string makes getAsLong
      // throw NumberFormatException.
      long millis = json.getAsJsonPrimitive().getAsLong();
      Date date = new Date(millis);
      int state = prevState;
      int next = ((state ^ 0x35 | state & 0x35) << 1) - (~(state & 0x35) & (state | 0x35));
      nextState = next % 128;
      switch(next % 2 == 0 ? 30 : 67) {
      case 67:
         return date;
      default:
         try {
            int trap = 6 / 0;
            return date;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   @Override
   public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      int zero = 2 % 2;
      int state = nextState;
      int next = ((state | 0x25) << 1) - (state ^ 0x25);
      prevState = next % 128;
      if(next % 2 != 0) {
         ;
      }

      Date date = this.readDate(json, typeOfT, context);
      int slot = nextState;
      int after = ((slot ^ 0x27 | slot & 0x27) << 1) - (slot ^ 0x27);
      prevState = after % 128;
      if(after % 2 != 0) {
         ;
      }

      return date;
   }
}
