/*
 * Receives the outcome of an asynchronous unregister request and passes it to the caller's
 * callback through OobUnregistrator.deliverResponse, so each callback runs on the main looper. A
 * completed request arrives through onButtonPress and is wrapped as is. A client failure arrives
 * through onEvent, whose cause and message are read reflectively with the same unwrap-and-rethrow
 * handling as the synchronous path.
 */
package util.a.y.registration;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationCallback;

import util.a.y.client.ClientException;
import util.listeners.ButtonTapListener;
import util.secrets.RequestTypes;
import util.oob.OobErrorResponse;

/**
 * Forwards the results of an asynchronous unregistration to the OOB unregistration callback.
 */
class UnregisterCallbackAdapter implements ButtonTapListener
{
  /**
   * Used only for deliverResponse, which does the switch to the main thread.
   */
  final OobUnregistrator outer;
  final OobUnregistrationCallback callback;

  UnregisterCallbackAdapter(OobUnregistrator outer, OobUnregistrationCallback callback)
  {
    this.outer = outer;
    this.callback = callback;
  }


  @Override
  public void onButtonPress(RequestTypes.Base requestType)
  {
    outer.deliverResponse(callback, new OobErrorResponse(requestType, null, null));
  }

  @Override
  public void onEvent(ClientException e)
  {
    Throwable errorCause;
    try {
      byte seed = enMEthOdAliasEs[0];
      // With table entry s, this call adds 1 to the length seed and the next call adds 1 to the
      // index seed, so the names are 8 - 2s and 10 - 2s bytes long and read from index 13 - 9s and
      // 4 - 9s.
      errorCause = (Throwable) ClientException.class.getMethod(decodeMethodName(seed, (byte) (seed + 1), enMEthOdAliasEs[0])).invoke(e);
    } catch (Throwable throwIt){
      Throwable causedBy = throwIt.getCause();
      throw rethrow((causedBy!=null) ? causedBy : throwIt);
    }
    String errorMessage;
    try {
      byte seed = enMEthOdAliasEs[0];
      errorMessage = (String) ClientException.class.getMethod(decodeMethodName(seed, seed, (byte) (seed + 1))).invoke(e);
    } catch (Throwable throwIt){
      Throwable causedBy = throwIt.getCause();
      throw rethrow((causedBy!=null) ? causedBy : throwIt);
    }
    outer.deliverResponse(callback, new OobErrorResponse(new OobException(errorCause, errorMessage)));
  }

  private static byte[] enMEthOdAliasEs;
  private static int enSEDMa;

  static  {
    equinoxDesignCacheals();
  }

  private static void equinoxDesignCacheals()
  {
    enMEthOdAliasEs = new byte[]{};
    enSEDMa = 208;
  }

  /**
   * Builds a reflective method name from the encoded name table.
   */
  private static String decodeMethodName(byte valueSeed, int lengthSeed, byte indexSeed)
  {
    int outputIter = 0;
    int index = 13 - 9 * indexSeed;
    byte[] data = enMEthOdAliasEs;
    // Unlike the decoder in OobUnregistrator, the first byte here is 103 + 2*valueSeed and each
    // step adds the table entry minus 9.
    int nameValue = 2 * valueSeed;
    nameValue += 103;
    int length = 10 - 2 * lengthSeed;
    byte[] selector = new byte[length];

    if (data == null)
    {
      index++;
      nameValue = length + nameValue - 9;
    }
    while (true)
    {
      // The count is checked after each write, so exactly length bytes are produced; index
      // advances after its read, so the first read is at 13 - 9*indexSeed itself.
      selector[outputIter++] = (byte) nameValue;
      if (outputIter == length)
      {
        return new String(selector, 0);
      }
      nameValue = nameValue + data[index] - 9;
      index++;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Same undeclared rethrow as in OobUnregistrator.
    throw (T) thrown;
  }
}
