/*
 * Gives Gson a new, empty SecureString whenever it must create one. createInstance calls
 * newSecureString, which ignores the requested Type and builds a SecureStringImpl over a
 * zero-length byte array with the flag set to false. Each call returns a distinct object, and both
 * methods update the class's static counters.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.lang.reflect.Type;

import util.device.probe.SecureStringImpl;

public class SecureStringCreator implements com.google.gson.InstanceCreator {
   // counters driving the opaque branch predicates
   private static int prevState = 0;
   private static int nextState = 1;

   public SecureString newSecureString(Type targetType) {
      int zero = 2 % 2;
      // SecureByteArrayCreator passes true here, but this constructor call passes false; what the
      // flag does is decided inside SecureStringImpl.
      SecureStringImpl secure = new SecureStringImpl(new byte[0], false);
      int state = nextState;
      int negated = -83;
      int next = ((state | -negated) << 1) - (state ^ -negated);
      prevState = next % 128;
      if(next % 2 != 0) {
         ;
      }

      return secure;
   }

   @Override
   public Object createInstance(Type type) {
      int zero = 2 % 2;
      int next = prevState - ~91 - 1;
      nextState = next % 128;
      if(next % 2 == 0) {
         ;
      }

      SecureString string = this.newSecureString(type);
      int slot = prevState;
      int inverted = slot ^ ~81;
      int after = (slot & ~81 | 0x51 & ~slot) + ((slot & 0x51) << 1);
      nextState = after % 128;
      if(after % 2 == 0) {
         ;
      }

      return string;
   }
}
