/*
 * Relays platform BiometricPrompt events to a BiometricAuthenticationCallbacks listener. Each
 * event is wrapped in a task object, and the BiometricAuthenticator runs that task on the main
 * thread. On success it first posts the success task, then loads the stored secret for the
 * authenticatable's UUID from TokenStore. A secret that is found is wrapped in a BioAuthInput and
 * posted as a result task; a caught IdpException is posted as an exception task instead. Error,
 * failure and help events pass their platform arguments straight into their tasks.
 */
package util.biometric;

import android.hardware.biometrics.BiometricPrompt;

import com.welrotec.idp.mobile.authentication.Authenticatable;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricException;
import com.welrotec.idp.mobile.core.IdpException;

import util.auth.biometric.BioAuthInput;
import util.auth.biometric.TokenStore;

class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {

  final BiometricAuthenticator authenticator;
  final BiometricAuthenticationCallbacks callbacks;
  final Authenticatable authenticatable;

  BiometricAuthCallback(BiometricAuthenticator authenticator, BiometricAuthenticationCallbacks callbacks, Authenticatable authenticatable) {
    this.authenticator = authenticator;
    this.callbacks = callbacks;
    this.authenticatable = authenticatable;
  }

  public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
    authenticator.runOnMainThread(new AuthErrorTask(this, errMsgId, errString));

  }

  public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {

    // The success task is posted before the secret is loaded, so it goes out even when the lookup
    // that follows fails.
    authenticator.runOnMainThread(new AuthSucceededTask(this));

    try {

      final byte[] rawSecret = TokenStore.loadSecret(authenticatable.getUUID());

      if (null != rawSecret) {
        // The input is keyed by the same UUID used for the lookup and holds the raw bytes through
        // storeData.
        final BioAuthInput secret = new BioAuthInput(authenticatable.getUUID());
        secret.storeData(rawSecret);
        authenticator.runOnMainThread(new AuthResultTask(this, secret));
      } else {
        // A missing secret is not reported as a result; it is raised as a BiometricException with
        // codes 4000 and 6215.
        throw new BiometricException(4000, 6215, decodeChars('\u748a', 0, 19).intern());
      }

    } catch (IdpException e) {
      authenticator.runOnMainThread(new AuthExceptionTask(this, e));
    }

  }

  // Decodes a string from the char table with the given key.
  private static String decodeChars(char key, int offset, int length) {
    char[] result = new char[length];
    int index;
    for (index = 0; index < length; index++) {
      // Each output char is the table char XOR the low 16 bits of index times cipherKey XOR key;
      // at index 0 the product is zero, so the first char is just the table char XOR key.
      result[index] = (char) (encodedChars[offset + index] ^ (index * cipherKey) ^ key);
    }
    return new String(result);
  }
  // Decodes a string by stepping through the byte table.
  private static String decodeBytes(int base, byte offset, byte count) {
    byte[] result = new byte[4 * count + 8];
    int value = 104 + 3 * base, position = 0, index = 4 - 3 * offset, previous = 0, delta = 0, last = result.length - 1;
    byte[] table = encodedBytes;
    boolean write;
    if (table != null) {
      write = true;
    } else {
      previous = value;
      delta = last;
      write = false;
    }
    while (true) {
      if (write) {
        result[position] = (byte) value;
        if (position++ == last) return new String(result, 0);
        previous = value;
        delta = table[index];
        write = false;
      } else {
        index++;
        value = previous + (-delta) + 3;
        write = true;
      }
    }
  }

  public void onAuthenticationFailed() {

    authenticator.runOnMainThread(new AuthFailedTask(this));

  }

  public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

    authenticator.runOnMainThread(new AuthHelpTask(this, helpMsgId, helpString));

  }

  private static long cipherKey;
  private static char[] encodedChars;
  private static byte[] encodedBytes;
  private static int flagValue;
  static {
    // Runs when the class is initialised, so the tables and key are set before any callback can
    // call decodeChars.
    initTables();
    // @formatter:off
    cipherKey = 7286364735493743727L;
    // Holds 19 chars, which matches the offset 0 and length 19 requested in
    // onAuthenticationSucceeded.
    encodedChars = new char[]{
        '\u74de', '\ud08d', '\u3c31', '\u99e7', '\ue555', '\u42c0', '\uae73', '\u0beb', '\u5797', '\ub34d', '\u18b5', '\u643c',
        '\uc19e', '\u2d4c', '\u8af5', '\ud67b', '\u320e', '\u9fac', '\ufb6a',
    };
    // @formatter:on
  }
  private static void initTables() {
    encodedBytes = new byte[]{
        111, 98, 32, 78, 10, -15, 14, 40, -41, 14, 2,
    };
    flagValue = 184;
  }
}
