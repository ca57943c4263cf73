/*
 * Runs on the main thread after a cancellation. It reports the cancellation to the click
 * listener's callbacks as an authentication error with code 5 and a message decoded from its own
 * char table.
 */
package util.biometric;

class ErrorNotifyRunnable implements Runnable {

  final CancelSignalListener listener;
  ErrorNotifyRunnable(CancelSignalListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {

    listener.clickListener.callbacks.onAuthenticationError(5, decodeChars('\u0a3b', 0, 6).intern());
  }

  // Decodes a string from the char table with the given key.
  private static String decodeChars(char key, int offset, int length) {
    char[] result = new char[length];
    int index;
    for (index = 0; index < length; index++) {
      // Uses the same XOR scheme as BiometricAuthCallback but with its own key and table; the
      // six-entry table matches the length 6 requested in run().
      result[index] = (char) (encodedChars[offset + index] ^ (index * cipherKey) ^ key);
    }
    return new String(result);
  }

  private static long cipherKey;
  private static char[] encodedChars;
  static {
    // @formatter:off
    cipherKey = -1310318161560460597L;
    encodedChars = new char[]{
        '\u0a78', '\u2891', '\u4fc3', '\u6239', '\u8172', '\ua7a0',
    };
    // @formatter:on
  }
}
