/*
 * Registers a token for provisioning protocol versions below V5. It fetches a ProvisioningResult
 * from the provider and requires its mode to match expectedStatus. It then binds the result to the
 * callback, writes tag, value and length entries, and when the result is ready encrypts its seed
 * with its nonce. Finally it removes the registrationData entry. The result is released in a
 * finally block. decodeText produces the exception messages, and both methods share the static
 * branch state.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.idp.core.CodedException;
import util.idp.sdk.crypto.CharCipher;
import util.fingerprint.model.CipherSpec;
import util.fingerprint.model.FingerprintToken;
import util.device.probe.CodecUtil;
import util.provisioning.ProvisioningResult;
import util.provisioning.ProvisioningSession2;
import util.token.TokenProvisioner;

public class ProvisioningTask extends TokenProvisioner {
  /**
   * Mode that the fetched result must report. Register later checks against the literal 1, which
   * matches this initial value.
   */
  private byte expectedStatus = 1;
  private static long cipherKey;
  // Opaque branch state; the arithmetic around it only updates it.
  private static int branchCounter = 0;
  private static int branchSeed = 1;

  public ProvisioningTask(ProvisioningSession2 session, FingerprintToken callback) {
    super(session, callback);
  }

  @Override
  public void register(String registrationData, int p) throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, CodedException {
    int zero = 2 % 2;
    int counter = branchCounter;
    int negated = -121;
    int amount = -negated;
    int doubled = (counter ^ amount | counter & amount) << 1;
    int amountAgain = -negated;
    int negXor = -(counter & ~amountAgain | amountAgain & ~counter);
    // This expression reduces to counter + 121; with the initial counter 0 it is 121.
    int next = ((doubled | negXor) << 1) - (doubled ^ negXor);
    branchSeed = next % 128;
    if (next % 2 == 0) {

    }
    CodecUtil.requireAllNonNull(registrationData);
    CodecUtil.requireAllNonNull(p);
    // Any protocol version number at or above V5 is rejected before the network fetch.
    if (p >= MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion()) {
      throw new IllegalArgumentException(decodeText("").intern());
    }
    ProvisioningResult result = null;

    try {
      result = this.provider.getParameters();
      int afterFetch = branchCounter;
      // Reduces to branchCounter + 59.
      int fetchNext = ((afterFetch ^ 0x3b | afterFetch & 0x3b) << 1) - (afterFetch & ~59 | 0x3b & ~afterFetch);
      branchSeed = fetchNext % 128;
      if (fetchNext % 2 == 0) {
        int shifted = 3 >>> 2;
      }
      else {
        int zeroAgain = 2 % 2;
      }
    } catch (IdpProvisioningException e) {
      throw e;
    }

    // A mismatched mode stops registration before the callback is touched, and at this point no
    // finally block applies.
    if (result.getMode() != this.expectedStatus) {
      throw new IllegalStateException(decodeText("").intern());
    }

    try {
      result.bindTo(this.callback);
      byte status = this.expectedStatus;
      byte[] value = new byte[1];
      byte[] length = new byte[1];
      if (result.getMode() != 1) {
        throw new IllegalStateException(decodeText("").intern());
      }
      int lowBits = status & ~-128 | ~0x7f & ~status;
      int mixed = status ^ ~-128;
      int highBits = status & ~0x7f;
      byte tag = (byte) (lowBits ^ highBits | lowBits & highBits);
      value[0] = 0;
      length[0] = 10;
      // Tag, value 0 and length 10 are written in this order as separate one-byte arrays.
      this.callback.write(CipherSpec.KEY_TAG, encodeByte(tag));
      this.callback.write(CipherSpec.KEY_VALUE, value);
      this.callback.write(CipherSpec.KEY_LENGTH, length);

      if (result.isReady()) {
        int beforeKey = branchCounter;
        int minusTwentyFive = -25;
        int keyNext = (beforeKey & -minusTwentyFive) + (beforeKey | -minusTwentyFive);
        branchSeed = keyNext % 128;
        if (keyNext % 2 == 0) {

        }

        // Runs only when the result reports ready; otherwise no encrypted seed is written before
        // the entry removal.
        this.callback.encryptWithNonce(result.getSeed(), result.getNonce());

        int afterKey = branchCounter;
        int minusFiftyNine = -59;
        int afterKeyNext = (afterKey & -minusFiftyNine) + (afterKey | -minusFiftyNine);
        branchSeed = afterKeyNext % 128;
        if (afterKeyNext % 2 == 0) {

        }
        int zeroKey = 2 % 2;
      }

      // Runs after all callback writes, inside the try, so release still happens if removal
      // throws.
      this.callback.removeEntry(registrationData);
    } finally {
      result.release();
    }

    int closedCounter = branchCounter;
    int mixedTail = closedCounter ^ ~97;
    // Simplifies to (c & 97) + (c | 97), that is counter + 97.
    int tailNext = (closedCounter & 0x61) - ~-(-(closedCounter ^ 0x61 | closedCounter & 0x61)) - 1;
    branchSeed = tailNext % 128;
    if (tailNext % 2 == 0) {

    }
    int zeroTail = 2 % 2;
    int seed = branchSeed;
    int doubledTail = (seed ^ 0x4d | seed & 0x4d) << 1;
    int xorTail = ~(seed & 0x4d) & (seed | 0x4d);
    // Equals 2(seed | 77) - (seed ^ 77), that is seed + 77.
    int finalNext = (doubledTail & -xorTail) + (doubledTail | -xorTail);
    branchCounter = finalNext % 128;
    if (finalNext % 2 != 0) {
      try {
        int crash = 54 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
  }

  /**
   * Passes the chars through CharCipher.process with cipherKey, then rewrites positions from index
   * 4 onward and returns only that tail. The first four chars act as a header and are dropped.
   */
  private static String decodeText(String s) {
    Object value = s;
    int zero = 2 % 2;
    int next = branchCounter + 95;
    branchSeed = next % 128;
    if (next % 2 == 0) {
      try {
        int crash = 76 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    if (value != null) {
      value = ((String) value).toCharArray();
      int zeroAgain = 2 % 2;
    }
    char[] chars = (char[]) value;
    char[] decoded = CharCipher.process(cipherKey, chars);

    int index = 4;
    while (index < decoded.length) {
      int step = branchSeed + 75;
      branchCounter = step % 128;
      // Parity of branchSeed + 75 picks the transform. The odd path jumps the index by 113, while
      // the even path advances one position and mixes in an earlier char and the scaled key.
      if (step % 2 != 0) {
        decoded[index] = (char) (decoded[index] & decoded[index % 3] | index - 3 ^ cipherKey);
        index += 113;
      }
      else {
        decoded[index] = (char) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * cipherKey);
        index++;
      }
      int after = branchCounter + 35;
      branchSeed = after % 128;
      if (after % 2 == 0) {
        int shifted = 3 << 3;
        continue;
      }
      int zeroLoop = 2 % 2;
    }

    String text = new String(decoded, 4, decoded.length - 4);
    int last = branchCounter + 59;
    branchSeed = last % 128;
    if (last % 2 == 0) {
      try {
        int crash = 25 / 0;
      } catch (Throwable e) {
        throw e;
      }
    }
    return text;
  }

  static {
    // Assigned when the class initialises, before any decodeText call.
    cipherKey = -5614520682732829382L;
  }
}
