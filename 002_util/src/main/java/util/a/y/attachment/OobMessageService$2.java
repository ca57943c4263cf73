/*
 * Turns the outcome of an acknowledge request into an OobErrorResponse and passes it, with the
 * stored callback, to OobMessageService.deliverAcknowledge. A button press wraps the given
 * RequestTypes.Base. A ClientException is read through two reflective no-argument calls, whose
 * method names come from decode, and their Throwable and String results build an OobException. Any
 * throwable raised on the way leaves unchecked through rethrow.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobAcknowledgeCallback;
import util.listeners.ButtonListener;
import util.secrets.RequestTypes;
import util.oob.OobErrorResponse;
import util.a.y.client.ClientException;

class OobMessageService$2 implements ButtonListener {
  final OobMessageService this$0;
  
  final OobAcknowledgeCallback finalCallback;

  private static byte[] stringTable = new byte[]{};
  
  OobMessageService$2(OobMessageService service, OobAcknowledgeCallback callback) {
    this$0 = service;
    finalCallback = callback;
  }
  
  @Override
  public void onButtonPress(RequestTypes.Base base) {
    OobMessageService.deliverAcknowledge(this$0, finalCallback, new OobErrorResponse(base));
  }

  /**
   * Request failed
   */
  @Override
  public void onEvent(ClientException failure) {
    try {
      // Reads the failure's details through reflection
      Throwable throwable;
      try {
        // invoke wraps an exception thrown by the target method in an InvocationTargetException,
        // so the catch unwraps and rethrows the cause; a throwable with no cause is rethrown as it
        // is.
        throwable = (Throwable) ClientException.class
            .getMethod(decode((byte) 0, (byte) 1, (byte) 1), (Class<?>[]) null)
            .invoke(failure, (Object[]) null);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      String text;
      try {
        text = (String) ClientException.class
            .getMethod(decode((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
            .invoke(failure, (Object[]) null);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      OobMessageService.deliverAcknowledge(this$0, finalCallback,
          new OobErrorResponse(new OobException(throwable, text)));
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Decodes a string from the obfuscated string table
  private static String decode(byte seed, short lengthKey, short offsetKey) {
    // Builds length = 10 - 2 * lengthKey bytes, for example 10 for lengthKey 0 and 8 for lengthKey
    // 1. The first byte is 103 - 2 * seed. Each later byte is the previous one plus table[offset]
    // minus 9, with reading starting at 9 * offsetKey + 4 and moving one place per byte.
    int count = 0;
    int offset = 9 * offsetKey;
    offset += 4;
    int length = 10 - 2 * lengthKey;
    int value = 103 - 2 * seed;
    byte[] table = stringTable;
    byte[] result = new byte[length];
    int previous = 0;
    int delta = 0;
    boolean emit;
    if (table == null) {
      previous = offset;
      delta = value;
      emit = false;
    } else {
      emit = true;
    }
    while (true) {
      if (emit) {
        result[count++] = (byte) value;
        if (count == length) {
          // The hibyte form of the String constructor maps each byte straight to a char from 0 to
          // 255, with no charset involved.
          return new String(result, 0);
        }
        previous = value;
        delta = table[offset];
        emit = false;
        continue;
      }
      offset++;
      value = previous + delta - 9;
      emit = true;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
