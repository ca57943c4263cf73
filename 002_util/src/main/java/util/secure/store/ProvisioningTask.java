/*
 * Runs a two-round provisioning exchange with a server and keeps the resulting credential data for
 * the caller to read. provision checks its arguments, copies request fields and calls
 * sendActivation. Each round builds a message, has the dispatcher format it into the worker's URL,
 * then starts a fresh SessionFetcher with this object as its callback and joins it. run() branches
 * on the stage field: stage 10 checks the first response, sets up the PIN policy and
 * ActivationSession and sends the second command; stage 20 checks the final response and stores
 * the record fields returned by the getters. Failures travel as CodedException, and throwError
 * records each code in errorCode, which provision maps and returns.
 */
package util.secure.store;

import android.util.Pair;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;

import util.codec3.DebugLog;
import util.codec3.Hex;
import util.crypto.codec2.RandomSource;
import util.app.error.CodedException;
import util.device.probe.SecureStringImpl;
import util.xml.XmlDocumentParser;

import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ProvisioningTask implements Runnable
{
  private String requestId = "";


  private SecureString baseUrl;


  private SecureString credentialId;


  private SecureString otpSeed;


  private String sessionToken;


  private String pinValue;


  /**
   * Cookies taken from the first worker in runSession and handed to the new worker that
   * sendCommand creates.
   */
  private ArrayList<HttpCookie> cookies;


  private SessionFetcher worker;


  /**
   * Chooses the branch in run(): 10 after the activation request, 20 after the second command; the
   * constructor's 30 makes run() fail with code 5.
   */
  private int stage;


  private ProvisioningMessage message;


  private ActivationSession session;


  /**
   * Holds the exchanged texts in order: activation request, activation response, then the second
   * request. readFinalResponse passes them to session.signRequest in that order.
   */
  private Vector<String> responseParts;


  private String username;


  private String deviceId;


  private String accountId;


  private String serverUrl;


  private SecureString credential;


  private String activationCode;


  private String provisioningKey;

  ProvisioningService dispatcher;

  /**
   * Guards initializeOnce so that dispatcher.checkAccess runs at most once per instance.
   */
  boolean initialized = false;

  private DskppPinPolicy pinPolicy;


  /**
   * Derived by session.deriveSecret in readActivationResponse and placed into the second command.
   */
  private String resultToken;


  private boolean pinEnabled = false;


  /**
   * Last failure code, written by throwError and by run(); provision returns it after remapping.
   */
  private int errorCode = 0;


  private Mode request = null;


  private PinPolicyHandler callback = null;


  private List<Pair<String, SecureString>> extraParams = null;


  private List<SecureString> secureValues = null;

  private DskppTlsConfiguration tlsConfig;

  /**
   * Char table read by decode; each call reads its own run of entries starting at its offset.
   */
  private static char[] stringData;

  private static long stringKey;

  private static byte[] methodNameData;

  private static int methodNameSeed;

  private static byte[] reflectionData;

  private static int reflectionSeed;

  /**
   * The two byte tables are set first, then the 1980-entry char table is filled from a literal's
   * ISO-8859-1 bytes, read two bytes per char in ByteBuffer's default big-endian order. Any
   * failure is rethrown unchecked, so class initialization fails.
   */
  static
  {
    try
    {
      initReflectionData();
      initMethodNameData();
      stringKey = -5734012025710213687L;
      char[] data = new char[1980];
      ByteBuffer.wrap(""
          .getBytes("ISO-8859-1")).asCharBuffer().get(data, 0, 1980);
      stringData = data;
    }
    catch (Throwable exp)
    {
      throw rethrow(exp);
    }
  }

  public ProvisioningTask()
  {
    credentialId = null;
    otpSeed = null;
    baseUrl = null;
    requestId = null;
    pinValue = "";
    sessionToken = "";
    // Stage 30 matches neither branch of run(), so a callback before provision ends with code 5.
    stage = 30;
    cookies = null;
    message = null;
    worker = null;
    responseParts = null;
    // Each instance gets its own dispatcher, which formats requests, parses responses and checks
    // access.
    dispatcher = new CryptoProvider();
    username = null;
    deviceId = null;
    accountId = null;
    serverUrl = null;
    provisioningKey = null;
    credential = null;
    activationCode = null;
    pinEnabled = false;
    request = null;
    callback = null;
  }

  public String getDefaultLabel()
  {
    // Reads the first seven table entries.
    return decode(7, '\0', 0).intern();
  }

  /**
   * Returns false, after logging, when the request is null or its isValid check fails.
   */
  private boolean validateRequest(Mode request)
  {
    if (request == null)
    {
      DebugLog.logWithTag(true, getClass(), decode(40, '\0', 7).intern());

      return false;
    }
    else
    {
      if (request.isValid())
      {
        return true;
      }
      else
      {
        DebugLog.logWithTag(true, getClass(), decode(44, '\uc09a', 47).intern());

        return false;
      }
    }
  }

  /**
   * Returns 3 for a null request or callback and 2 for a request that fails validation, before any
   * field is changed. Otherwise the result is the errorCode left by the exchange, with 0 meaning
   * success.
   */
  public int provision(Mode request, List<Pair<String, SecureString>> extraParams, List<SecureString> secureValues, PinPolicyHandler callback, DskppTlsConfiguration tlsConfig)
  {
    if (request == null)
    {
      return 3;
    }

    if (callback == null)
    {
      return 3;
    }

    if (!validateRequest(request))
    {
      return 2;
    }

    this.request = request;

    this.callback = callback;
    this.extraParams = extraParams;
    this.secureValues = secureValues;
    this.tlsConfig = tlsConfig;

    credentialId = request.getSecure(Mode.RequestField.CREDENTIAL_ID);

    otpSeed = request.getSecure(Mode.RequestField.OTP_SEED);

    baseUrl = request.getSecure(Mode.RequestField.BASE_URL);

    requestId = request.getValue(Mode.RequestField.REQUEST_ID);

    try
    {
      sendActivation();
    }
    catch (CodedException exp)
    {
      // The exception is only logged here; the returned code comes from errorCode, which
      // throwError set before throwing.
      String header = decode(25, '\0', 91).intern();
      String reason;
      try
      {
        byte seed = reflectionData[4];
        // Looks up a no-argument method on CodedException by a built name and uses its String
        // result as the log reason.
        reason = (String) CodedException.class.getMethod(decodeReflectionName(seed, seed, seed), (Class<?>[]) null)
            .invoke(exp, (Object[]) null);
      }
      catch (Throwable invokeError)
      {
        // Method.invoke wraps failures in InvocationTargetException; the cause is rethrown so the
        // original exception surfaces. A lookup failure has no cause and is rethrown as is.
        Throwable cause = invokeError.getCause();
        if (cause != null)
        {
          throw rethrow(cause);
        }
        throw rethrow(invokeError);
      }
      DebugLog.logWithTag(true, getClass(), header + reason);
    }

    // Codes other than these are reported as a generic failure
    if ((errorCode != 0)
        && (errorCode != 5)
        && (errorCode != 6)
        && (errorCode != 7)
        && (errorCode != 8)
        && (errorCode != 9)
        && (errorCode != 10)
        && (errorCode != 11)
        && (errorCode != 12)
        && (errorCode != 14)
        && (errorCode != 15))
    {
      // For example, verifyState records 4 when the worker reports 3; 4 is not in the list, so
      // provision returns 5.
      errorCode = 5;
    }

    if (errorCode != 0)
    {
      DebugLog.logWithTag(true, getClass(), decode(25, '\0', 91).intern() + Integer.toString(errorCode));
    }

    return errorCode;
  }


  /**
   * Starts the first round and blocks until its worker finishes. runWorker must run before start
   * because it sets the worker's URL.
   */
  private void sendActivation() throws CodedException
  {
    // A new Vector per run, so texts from an earlier provision call are not signed again.
    responseParts = new Vector<String>();

    createThread(false);

    RequestSettings inParams = new RequestSettings();

    inParams.setPrimarySecret(request.getSecure(Mode.RequestField.CREDENTIAL_ID));
    inParams.setPrefix(request.getValue(Mode.RequestField.DEVICE_ID));
    inParams.setSuffix(request.getValue(Mode.RequestField.USERNAME));
    inParams.setSecretText(request.getValue(Mode.RequestField.PASSWORD));
    inParams.setAlias(request.getValue(Mode.RequestField.SERVER_URL));
    inParams.setHint(request.getValue(Mode.RequestField.ACTIVATION_CODE));
    inParams.setComment(request.getValue(Mode.RequestField.DEVICE_NAME));
    inParams.setEntries(extraParams);
    inParams.setTag(request.getValue(Mode.RequestField.ACCOUNT_ID));
    inParams.setSecret(new SecureStringImpl(request.getValue(Mode.RequestField.TOKEN)));
    inParams.setLabel(request.getValue(Mode.RequestField.LABEL));

    runWorker(worker, inParams, secureValues);

    // Set before start so that the callback takes the stage-10 branch of run().
    stage = 10;

    worker.setCallback(this);
    worker.start();

    try
    {
      DebugLog.logWithTag(false, getClass(), decode(27, '\uacbc', 116).intern());
      worker.join();
    }
    catch (Exception exp)
    {
      // Keeps an already recorded code and falls back to 5 otherwise.
      throwError(errorCode != 0 ? errorCode : 5, decode(24, '\0', 143).intern(), decode(28, '\0', 167).intern());
    }
    finally
    {
      // Runs whether or not join failed, so the settings' secrets are reset on every path.
      inParams.reset();
    }

  }


  /**
   * Sends the second command on a new worker that reuses the first worker's cookies, then blocks
   * until it finishes.
   */
  private void sendCommand(String pin, List<Pair<String, SecureString>> extraParams) throws CodedException
  {
    createThread(false);
    worker.setCookies(cookies);

    // The session comes from readActivationResponse; if it is not ready, the round fails with code
    // 5 before anything is sent.
    if (!session.isReady())
    {
      throwError(5, decode(24, '\u7d3d', 195).intern(),
          decode(30, '\uc3d5', 219).intern());
    }

    EntryCommand command = null;

    command = new EntryCommand();

    command.setUsername(username);
    command.setPrimarySecret(new SecureStringImpl(session.getChallenge()));
    command.setBackupSecret(credentialId);
    command.setTempSecret(session.getSecretA());
    command.setSessionSecret(session.getSecretB());
    command.setTempSecret(new SecureStringImpl(resultToken));
    command.storeSecret(pin);
    command.setCredentials(extraParams);

    if (pinEnabled)
    {
      command.clearSecret(requestId);
    }

    // Passes null secrets; initializeOnce already ran during the first round, so they are not
    // used.
    runWorker(worker, command, null);

    // Set before start so that the callback takes the stage-20 branch of run().
    stage = 20;
    worker.setCallback(this);
    worker.start();

    try
    {
      worker.join();
    }

    catch (Exception exp)
    {
      throwError(5, decode(24, '\u7d3d', 195).intern(), decode(28, '\0', 167).intern());
    }
    finally
    {
      command.reset();
    }

  }


  /**
   * For a server PIN the callback supplies pinValue. For other policy types it is only told the
   * policy and pinValue is left unchanged.
   */
  private void handlePinStage()
  {
    if (callback == null)
    {
      return;
    }

    if (pinPolicy.getPinType() == DskppPinPolicy.PinType.SERVER_PIN)
    {
      pinValue = callback.getPolicyMessage(pinPolicy);
      return;
    }

    callback.applyPolicy(pinPolicy);
  }

  /**
   * Handles the activation response. The order matters: readActivationResponse builds pinPolicy
   * and session, which handlePinStage, validatePinPolicy and sendCommand then use.
   */
  private void runSession() throws CodedException, URISyntaxException
  {
    processResponse(10, decode(24, '\0', 249).intern());

    PinStore store = (PinStore) message;

    SecureString secretB = null;

    if (store != null)
    {
      secretB = store.getPinBackup();
    }

    ArrayList<Pair<String, SecureString>> credentials = new ArrayList<Pair<String, SecureString>>();

    if (callback != null)
    {
      // A nonzero result from the callback ends the run with code 14. The same credentials list is
      // later passed to sendCommand.
      if (callback.validatePin(secretB, credentials) != 0)
      {
        throwError(14, decode(26, '\0', 273).intern(), decode(37, '\uead9', 299).intern());
      }
    }

    readActivationResponse(10);

    try
    {
      handlePinStage();
    }
    catch (IdpRuntimeException exp)
    {
      // Runtime failures from the policy callback become code 15.
      throw new CodedException(15);
    }

    String pinPutValue = "";

    validatePinPolicy();

    // Captured before sendCommand replaces the worker, since createThread builds a new
    // SessionFetcher.
    this.cookies = worker.getCookies();

    // With no PIN, an empty string is sent; otherwise processPinStage checks the length bounds
    // first (code 12).
    if (hasPin() == false)
    {
      sendCommand(pinPutValue, credentials);
    }
    else
    {
      processPinStage();
      sendCommand(pinValue, credentials);
    }

    store.reset();
  }

  /**
   * Handles the final response and reports the stored session token to the callback.
   */
  private void completeProvisioning() throws CodedException
  {
    DebugLog.logWithTag(false, getClass(), decode(29, '\0', 336).intern());

    processResponse(20, decode(27, '\0', 365).intern());

    readFinalResponse(20);

    if (callback != null)
    {
      callback.setPolicyName(getSessionToken());
    }
  }

  /**
   * Uses only entry 0 and its record 0. When that entry has no records, nothing is stored and the
   * getters keep their previous values.
   */
  private void readFinalResponse(int expectedStage) throws CodedException
  {
    try
    {
      CredentialStore2 store = (CredentialStore2) message;
      // The username must equal the one read from the activation response.
      if (store.getUsername().equals(username) == false)
      {
        throwError(5, decode(23, '\0', 392).intern(), decode(24, '\u883e', 415).intern());
      }

      Entry entry = store.getEntry(0);

      if (entry.getCount() > 0)
      {
        CredentialStore3 record = entry.getRecord(0);

        deviceId = record.getDeviceId();
        accountId = record.getAccountId();
        credential = record.getCredential();
        activationCode = record.getActivationCode();
        serverUrl = record.getServerUrl();
        provisioningKey = record.getProvisioningKey();
        SecureString mac = store.getSecret();
        SecureString wrapper = store.getPassword();
        // Copies the collected texts to an array in order so signRequest sees request, response
        // and request as they were exchanged.
        String[] responseElements = new String[responseParts.size()];
        responseParts.copyInto(responseElements);
        session.signRequest(responseElements, mac, wrapper);
        sessionToken = record.getSessionToken();
      }
    }
    catch (Exception exp)
    {
      String header = decode(23, '\0', 392).intern();
      String reason;
      try
      {
        byte seed = 0;
        reason = (String) Exception.class.getMethod(decodeMethodName(seed, seed, (byte) (seed - 1)), (Class<?>[]) null)
            .invoke(exp, (Object[]) null);
      }
      catch (Throwable invokeError)
      {
        Throwable cause = invokeError.getCause();
        if (cause != null)
        {
          throw rethrow(cause);
        }
        throw rethrow(invokeError);
      }
      throwError(5, header, reason);
    }
  }

  /**
   * Runs four checks in a fixed order: worker status, parsing into message, the PIN string match,
   * then the completion check. Each check can throw before the next one runs.
   */
  private void processResponse(int expectedStage, String expectedPin) throws CodedException
  {
    String statusLine = worker.getStatusLine();
    DebugLog.logWithTag(false, getClass(), decode(17, '\u59b2', 1090).intern() + statusLine);

    verifyState();
    createMessage();
    checkPinEntry(expectedPin);
    validateInputs();
  }

  /**
   * Records the response body, reads the server fields and PIN limits, builds pinPolicy, checks
   * the fields, then creates the session and derives resultToken.
   */
  private void readActivationResponse(int expectedStage) throws CodedException
  {
    String header = decode(23, '\0', 1107).intern();

    String responseBody = worker.getResponseBody();
    responseParts.addElement(responseBody);

    PinStore store = (PinStore) message;
    SecureString serverNonce = store.getServerNonce();
    SecureString serverId = store.getServerId();
    SecureString serverKey = store.getServerKey();
    SecureString serverMac = store.getServerMac();
    SecureString keyPackage = store.getKeyPackage();
    SecureString wrappingKey = store.getWrappingKey();
    username = store.getUsername();
    boolean serverPin = store.isServerPin();
    DskppPinPolicy.PinComplexity complexity = store.getPinComplexity();
    int minLength = store.getMinPinLength();
    int maxLength = store.getMaxPinLength();

    // The policy type is picked in this order: a server PIN flag wins; otherwise min and max both
    // 0 give NO_PIN; for example, min 4 and max 8 give USER_PIN.
    if (serverPin)
    {
      pinPolicy = new DskppPinPolicy(DskppPinPolicy.PinType.SERVER_PIN, complexity, minLength, maxLength);
    }
    else if ((minLength == 0)
        && (maxLength == 0))
    {
      pinPolicy = new DskppPinPolicy(DskppPinPolicy.PinType.NO_PIN, complexity, minLength, maxLength);
    }
    else
    {
      pinPolicy = new DskppPinPolicy(DskppPinPolicy.PinType.USER_PIN, complexity, minLength, maxLength);
    }

    pinEnabled = store.isPinEnabled();

    // Every empty field ends the run with code 5. These checks come after pinPolicy is built, so a
    // failed check still leaves the new policy in place.
    if (Hex.isEmpty(serverNonce))
    {
      throwError(5, header, decode(40, '\0', 1130).intern());
    }
    if (Hex.isEmpty(serverKey))
    {
      throwError(5, header, decode(37, '\0', 1170).intern());
    }
    if (Hex.isEmpty(serverId))
    {
      throwError(5, header, decode(36, '\0', 1207).intern());
    }
    if (Hex.isEmpty(serverMac))
    {
      throwError(5, header, decode(39, '\0', 1243).intern());
    }
    if (Hex.isEmpty(keyPackage))
    {
      throwError(5, header, decode(35, '\0', 1282).intern());
    }
    if (Hex.isEmpty(wrappingKey))
    {
      throwError(5, header, decode(33, '\0', 1317).intern());
    }
    if (Hex.isEmpty(username))
    {
      throwError(5, header, decode(33, '\u4256', 1350).intern());
    }
    if (minLength > maxLength)
    {
      throwError(5, header, decode(25, '\u417a', 1383).intern());
    }
    // With a server PIN, a minimum length of -1 is rejected with code 5.
    if (store.isServerPin())
    {
      if (minLength == -1)
      {
        throwError(5, header, decode(15, '\ua805', 1408).intern());
      }
    }

    session = new ActivationSession(keyPackage, serverNonce, serverKey, wrappingKey, dispatcher);

    try
    {
      // A fresh random nonce is made from the session's key material before the secret is derived.
      byte[] nonce = new RandomSource().generate(session.getKeyMaterial());
      session.setNonce(nonce);
      resultToken = session.deriveSecret(credentialId, otpSeed, baseUrl);
    }
    catch (Exception exp)
    {
      StringBuilder builder = new StringBuilder().append(decode(1, '\0', 537).intern());
      String reason;
      try
      {
        byte seed = 0;
        reason = (String) Exception.class.getMethod(decodeMethodName(seed, seed, (byte) (seed - 1)), (Class<?>[]) null)
            .invoke(exp, (Object[]) null);
      }
      catch (Throwable invokeError)
      {
        Throwable cause = invokeError.getCause();
        if (cause != null)
        {
          throw rethrow(cause);
        }
        throw rethrow(invokeError);
      }
      throwError(5, header, builder.append(reason).toString());
    }
  }

  /**
   * The value the parsed message returns from getPin must be non-null and equal to the given
   * string; otherwise the run fails with code 5.
   */
  private void checkPinEntry(String rawPin) throws CodedException
  {
    DebugLog.logWithTag(false, getClass(), decode(18, '\0', 1001).intern());

    if (message == null)
    {
      throwError(5, decode(18, '\0', 1001).intern(), decode(26, '\ucd10', 1019).intern());
    }

    String expectedPin = message.getPin();

    if (expectedPin == null)
    {
      throwError(5, decode(18, '\0', 1001).intern(), decode(12, '\u65df', 1045).intern());
    }

    if (expectedPin.compareTo(rawPin) != 0)
    {
      throwError(5, decode(18, '\0', 1001).intern(), decode(33, '\u2956', 1057).intern());
    }

  }


  /**
   * Stores the code in the field before throwing, so provision can read it even after the
   * exception is caught and logged. The message joins the class's simple name, a separator, the
   * header, a second separator and the info.
   */
  void throwError(int errorCode, String errorHeader, String info) throws CodedException
  {
    this.errorCode = errorCode;
    throw new CodedException(this.errorCode, getClass().getSimpleName() + decode(1, '\0', 1977).intern() + errorHeader
        + decode(2, '\0', 1978).intern() + info);
  }

  /**
   * Callback entry point for the workers. Any CodedException is turned into errorCode here, and
   * URISyntaxException becomes 5.
   */
  @Override
  public void run()
  {
    try
    {
      // Cleared on each callback, so the code of an earlier callback is kept only if this one does
      // not fail.
      errorCode = 0;

      if (stage == 10)
      {
        DebugLog.logWithTag(false, getClass(), decode(40, '\0', 439).intern());

        runSession();
      }
      else if (stage == 20)
      {
        DebugLog.logWithTag(false, getClass(), decode(43, '\0', 479).intern());

        completeProvisioning();

      }
      else
      {
        throw new CodedException(5, decode(15, '\0', 522).intern());
      }

    }
    catch (CodedException exp)
    {
      DebugLog.logWithTag(true, getClass(), decode(1, '\0', 537).intern() + exp.getMessage());
      errorCode = exp.getCode();
    }
    catch (URISyntaxException exp)
    {
      errorCode = 5;
    }

    // The parsed message is reset on every path, including failures.
    if (null != message)
    {
      message.reset();
    }
  }

  public String getSessionToken()
  {
    return sessionToken;
  }

  /**
   * Builds a new SessionFetcher for each round, using the shared TLS configuration and baseUrl
   * plus fixed table-read values.
   */
  private void createThread(boolean enablePush)
  {
    DebugLog.logWithTag(false, getClass(), decode(21, '\ub61e', 538).intern() + baseUrl);

    worker = new SessionFetcher(enablePush, tlsConfig);
    worker.setBaseUrl(baseUrl);

    worker.setSessionId(decode(21, '\0', 559).intern());
    worker.setAuthToken(decode(21, '\0', 559).intern());
    worker.setDomain(decode(18, '\uab84', 580).intern());
    worker.setUserName(decode(8, '\ufa78', 598).intern());
  }

  /**
   * Only the first call's secret inputs reach checkAccess; later calls do nothing.
   */
  private void initializeOnce(List<SecureString> lstSecretInputs) throws CodedException
  {
    if (initialized == false)
    {
      dispatcher.checkAccess(new XmlDocumentParser(), lstSecretInputs);
      initialized = true;
    }
  }

  /**
   * Formats msg through the dispatcher, sets the result as the worker's URL and records it in
   * responseParts. Any failure becomes code 5 with the exception's reflected message.
   */
  private void runWorker(SessionFetcher worker, ProvisioningMessage msg, List<SecureString> lstSecretInputs) throws CodedException
  {
    DebugLog.logWithTag(false, getClass(), decode(20, '\0', 606).intern());

    try
    {
      initializeOnce(lstSecretInputs);
      String reqStr = dispatcher.formatRequest(decode(3, '\u1c40', 626).intern(), msg);

      DebugLog.logWithTag(false, getClass(), decode(31, '\u1798', 629).intern() + reqStr);

      worker.setUrl(reqStr);
      responseParts.addElement(reqStr);
    }
    catch (Exception exp)
    {
      String header = decode(20, '\0', 606).intern();
      String reason;
      try
      {
        byte seed = 0;
        reason = (String) Exception.class.getMethod(decodeMethodName(seed, seed, (byte) (seed - 1)), (Class<?>[]) null)
            .invoke(exp, (Object[]) null);
      }
      catch (Throwable invokeError)
      {
        Throwable cause = invokeError.getCause();
        if (cause != null)
        {
          throw rethrow(cause);
        }
        throw rethrow(invokeError);
      }
      throwError(5, header, reason);
    }
  }

  /**
   * The previous message is cleared before the body check, so a failed check leaves message null
   * rather than stale.
   */
  private void createMessage() throws CodedException
  {
    String responseBody = worker.getResponseBody();

    DebugLog.logWithTag(false, getClass(), decode(35, '\u223e', 660).intern() + responseBody);
    message = null;

    Hex.checkNotEmpty(responseBody);

    message = dispatcher.parseResponse(decode(3, '\u1c40', 626).intern(), worker.getHeaders(), responseBody);
  }

  /**
   * Maps the worker's code: 3 becomes 4, 2 becomes 8, any other nonzero code becomes 5, and 0
   * passes.
   */
  private void verifyState() throws CodedException
  {
    DebugLog.logWithTag(false, getClass(), decode(15, '\u53fe', 695).intern());
    int code = worker.getErrorCode();

    if (code == 3)
    {
      throwError(4, decode(15, '\u53fe', 695).intern(), decode(36, '\u5f6e', 710).intern());
    }
    if (code == 2)
    {
      throwError(8, decode(15, '\u53fe', 695).intern(), decode(32, '\uc353', 746).intern());
    }
    if (code != 0)
    {
      throwError(5, decode(15, '\u53fe', 695).intern(), decode(31, '\u2f39', 778).intern());
    }

  }

  /**
   * A complete message passes. Otherwise the account type picks the code: the first string gives
   * 9, the second gives 10, the third gives 11, and any other value gives 5.
   */
  private void validateInputs() throws CodedException
  {
    String header = decode(17, '\0', 809).intern();
    DebugLog.logWithTag(false, getClass(), header);
    if (message.isComplete())
    {
      DebugLog.logWithTag(false, getClass(), decode(26, '\u322e', 826).intern());
      return;
    }

    String accountType = ((StatusMessage) message).getAccountType();
    if (accountType.equals(decode(20, '\u887f', 852).intern()))
    {
      throwError(9, header, decode(31, '\ucd94', 872).intern());
    }
    else if (accountType.equals(decode(25, '\u9bae', 903).intern()))
    {
      throwError(10, header, decode(36, '\0', 928).intern());
    }
    else if (!accountType.equals(decode(5, '\ue168', 964).intern()))
    {
      throwError(5, header, decode(16, '\0', 985).intern());
    }
    else
    {
      throwError(11, header, decode(16, '\uaf87', 969).intern());
    }
  }

  /**
   * With a nonzero minimum, the trimmed PIN must lie within min and max. For example, with min 4
   * and max 6, "12" gives code 5, while null or "" gives code 6. With a minimum of 0, any
   * non-empty PIN gives code 7.
   */
  void validatePinPolicy() throws CodedException
  {
    DebugLog.logWithTag(false, getClass(), decode(47, '\u3601', 1423).intern());

    String pin = pinValue;

    if (pinPolicy.getMinimumLength() != 0)
    {
      DebugLog.logWithTag(false, getClass(), decode(61, '\u4f98', 1470).intern());
      boolean withinPolicy = (pin != null)
          && (pin.trim().length() >= pinPolicy.getMinimumLength())
          && (pin.trim().length() <= pinPolicy.getMaximumLength());
      if (!withinPolicy)
      {
        // A non-empty PIN of the wrong length throws here, so the code 6 path below is reached
        // only for a null or empty PIN.
        if ((pin != null)
            && (pin.length() != 0))
        {
          DebugLog.logWithTag(true, getClass(), decode(68, '\0', 1641).intern());
          throwError(5, decode(47, '\u3601', 1423).intern(), decode(39, '\uea40', 1602).intern());
        }
        DebugLog.logWithTag(true, getClass(), decode(71, '\0', 1531).intern());
        throwError(6, decode(47, '\u3601', 1423).intern(), decode(39, '\uea40', 1602).intern());
      }
    }
    else
    {
      DebugLog.logWithTag(false, getClass(), decode(71, '\0', 1709).intern());
      if (pin != null)
      {
        if (pin.length() > 0)
        {
          DebugLog.logWithTag(true, getClass(), decode(110, '\u2161', 1780).intern());
          throwError(7, decode(47, '\u3601', 1423).intern(), decode(55, '\u8935', 1890).intern());
        }
      }
    }

  }

  /**
   * True only for a non-null, non-empty pinValue; the constructor's "" makes it false by default.
   */
  private boolean hasPin()
  {
    return (pinValue != null)
        && (pinValue.length() > 0);
  }

  /**
   * Code 12 for a null PIN or a trimmed length outside the policy bounds; for example, min 4, max
   * 8 and "  12  " trims to length 2 and fails.
   */
  private void processPinStage() throws CodedException
  {
    DebugLog.logWithTag(false, getClass(), decode(14, '\ucabe', 1945).intern());

    String value = pinValue;
    if ((value == null)
        || (value.trim().length() < pinPolicy.getMinimumLength())
        || (value.trim().length() > pinPolicy.getMaximumLength()))
    {
      throwError(12, decode(14, '\ucabe', 1945).intern(), decode(18, '\0', 1959)
          .intern());
    }
  }

  public byte[] getKeyBytes()
  {
    // Valid only after readActivationResponse created the session; before that, session is null
    // and the call throws NullPointerException.
    return session.getKeyBytes();
  }

  public SecureString getCredential()
  {
    // Set by readFinalResponse; null until a final record has been read.
    return credential;
  }

  public String getAccountId()
  {
    return accountId;
  }

  public String getDeviceId()
  {
    return deviceId;
  }

  public String getActivationCode()
  {
    return activationCode;
  }

  public String getServerUrl()
  {
    return serverUrl;
  }

  public String getProvisioningKey()
  {
    return provisioningKey;
  }

  // Decodes a string from the packed character table
  private static String decode(int length, char key, int offset)
  {
    char[] result = new char[length];
    for (int index = 0; index < length; index++)
    {
      // Each char is table entry offset+index XORed with index*stringKey and with key, cut to 16
      // bits. For example, decode(2, '\0', 1978) reads the last two of the 1980 entries.
      result[index] = (char) (int) (stringData[offset + index] ^ index * stringKey ^ key);
    }
    return new String(result);
  }

  // Decodes a method name used for reflective calls on exceptions
  private static String decodeMethodName(short length, byte seed, short index)
  {
    // Output length is 2*length+8. With the call (0, 0, -1) used here, that gives 8 bytes, and the
    // table is read at positions 4 through 10.
    int position = index;
    int size = 2 * length;
    size += 8;
    position += 4;
    // The first output byte is this start value. Each following byte is the previous byte minus
    // the next table entry plus 2.
    int value = 116 - 3 * seed;
    byte[] data = methodNameData;
    int out = -1;
    byte[] result = new byte[size];
    size--;
    int previous = 0;
    int delta = 0;
    int emit;
    if (data == null)
    {
      previous = value;
      delta = position;
      emit = 0;
    }
    else
    {
      emit = 1;
    }
    while (true)
    {
      if (emit != 0)
      {
        position++;
        out++;
        result[out] = (byte) value;
        if (out == size)
        {
          // The String constructor that takes a high byte of 0 turns each byte into a char whose
          // upper eight bits are 0.
          return new String(result, 0);
        }
        previous = value;
        delta = data[position];
        emit = 0;
        continue;
      }
      value = previous + -delta + 2;
      emit = 1;
    }
  }

  private static void initMethodNameData()
  {
    methodNameData = new byte[]{};
    methodNameSeed = 136;
  }

  // Decodes a method name used for reflective calls on coded exceptions
  private static String decodeReflectionName(byte seed, byte offsetSeed, short length)
  {
    // Output length is 19-2*length and reading starts at 4-3*offsetSeed. Each byte after the first
    // is the previous byte plus the table entry minus 2.
    byte[] data = reflectionData;
    int out = 0;
    int size = 19 - 2 * length;
    int position = 4 - 3 * offsetSeed;
    int value = 103 - 2 * seed;
    byte[] result = new byte[size];
    size--;
    int previous = 0;
    int delta = 0;
    int emit;
    if (data == null)
    {
      previous = position;
      delta = size;
      emit = 0;
    }
    else
    {
      emit = 1;
    }
    while (true)
    {
      if (emit != 0)
      {
        result[out] = (byte) value;
        if (out++ == size)
        {
          return new String(result, 0);
        }
        previous = value;
        delta = data[position];
        emit = 0;
        continue;
      }
      value = previous + delta - 2;
      position++;
      emit = 1;
    }
  }

  private static void initReflectionData()
  {
    reflectionData = new byte[]{};
    reflectionSeed = 80;
  }

  /**
   * Throws any Throwable without declaring it, because the cast to T is erased. The
   * RuntimeException return type lets callers write "throw rethrow(x)" so the compiler treats the
   * branch as ending.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
