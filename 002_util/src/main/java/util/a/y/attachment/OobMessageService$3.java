/*
 * Converts the outcome of a fetch request into an OobFetchResponse and passes it, with the stored
 * callback, to OobMessageService.deliverFetch. On success the response is built from the
 * RequestTypes.Session. If that fails with UnsupportedEncodingException, OobRootException or
 * OobException, the failure is logged against message.session and delivered in a response that
 * still carries the message. A ClientException is split by reflection into a Throwable and a
 * String, joined into an OobException and delivered without a message.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageCallback;
import util.a.y.client.ClientException;
import util.listeners.FocusListener;
import util.secrets.RequestTypes;
import util.oob.OobRootException;

import java.io.UnsupportedEncodingException;

/**
 * Listener class to handle results of fetching operation
 * 
 * @see OobFetchMessageCallback
 */
class OobMessageService$3 implements FocusListener
{

  final OobMessageService this$0;

  final OobFetchMessageCallback finalCallback;

  private static byte[] stringTable = new byte[]{};

  OobMessageService$3(OobMessageService service, OobFetchMessageCallback callback)
  {
    this$0 = service;
    finalCallback = callback;
  }

  @Override
  public void onFocusChange(RequestTypes.Session message) {
    try {
      try {
        // Building or delivering the response may throw the checked exceptions caught below; each
        // of those catches logs first and then still delivers a response to the callback.
        OobMessageService.deliverFetch(this.this$0, finalCallback, new OobFetchResponse(message));
      } catch (UnsupportedEncodingException e) {
        OobMessageService.logErrorFor(this.this$0, e, message.session);
        // Reads the exception's details through reflection
        Throwable throwable;
        try {
          // Passes the same decode arguments as onEvent, so the same two method names are looked
          // up here on UnsupportedEncodingException as there on ClientException.
          throwable = (Throwable) UnsupportedEncodingException.class
              .getMethod(decode((byte) 0, (byte) 0, (byte) 8), (Class<?>[]) null)
              .invoke(e, (Object[]) null);
        } catch (Throwable e2) {
          Throwable cause = e2.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e2;
        }
        String text;
        try {
          text = (String) UnsupportedEncodingException.class
              .getMethod(decode((byte) 1, (byte) 0, (byte) -1), (Class<?>[]) null)
              .invoke(e, (Object[]) null);
        } catch (Throwable e2) {
          Throwable cause = e2.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e2;
        }
        // This delivery runs inside a catch block, so an exception it throws is not handled by the
        // sibling catches and leaves through the outer rethrow.
        OobMessageService.deliverFetch(this.this$0, finalCallback,
            new OobFetchResponse(new OobException(throwable, text), message));
      }
      catch (OobRootException e) {
        // Logs through the instance method logError, where the branch above uses the static
        // logErrorFor with the service passed in.
        this.this$0.logError(e, message.session);
        OobMessageService.deliverFetch(this.this$0, finalCallback, new OobFetchResponse(e, message));
      }
      catch (OobException e) {
        this.this$0.logError(e, message.session);
        OobMessageService.deliverFetch(this.this$0, finalCallback, new OobFetchResponse(e, message));
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public void onEvent(ClientException failure) {
    try {
      // Reads the failure's details through reflection
      Throwable throwable;
      try {
        throwable = (Throwable) ClientException.class
            .getMethod(decode((byte) 0, (byte) 0, (byte) 8), (Class<?>[]) null)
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
            .getMethod(decode((byte) 1, (byte) 0, (byte) -1), (Class<?>[]) null)
            .invoke(failure, (Object[]) null);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      OobMessageService.deliverFetch(
          this.this$0, finalCallback,
          new OobFetchResponse(new OobException(throwable, text)));
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Decodes a string from the obfuscated string table
  private static String decode(byte lengthKey, short seed, byte offsetKey) {
    int offset = offsetKey;
    byte[] table = stringTable;
    offset += 4;
    int length = 2 * lengthKey;
    length += 8;
    int value = 103 - 2 * seed;
    int index = -1;
    byte[] result = new byte[length];
    length--;
    int previous = 0;
    int delta = 0;
    boolean emit;
    if (table == null) {
      previous = value;
      delta = length;
      emit = false;
    } else {
      emit = true;
    }
    while (true) {
      if (emit) {
        index++;
        result[index] = (byte) value;
        offset++;
        if (index == length) {
          return new String(result, 0);
        }
        previous = value;
        delta = table[offset];
        emit = false;
        continue;
      }
      value = previous + delta - 9;
      emit = true;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
