/*
 * Supplies Gson with blank SecureByteArray objects when it needs to instantiate that type.
 * createInstance delegates to newSecureByteArray, which ignores the requested Type and builds a
 * SecureBytes over a zero-length array. The static counters are updated along the way, but they
 * have no effect on the object that is built.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.lang.reflect.Type;

import util.device.probe.SecureBytes;

public class SecureByteArrayCreator implements com.google.gson.InstanceCreator {
   // counters driving the opaque branch predicates
   private static int currentSlot = 0;
   private static int prevSlot = 1;

   public SecureByteArray newSecureByteArray(Type targetType) {
      int zero = 2 % 2;
      // A new object is built on every call, so no two created objects are the same instance. The
      // zero-length array means each one starts empty.
      SecureBytes bytes = new SecureBytes(new byte[0], true);
      int next = currentSlot - ~-(0xb & ~-1 | ~0 & ~11) - 1 - 1;
      prevSlot = next % 128;
      switch(next % 2 == 0 ? 0 : 1) {
      case 1:
         return bytes;
      default:
         try {
            int trap = 44 / 0;
            return bytes;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   @Override
   public Object createInstance(Type type) {
      int zero = 2 % 2;
      int state = prevSlot;
      int negated = -121;
      int offset = -negated;
      int xorPart = ~(state & offset) & (state | offset);
      int carry = -((state & -negated) << 1);
      int next = (xorPart ^ -carry) + ((xorPart & -carry) << 1);
      currentSlot = next % 128;
      if(next % 2 != 0) {
         ;
      }

      SecureByteArray array = this.newSecureByteArray(type);
      int slot = currentSlot;
      int after = ((slot ^ 0xf | slot & 0xf) << 1) - ~-(~(slot & 0xf) & (slot | 0xf)) - 1;
      prevSlot = after % 128;
      switch(after % 2 == 0 ? 74 : 21) {
      case 74:
         try {
            ((SecureByteArrayCreator)null).baseHashCode();
            return array;
         } catch (Throwable e) {
            throw e;
         }
      default:
         return array;
      }
   }

   private int baseHashCode() {
      return super.hashCode();
   }
}
