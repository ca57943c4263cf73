/*
 * Writes a signing response value as a JSON boolean: true for the ACCEPTED constant and false for
 * anything else. serialize casts the argument and delegates to serializeSigningResponse, and each
 * branch also updates the static counters the two methods share. The output therefore records only
 * whether the response was accepted.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public class SigningResponseSerializer implements JsonSerializer {
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   public JsonElement serializeSigningResponse(OobTransactionSigningResponse.OobTransactionSigningResponseValue src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      boolean accepted;
      // This is an identity comparison, so only the ACCEPTED constant itself gives true; null and
      // every other value give false.
      if(src == OobTransactionSigningResponse.OobTransactionSigningResponseValue.ACCEPTED) {
         accepted = true;
         int next = prevState - ~-(-109) - 1;
         nextState = next % 128;
         if(next % 2 == 0) {
            ;
         }

         int spare = 2 % 2;
      } else {
         accepted = false;
         int state = nextState;
         int inverted = state ^ ~103;
         int andPart = state & 0x67;
         int orPart = state ^ 0x67 | state & 0x67;
         int next = (andPart ^ orPart) + ((andPart & orPart) << 1);
         prevState = next % 128;
         if(next % 2 != 0) {
            ;
         }

         int spare = 2 % 2;
      }

      // Boolean.valueOf boxes the flag, so the element is written as a bare true or false rather
      // than as the constant's name.
      return new JsonPrimitive(Boolean.valueOf(accepted));
   }

   @Override
   public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
      int zero = 2 % 2;
      int state = prevState;
      int xorPart = state & ~57 | 0x39 & ~state;
      int inverted = state ^ ~57;
      int carry = (state & 0x39) << 1;
      int next = ((xorPart | carry) << 1) - (xorPart ^ carry);
      nextState = next % 128;
      if(next % 2 == 0) {
         ;
      }

      // A null src passes the cast and serializes as false.
      JsonElement result = this.serializeSigningResponse((OobTransactionSigningResponse.OobTransactionSigningResponseValue)src, typeOfSrc, context);
      int slot = nextState;
      int negated = -125;
      int offset = -negated;
      int flipped = slot ^ ~offset;
      int positive = -negated;
      int after = (slot & offset) - ~(slot ^ positive | slot & positive) - 1;
      prevState = after % 128;
      if(after % 2 != 0) {
         ;
      }

      return result;
   }
}
