/*
 * Turns the outcome of a send request into an OobMessageResponseImpl and passes it, with the
 * stored callback, to OobMessageService.deliverSend. A state change wraps the RequestTypes.Auth
 * directly. A ClientException is read through two reflective no-argument calls, named through
 * decode, whose Throwable and String build an OobException. Throwables raised along the way leave
 * unchecked through rethrow.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobSendMessageCallback;
import util.listeners.StateListener;
import util.secrets.RequestTypes;
import util.oob.OobMessageResponseImpl;
import util.a.y.client.ClientException;

/**
 * Sending result
 * 
 * @see OobSendMessageCallback
 */
class OobMessageService$4 implements StateListener
{
  final OobMessageService this$0;

  final OobSendMessageCallback finalCallback;

  private static byte[] stringTable = new byte[]{};

  OobMessageService$4(OobMessageService service, OobSendMessageCallback callback)
  {
    this$0 = service;
    finalCallback = callback;
  }

  @Override
  public void onStateChange(RequestTypes.Auth request) {
    OobMessageService.deliverSend(this.this$0, finalCallback,
        new OobMessageResponseImpl(request));
  }

  @Override
  public void onEvent(ClientException failure) {
    try {
      // Reads the failure's details through reflection
      Throwable throwable;
      try {
        throwable = (Throwable) ClientException.class
            .getMethod(decode(0, (byte) 1, (byte) 0), (Class<?>[]) null)
            .invoke(failure, (Object[]) null);
      } catch (Throwable e) {
        // Unwraps the InvocationTargetException that invoke uses for the target's exceptions, so
        // the underlying cause propagates.
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      String text;
      try {
        text = (String) ClientException.class
            .getMethod(decode(0, (byte) 0, (byte) 1), (Class<?>[]) null)
            .invoke(failure, (Object[]) null);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      OobMessageService.deliverSend(this.this$0, finalCallback,
          new OobMessageResponseImpl(new OobException(throwable, text)));
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Decodes a string from the obfuscated string table
  private static String decode(int seed, short offsetKey, short lengthKey) {
    int offset = 9 * offsetKey;
    offset += 4;
    int count = 0;
    int value = 103 - 2 * seed;
    int length = 2 * lengthKey;
    length += 8;
    byte[] table = stringTable;
    byte[] result = new byte[length];
    int previous = 0;
    int delta = 0;
    boolean emit;
    if (table == null) {
      previous = offset;
      delta = length;
      emit = false;
    } else {
      emit = true;
    }
    while (true) {
      if (emit) {
        result[count++] = (byte) value;
        if (count == length) {
          return new String(result, 0);
        }
        previous = value;
        delta = table[offset];
        emit = false;
        continue;
      }
      value = previous + delta - 9;
      offset++;
      emit = true;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
