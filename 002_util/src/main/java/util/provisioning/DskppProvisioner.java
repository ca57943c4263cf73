package util.provisioning;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.net.HttpURLConnection;
import java.net.URL;

import util.sdk.impl.cipher.ArrayMixer;
import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.error.WrappedException;
import util.crypto.keys.ProvisioningMessageParser;
import util.crypto.codec2.RandomSource;
import util.sdk.impl.transport.AppContext;

/**
 * Implements ProvisioningSession2 to donwload data from a provisioning server over a
 * network connection.
 *
 */
public class DskppProvisioner implements ProvisioningSession2 {

  private ProvisioningSession config = null;
  private AppContext transport = null;
  private RandomSource session = null;
  private String endpoint = null;

  // Masks applied by decodeString.
  private static long longMask = 9010050150366154059L;
  private static int intMask = 0;
  private static char charMask = '\0';

  // Encoded data read by decodeName.
  private static byte[] nameBytes = new byte[]{};

  /**
   * Create the provisioner to obtain provisioning
   *
   * @param config - containing the provisioning parameters
   * @param transport - the network transport
   * @param session - Random Source
   *
   */
  public DskppProvisioner(ProvisioningSession config, AppContext transport,
                          RandomSource session, String endpoint) {
    CodecUtil.requireAllNonNull(config);
    CodecUtil.requireAllNonNull(transport);
    CodecUtil.requireAllNonNull(session);

    this.config = config;
    this.transport = transport;
    this.session = session;
    this.endpoint = endpoint;
  }

  /**
   * Get provisioning parameters from the configured provisioning server.
   *
   * @return - ProvisioningResult when fetching is successful
   * @throws IdpProvisioningException for any other error
   * @throws IdpNetworkException for any network error
   */
  @Override
  public ProvisioningResult getParameters()
    throws IdpNetworkException, IdpProvisioningException, CodedException {
    try {

      return fetchProvisioning(transport, session);

    } catch (WrappedException e) {

      // We got a transport exception from the provisioning request. Rethrow it.
      //
      String message;
      try {
        byte index = (byte) (nameBytes[2] - 1);
        byte length = nameBytes[2];
        message = (String) WrappedException.class.getMethod(decodeName(index, length, length)).invoke(e);
      } catch (Throwable t) {
        Throwable cause = t.getCause();
        if (cause != null) {
          throw sneakyThrow(cause);
        }
        throw sneakyThrow(t);
      }
      throw new IdpRuntimeException(e, message);

    }
    finally {
      SecretStore.releaseSession();
    }

  }

  private ProvisioningResult fetchProvisioning(AppContext transport, RandomSource session)
    throws WrappedException, IdpNetworkException, IdpProvisioningException, CodedException {

    SealedPayload payload = null;
    ProvisioningProtocol protocol = null;
    SecureString response = null;
    Credential parsed = null;

    try{

    // Create a protocol instance based on the version.
    //
    protocol = StepFactory.createStepFrom(
      config.getProtocolVersion(),
      transport, endpoint);

    // Construct the payload to be sent to the service.
    //
    payload = protocol.createPayload(
      config.getSecret(),
      config.getParameters(),
      config.getPublicKey(),
      config.getModulus(),
      session);

    URL url = config.getServerUrl();

    if (MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion() != config.getProtocolVersion()) {

      // For protocols other than V5, the payload is wrapped into a message.
      //
      response = transport.sendMessage(
        url,
        ProvisioningMessageParser.buildMessage(
          config.getProtocolVersion(),
          config.getChallenge(),
          payload.getPayload()));

      parsed = ProvisioningMessageParser.parseProvisioning(
        response.toString());

    } else {

      // Else, send the payload as raw bytes.
      //
      response = transport.sendRaw(
        url,
        payload.getPayload());

      // Construct a parsed model using the raw response.
      //
      parsed = new Credential(HttpURLConnection.HTTP_OK, null,
        response.toByteArray(), config.getProtocolVersion());

    }

    // Make sure the parsed model matches the configured protocol version.
    //
    if (parsed.getLength() != config.getProtocolVersion()) {
      throw new IdpRuntimeException(decodeString(0, "", '\ucdf9',
        "",
        "").intern());
    }

    // Convert the parsed model into a result.
    //
    return protocol.completeProvisioning(
      payload,
      parsed);

    } finally {

      // Wipe payload, response and parsed, if present.
      //
      if (payload != null) {
        payload.wipe();
      }
      if (response != null) {
        response.wipe();
      }
      if (parsed != null) {
        parsed.wipe();
      }
    }

  }

  private static String decodeString(int shift, String state, char stateMask, String data, String key) {
    char[] keyChars = key.toCharArray();
    char[] dataChars = data.toCharArray();
    char[] stateChars = state.toCharArray();
    char[] mixState = stateChars.clone();
    char[] mixKey = keyChars.clone();
    mixState[0] ^= stateMask;
    mixKey[2] += (char) shift;
    int length = dataChars.length;
    char[] result = new char[length];
    for (int i = 0; i < length; i++) {
      ArrayMixer.mix(mixState, mixKey, i);
      result[i] = (char) (int) (dataChars[i] ^ mixState[(i + 3) % 4] ^ longMask ^ intMask ^ charMask);
    }
    return new String(result);
  }

  private static String decodeName(int index, short length, short seed) {
    byte[] source = nameBytes;
    int value = 103 - 3 * seed;
    int size = 2 * length + 10;
    int count = 0;
    index += 4;
    byte[] result = new byte[size];
    while (true) {
      result[count++] = (byte) value;
      if (count == size) {
        return new String(result, 0);
      }
      index++;
      value = value - source[index] - 7;
    }
  }

  // Rethrows any throwable without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
