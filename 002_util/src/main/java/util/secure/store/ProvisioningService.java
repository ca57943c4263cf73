package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.app.error.CodedException;
import util.xml.DocumentParser;

import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.List;

/**
 * The {@link ProvisioningService} interface defines the methods for building
 * provisioning requests and handling the server's responses.
 */
interface ProvisioningService {
  /**
   * Create a provisioning request.
   * 
   * @param callback
   *          The callback handler for handling the response(s)
   * @return Request data
   * @throws CodedException
   *           if error occurs when processing the request
   */
  String formatRequest(String parent, ProvisioningCallback callback) throws CodedException;

  /**
   * Parse the contents of the response received from the server.
   * 
   * @param data
   *          The response data
   * @param headers
   *          Map of headers associated with the response data
   * @param parent
   *          The parent response
   * @return Response handler
   * @throws CodedException
   *           if error occurs when processing the response
   */
  ProvisioningCallback parseResponse(String data, Hashtable<String, String> headers, String parent) throws CodedException;

  /**
   * Check the authorizations data against the given list.
   * 
   * @param parser
   *          Document parser accessing the authorizations data
   * @param authorizations
   *          The authorizations to check
   * @return true if the check passed, false otherwise
   */
  boolean checkAccess(DocumentParser parser, List<SecureString> authorizations);

  /**
   * Encrypt the PIN.
   * 
   * @param key
   *          The encryption key
   * @param salt
   *          The salt to supply to the key
   * @param pin
   *          The device PIN
   * @return Encrypted data
   * @throws CodedException
   *           if processing failed
   * @throws GeneralSecurityException
   *           if encryption failed
   */
  String encryptPin(SecureString key, SecureString salt, SecureString pin) throws CodedException,
      GeneralSecurityException;

  /**
   * Provision the given user identifier for use with the given credentials.
   * 
   * @param user
   *          The user with which to associate the device
   * @param server
   *          The server with which to associate the device
   * @return Request data
   * @throws CodedException
   *           if error occurs when processing the request
   */
  String provisionDevice(SecureString user, SecureString email, int method, SecureString server, SecureString password,
      SecureString type, SecureString model, SecureString name) throws CodedException;

  /**
   * Create requests for keys.
   * 
   * @param accountPin
   *          The account PIN to authenticate the user
   * @param server
   *          The server with which to associate the device
   * @param count
   *          The number of keys to request
   * @param pin
   *          The key PIN
   * @return Request data
   * @throws CodedException
   *           if error occurs when processing the request
   */
  String[] generateKeys(SecureString keyPin, SecureString accountPin, SecureString server, int count, SecureString pin)
      throws CodedException;

  /**
   * Sign a list of payloads.
   * 
   * @param payloads
   *          The array of payloads that are to be signed
   * @return Request data
   * @throws CodedException
   *           if error occurs when processing the request
   */
  String signRequest(String parent, String [] payloads, SecureString pin) throws CodedException;
}
