/*
 * Stores a password, an optional secret and an ordered list of entries, and reports completeness
 * by comparing the inherited status with a decoded text. The password starts from SecretStrings.
 * Every accessor also steps two static counters kept in 0..127, so the counters depend on the
 * order of calls across all instances. Text passes through decodeText, and method names through
 * decodeName. Checked exceptions from either path are rethrown unchecked through sneakyThrow.
 */
package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Vector;

import util.app.core.cipher.CharPairCipher;
import util.app.error.CodedException;

/**
 * @brief Holds a password, a secret and a list of entries.
 *
 * The two state counters only drive parity checks around deliberate fault traps.
 */
class CredentialStore2 extends SessionConfig implements ProvisioningCallback {

  /**
   * Filled once per instance when it is constructed, before any constructor body runs.
   */
  private SecureString password = SecretStrings.getPassword();
  private SecureString secret = null;
  /**
   * Vector synchronizes each single call, but a size check followed by elementAt is not atomic as
   * a pair.
   */
  private Vector<Entry> entries = new Vector<>();
  private static char stateIndexA;
  private static char keyB;
  private static char keyC;
  private static char keyA;
  /**
   * Static, so every instance and thread shares these counters; each update takes a value mod 128.
   */
  private static int stateIndex;
  private static int stateCounter;
  private static byte[] keyBytes;
  private static int seed;
  static {
    // Runs first so that keyBytes and seed exist before the key chars are assigned.
    initKeys();
    stateIndex = 0;
    stateCounter = 1;
    keyA = '\u987f';
    keyB = '\ua0b4';
    stateIndexA = '\ufd8e';
    keyC = '\ud076';
  }

  // Decodes char pairs; the first decoded char holds the length of the result.
  private static String decodeText(String input) {
    Object source = input;
    stateIndex = (stateCounter + 19) % 128;
    if (source != null) {
      source = ((String) source).toCharArray();
      stateIndex = (stateCounter + 75) % 128;
    }
    // A null input is never converted and fails at buffer.length with a NullPointerException.
    char[] buffer = (char[]) source;
    char[] output = new char[buffer.length];
    int i = 0;
    char[] pair = new char[2];
    // Reads two chars per pass, so an odd-length input overruns at buffer[i + 1].
    while (i < buffer.length) {
      stateIndex = (stateCounter + 109) % 128;
      pair[0] = buffer[i];
      pair[1] = buffer[i + 1];

      // Transforms the pair in place with the four static key chars, in this order.
      CharPairCipher.decryptPair(
        pair,
        stateIndexA,
        keyB,
        keyC,
        keyA);

      output[i] = pair[0];
      output[i + 1] = pair[1];
      i += 2;
      stateCounter = (stateIndex + 81) % 128;
    }
    // The first decoded char is a count, not text, so the result starts at index 1 and needs
    // length to be at most output.length - 1.
    char length = output[0];
    return new String(output, 1, length);
  }

  // Builds a name from the key bytes.
  private static String decodeName(short lengthStep, int offsetStep, short valueStep) {
    byte[] bytes = keyBytes;
    // With offsetStep 0 the read position starts at 4, and with valueStep 0 the first byte is 104.
    // With lengthStep 0 the name is 8 bytes long.
    int position = 4 - 2 * offsetStep;
    int value = 4 * valueStep;
    value += 104;
    int count = 0;
    int length = 8 - 4 * lengthStep;
    byte[] result = new byte[length];
    int previous = 0;
    int delta = 0;
    int emit;
    // With no key bytes the loop starts in the add step, using the length and position as the
    // previous value and delta.
    if (bytes == null) {
      previous = length;
      delta = position;
      emit = 0;
    } else {
      emit = 1;
    }
    // Alternates between two steps. It emits the current value and loads the next delta, then
    // advances the position and forms the next value.
    while (true) {
      if (emit != 0) {
        int at = count;
        count++;
        result[at] = (byte) value;
        if (count == length) {
          return new String(result, 0);
        }
        previous = value;
        delta = bytes[position];
        emit = 0;
        continue;
      }
      position++;
      // Each byte is the previous byte plus the key byte read plus 3, truncated to a byte when
      // stored.
      value = previous + delta + 3;
      emit = 1;
    }
  }

  private static void initKeys()
  {
    keyBytes = new byte[] {

    };
    seed = 125;
  }

  @Override
  public String getMessage() {
    try {
      // The parity of step, not its value, decides whether the reflective call runs.
      int step = stateCounter + 95;
      stateIndex = step % 128;
      String message = decodeText("").intern();
      if (step % 2 != 0) {
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(decodeName(zero, zero, zero), null).invoke(null, null)).intValue();
        } catch (Throwable e) {
          // Reflective invoke wraps the called method's failure, so the underlying cause is
          // rethrown when there is one.
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      stateCounter = (stateIndex + 115) % 128;
      return message;
    } catch (Throwable e) {
      // Rethrows without wrapping, so callers see the original exception type.
      throw sneakyThrow(e);
    }
  }

  /**
   * @return Returns the password.
   */
  public SecureString getPassword() {
    try {
      int step = stateIndex + 85;
      stateCounter = step % 128;
      // Returns the stored reference itself, not a copy.
      SecureString local = password;
      if (step % 2 == 0) {
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(decodeName(zero, zero, zero), null).invoke(null, null)).intValue();
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      return local;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * @param newPassword
   *            The password to set.
   */
  public void setPassword(SecureString newPassword) {
    stateCounter = (stateIndex + 49) % 128;
    // Assigned before the parity branch, so the new password is kept even if that branch throws.
    password = newPassword;
    int step = stateCounter + 57;
    stateIndex = step % 128;
    if (step % 2 != 0) {
      try {
        int trap = 96 / 0;
        return;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   * @return Returns the secret.
   */
  public SecureString getSecret() {
    int step = stateIndex + 7;
    stateCounter = step % 128;
    // May be null until setSecret is called.
    SecureString local = secret;
    if (step % 2 == 0) {
      try {
        int length = ((Object[]) null).length;
      } catch (Throwable e) {
        throw e;
      }
    }
    stateIndex = (stateCounter + 53) % 128;
    return local;
  }

  /**
   * @param newSecret
   *            The secret to set.
   */
  public void setSecret(SecureString newSecret) {
    int step = stateIndex + 113;
    stateCounter = step % 128;
    // Stored before the parity branch runs, as in setPassword.
    secret = newSecret;
    if (step % 2 == 0) {
      try {
        int trap = 51 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   *  @param entry
   */
  public void addEntry(Entry entry) {
    try {
      int step = stateCounter + 21;
      stateIndex = step % 128;
      // Vector accepts null and duplicate entries, and they count toward entryCount.
      entries.addElement(entry);
      if (step % 2 != 0) {
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(decodeName(zero, zero, zero), null).invoke(null, null)).intValue();
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      stateIndex = (stateCounter + 7) % 128;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   *  @return number of entries
   */
  public int entryCount() {
    stateCounter = (stateIndex + 119) % 128;
    // Reads the size and does not check parity.
    int local = entries.size();
    stateIndex = (stateCounter + 97) % 128;
    return local;
  }

  /**
   *  @param index
   *  @return     Entry
   */
  public Entry getEntry(int index) throws CodedException {
    try {
      int step = stateCounter + 13;
      stateIndex = step % 128;
      int size = entries.size();
      if (step % 2 != 0) {
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(decodeName(zero, zero, zero), null).invoke(null, null)).intValue();
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      // Only the upper bound is checked here. A negative index reaches elementAt, which throws
      // ArrayIndexOutOfBoundsException, and that propagates unwrapped.
      if (index >= size) {
        // Error code 1 marks an index at or past the entry count.
        throw new CodedException(1, decodeText("").intern());
      }
      Entry local = entries.elementAt(index);
      int next = stateIndex + 55;
      stateCounter = next % 128;
      if (next % 2 == 0) {
        try {
          int trap = 97 / 0;
          return local;
        } catch (Throwable e) {
          throw e;
        }
      }
      return local;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   *  @return boolean
   */
  @Override
  public boolean isComplete() {
    try {
      stateCounter = (stateIndex + 111) % 128;
      // Compares the status field inherited from SessionConfig with a decoded constant.
      boolean complete = status.equals(decodeText("").intern());
      int step = stateCounter + 79;
      stateIndex = step % 128;
      if (step % 2 != 0) {
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(decodeName(zero, zero, zero), null).invoke(null, null)).intValue();
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
      return complete;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Wipes the password and the secret.
   */
  @Override
  public void reset() {
    try {
      stateCounter = (stateIndex + 105) % 128;
      // Each value is wiped only if present, so a store whose secret was never set resets without
      // error.
      if (password != null) {
        stateIndex = (stateCounter + 83) % 128;
        password.wipe();
        stateIndex = (stateCounter + 121) % 128;
      }
      if (secret != null) {
        stateIndex = (stateCounter + 67) % 128;
        secret.wipe();
        stateCounter = (stateIndex + 91) % 128;
      }
      int step = stateCounter + 101;
      stateIndex = step % 128;
      if (step % 2 != 0) {
        try {
          Class<?> type = Object.class;
          byte zero = (byte) 0;
          ((Integer) type.getMethod(decodeName(zero, zero, zero), null).invoke(null, null)).intValue();
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * The unchecked cast to the inferred T lets any Throwable leave without a throws clause. The
   * RuntimeException return type exists only so callers can write throw sneakyThrow(e).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
