package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import util.device.probe.SecureStringImpl;

public class SecureStringDeserializer implements JsonDeserializer {
   private static char[] keyChars;
   private static long keySeed;
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   static {
      keySeed = 807861089725341408L;
      keyChars = new char[0];
   }

   public SecureString decodeSecureString(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      int zero = 2 % 2;
      String value = json.getAsJsonPrimitive().getAsString();
      SecureStringImpl secure = new SecureStringImpl(value, decodeChars(5, '\u0000', 0).intern());
      int state = nextState;
      int negated = -5;
      int offset = -negated;
      int positive = -negated;
      int inverted = state ^ ~positive;
      int next = (~(state & offset) & (state | offset)) + ((state & positive) << 1);
      prevState = next % 128;
      switch(next % 2 != 0 ? 0 : 1) {
      case 1:
         return secure;
      default:
         try {
            ((SecureStringDeserializer)null).baseHashCode();
            return secure;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   @Override
   public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      int zero = 2 % 2;
      int next = nextState + 83;
      prevState = next % 128;
      SecureString string;
      switch(next % 2 != 0 ? 1 : 0) {
      case 0:
         string = this.decodeSecureString(json, typeOfT, context);
         break;
      default:
         string = this.decodeSecureString(json, typeOfT, context);

         try {
            int length = ((Object[])null).length;
            break;
         } catch (Throwable e) {
            throw e;
         }
      }

      return string;
   }

   // decodes an obfuscated string constant
   private static String decodeChars(int length, char xor, int start) {
      int zero = 2 % 2;
      int count = length;
      char mask = xor;
      int offset = start;
      char[] chars = new char[count];
      int index = 0;
      int step = prevState + 21;
      nextState = step % 128;
      switch(step % 2 == 0 ? 65 : 48) {
      case 65: {
         int shifted = 4 << 3;
         break;
      }
      default: {
         int spare = 2 % 2;
         break;
      }
      }

      while(true) {
         switch(index < count ? 7 : 4) {
         case 4:
            return new String(chars);
         default: {
            int round = prevState + 111;
            nextState = round % 128;
            switch(round % 2 == 0 ? 86 : 12) {
            case 12:
               chars[index] = (char)(int)(keyChars[offset + index] ^ index * keySeed ^ mask);
               index++;
               continue;
            default:
               chars[index] = (char)(int)((keyChars[offset % index] + index % keySeed) % mask);
               index += 23;
               continue;
            }
         }
         }
      }
   }

   private int baseHashCode() {
      return super.hashCode();
   }
}
