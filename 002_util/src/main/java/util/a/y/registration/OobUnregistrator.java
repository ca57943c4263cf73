/*
 * Sends an unregister request for one fixed id over the session's protocol, either blocking or
 * asynchronously. The constructor stores the session source and the id as bytes. Each unregister
 * overload leads into one synchronous or one asynchronous private path, and each path picks the
 * plain or the header-carrying protocol call depending on whether a request parameter was given.
 * Client failures become error responses by reading their cause and message through reflection.
 * Asynchronous results come back through UnregisterCallbackAdapter, which hands them to
 * deliverResponse to run the callback on the main looper.
 */
package util.a.y.registration;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationCallback;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

import java.io.UnsupportedEncodingException;

import util.device.probe.CodecUtil;
import util.sdk.oob.cipher.CharPairCipher;
import util.a.y.client.ClientException;
import util.a.y.client.Session;
import util.oob3.OobRootChecker;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;
import util.oob.OobErrorResponse;

public class OobUnregistrator implements OobUnregistrationManager
{
  /**
   * Source of the service session; getService is called again on every request rather than cached.
   */
  private final RegistrationResultSource session;
  /**
   * The id, encoded once in the constructor and passed unchanged to every protocol call.
   */
  private final byte[] idBytes;

  /**
   * Set by the static initializer; decodeMethodName reads its entries as step differences.
   */
  private static byte[] enMEthOdAliasEs;
  private static int enSEDMa;

  static  {
    equinoxDesignCacheals();
  }

  private static void equinoxDesignCacheals()
  {
    enMEthOdAliasEs = new byte[]{};
    enSEDMa = 154;
  }

  /**
   * Passed to CharPairCipher in the order one, two, three, four when decodeString deciphers each
   * char pair.
   */
  private static char KEYFOUR = (char) 0xeb38;
  private static char KEYTWO = (char) 0x9135;
  private static char KEYONE = (char) 0x9587;
  private static char KEYTHREE = (char) 0xb294;

  public OobUnregistrator(RegistrationResultSource session, String id)
  {
    // A null session, a null id or an empty id is rejected before any field is set, so a
    // constructed instance always holds both.
    if (session == null || id == null || id.equals(""))
    {
      throw new IllegalArgumentException(decodeString("").intern());
    }
    this.session = session;
    try
    {
      // If the platform lacks the named charset, the checked exception is turned into an unchecked
      // IllegalStateException.
      idBytes = id.getBytes(decodeString("").intern());
    }
    catch (UnsupportedEncodingException defaultCharset)
    {
      throw new IllegalStateException(decodeString("").intern());
    }
  }

  @Override
  public OobResponse unregister()
  {
    return unregisterInternal(null);
  }

  @Override
  public OobResponse unregister(OobRequestParameter requestParameter)
  {
    return unregisterInternal(requestParameter);
  }


  /**
   * Blocking path shared by both synchronous overloads; client and OOB failures come back as a
   * response instead of being thrown.
   */
  private OobResponse unregisterInternal(@Nullable OobRequestParameter requestParameter)
  {
    OobRootChecker.ensureNotMainThread();

    RequestTypes.Base protocolError = null;
    try
    {
      if (requestParameter == null)
      {
        protocolError = session.getService().getProtocol().unregister(idBytes);
      }
      else
      {
        // Headers are copied into a plain string map and wrapped in a ParamMap, which selects the
        // protocol variant that carries extra parameters.
        final ParamMap paramMap = new ParamMap.Builder(OobRootChecker.toPlainStringMap(requestParameter.getHeaders())).build();
        protocolError = session.getService().getProtocol().unregisterWithParameters(idBytes, paramMap);
      }
    }
    catch (ClientException e)
    {
      Throwable errorCause;
      try{
        // Method.invoke wraps anything the target throws in an InvocationTargetException; the
        // catch unwraps it through getCause so the original exception propagates, undeclared, via
        // rethrow.
        errorCause = (Throwable) ClientException.class.getMethod(decodeMethodName((byte) 1, (short) 0, 0)).invoke(e);
      } catch (Throwable throwIt){
        Throwable causedBy = throwIt.getCause();
        throw rethrow((causedBy!=null) ? causedBy : throwIt);
      }
      String errorMessage;
      try{
        errorMessage = (String) ClientException.class.getMethod(decodeMethodName((byte) 0, (short) 0, 1)).invoke(e);
      } catch (Throwable throwIt){
        Throwable causedBy = throwIt.getCause();
        throw rethrow((causedBy!=null) ? causedBy : throwIt);
      }

      return new OobErrorResponse(new OobException(errorCause, errorMessage));
    }
    catch (OobException e)
    {
      return new OobErrorResponse(e);
    }
    // Reached only when the protocol call returned normally; its result is wrapped with both extra
    // fields null.
    return new OobErrorResponse(protocolError, null, null);
  }


  /**
   * Async unregister version
   */
  @Override
  public void unregister(OobUnregistrationCallback callback)
  {
    unregisterAsync(callback, null);
  }

  /**
   * Async unregister version
   */
  @Override
  public void unregister(OobUnregistrationCallback callback, OobRequestParameter requestParameter)
  {
    unregisterAsync(callback, requestParameter);
  }

  /**
   * Errors raised while starting the request reach the callback directly on the caller's thread,
   * while results reported later pass through the adapter and are posted to the main looper.
   */
  private void unregisterAsync(@NonNull OobUnregistrationCallback callback, @Nullable OobRequestParameter requestParameter)
  {
    CodecUtil.requireAllNonNull(callback);
    final UnregisterCallbackAdapter async = new UnregisterCallbackAdapter(this, callback);


    try
    {
      final Session idSession = session.getService();
      if (requestParameter == null)
      {
        idSession.getProtocol().unregisterAsync(idBytes, async);
      }
      else {
        final ParamMap paramMap = new ParamMap.Builder(OobRootChecker.toPlainStringMap(requestParameter.getHeaders())).build();
        idSession.getProtocol().unregisterAsyncWithParameters(idBytes, async, paramMap);
      }
    }
    catch (ClientException e) {
      String errorMessage;
      try{
        errorMessage = (String) ClientException.class.getMethod(decodeMethodName((byte) 0, (short) 0, 1)).invoke(e);
      } catch (Throwable throwIt){
        Throwable causedBy = throwIt.getCause();
        throw rethrow((causedBy!=null) ? causedBy : throwIt);
      }
      // Here the client exception itself becomes the cause, unlike the synchronous path, which
      // uses the cause read from it.
      callback.onOobUnregistrationResponse(new OobErrorResponse(new OobException(e, errorMessage)));
    }
    catch (OobException e)
    {
      callback.onOobUnregistrationResponse(new OobErrorResponse(e));
    }
  }

  /**
   * Posting to the main looper makes the callback run on the main thread whatever thread reported
   * the result; a new Handler is made for each delivery.
   */
  final void deliverResponse(@NonNull final OobUnregistrationCallback callback, @NonNull final OobErrorResponse response)
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        callback.onOobUnregistrationResponse(response);
      }
    });
  }

  /**
   * Decodes an encoded string literal, two chars at a time; the first decoded char holds the length.
   */
  private static String decodeString(String encoded)
  {
    char c[] = null;
    if (encoded != null)
    {
      c = encoded.toCharArray();
    }
    char decoded[] = new char[c.length];
    char pair[] = new char[2];

    for (int offset = 0; offset < c.length; offset += 2)
    {
      pair[0] = c[offset];
      pair[1] = c[offset + 1];
      CharPairCipher.decipherChars(pair,KEYONE,KEYTWO,KEYTHREE,KEYFOUR);
      decoded[offset] = pair[0];
      decoded[offset+1] = pair[1];
    }

    // Only the outlen chars after the leading length char form the result; any later decoded chars
    // are dropped.
    int outlen = decoded[0];
    return new String(decoded, 1, outlen);
  }

  /**
   * Builds a reflective method name from the encoded name table.
   */
  private static String decodeMethodName(byte lengthSeed, short valueSeed, int indexSeed)
  {
    // First output byte is 103 - 2*valueSeed, length is 10 - 2*lengthSeed, and reads start just
    // after 12 - 9*indexSeed; for (1, 0, 0) that is 8 bytes with table reads from index 13, and
    // for (0, 0, 1) 10 bytes with reads from index 4.
    int nameValue = 103 - 2 * valueSeed;
    byte[] data = enMEthOdAliasEs;
    int length = 10 - 2 * lengthSeed;
    int index = 12 - 9 * indexSeed;
    int outputIter = 0;
    byte[] selector = new byte[length];
    int last = length - 1;

    if (data == null)
    {
      nameValue = nameValue - last - 9;
    }
    while (true)
    {
      index++;
      selector[outputIter] = (byte) nameValue;
      if (outputIter == last)
      {
        // With a high byte of 0, each byte b becomes the char b & 0xff.
        return new String(selector, 0);
      }
      outputIter++;
      // Each following byte is the previous one minus the table entry and 9.
      nameValue = nameValue - data[index] - 9;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so no ClassCastException occurs; the declared RuntimeException
    // return type lets callers write throw rethrow(...) so the compiler sees a throw.
    throw (T) thrown;
  }
}
