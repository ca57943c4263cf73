/*
 * Derives a secret from a device fingerprint source chosen by a policy, and checks a two-byte
 * digest of that secret against expected bytes. The constructor decodes the policy, calls reset to
 * build the secret and, when both the policy's fail-if-invalid flag and the boolean argument are
 * set, compares bytes 1 and 2 of the array with getDigest. On SDK 26 and later, a mismatch is
 * retried through verify, which clears the cached secret and digest and rebuilds them for another
 * index. The static nextState and lastState counters are advanced by most methods.
 */
package util.devicefingerprint;

import android.os.Build;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.io.IOException;
import java.util.Arrays;

import util.codec2.Codec;
import util.device.identity.BaseToken;
import util.device.probe.CodecUtil;

public class FingerprintToken2 extends BaseToken {

   private static int marker;
   private static byte[] decodedBytes;
   private static long xorKey;
   private static int nextState;
   private static int lastState;
   /**
    * Cached by getDigest; reset(true, ...) sets it back to null so that the next read derives it
    * again.
    */
   private byte[] digest = (byte[])null;
   /**
    * Set once in the constructor, then read by reset for the source and by getDigest for the
    * fail-if-invalid flag.
    */
   private DeviceFingerprintTokenPolicy policy;

   static {
      initStatics();
      nextState = 0;
      lastState = 1;
      // Mixed into every character that decryptChars decodes.
      xorKey = -1957292100421168088L;
   }

   public FingerprintToken2(byte[] secret, byte[] argArray, boolean argBool) throws DeviceFingerprintException {
      // Element 0 selects the policy and elements 1 and 2 hold the expected digest, so any other
      // length is rejected before anything is computed.
      if(argArray.length != 3) {
         throw new IllegalArgumentException(decryptChars("").intern());
      } else {
         DeviceFingerprintTokenPolicy policyToCheck = PolicyFlags.decodePolicy(secret, argArray[0]);
         this.policy = policyToCheck;

         try {
            // With false, nothing is cleared; a secret is built only if none is held yet.
            this.reset(false, 0);
         } catch (IOException ex) {
            throw new DeviceFingerprintException(3100, ex, decryptChars("").intern());
         }

         byte[] newDigest;
         if(policyToCheck.isFailIfInvalid() && argBool) {
            newDigest = CodecUtil.copyOfRange(argArray, 1, 3);
            if(!Arrays.equals(newDigest, this.getDigest())) {
               // Below API 26 a mismatch fails at once with code 3101, and no other index is
               // tried.
               if(Build.VERSION.SDK_INT < 26) {
                  throw new DeviceFingerprintException(3101, decryptChars("").intern());
               }

               // Short-circuit order is 2, 3, 1, 4, and the first match stops the search. Because
               // each verify rebuilds the secret, the token keeps the state of the last index
               // tried.
               if(!this.verify(2, newDigest) && !this.verify(3, newDigest) && !this.verify(1, newDigest) && !this.verify(4, newDigest)) {
                  throw new DeviceFingerprintException(3101, decryptChars("").intern());
               }
            }
         }

      }
   }

   /**
    * Refreshes the helper, clears and rebuilds the secret for the given index, and then reports
    * whether the newly derived digest equals signature.
    */
   private boolean verify(int index, byte[] signature) throws DeviceFingerprintException {
      // Opaque counters; their parity selects the trap branches below.
      int state = nextState + 59;
      lastState = state % 128;

      try {
         this.helper.refresh();
         // Passing true drops the old secret and digest, so the comparison below uses values
         // derived for this index.
         this.reset(true, index);
      } catch (IOException ex) {
         throw new DeviceFingerprintException(3100, ex, decryptChars("").intern());
      }

      state = lastState + 17;
      nextState = state % 128;

      state = nextState + 83;
      lastState = state % 128;
      boolean digestMatching = Arrays.equals(signature, this.getDigest());
      if (state % 2 == 0) {
         // Reflective call on an encoded method name; its error (or cause) is rethrown.
         try {
            ((Integer) Object.class.getMethod(decodeLiterals((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                    .invoke(null, (Object[]) null)).intValue();
         } catch (Throwable ex) {
            Throwable cause = ex.getCause();
            if (cause != null) {
               throw sneakyThrow(cause);
            }
            throw sneakyThrow(ex);
         }
      }

      state = nextState + 81;
      lastState = state % 128;
      if (state % 2 == 0) {
         int length = ((Object[]) null).length;
      }

      return digestMatching;
   }

   @Override
   public void reset(boolean argBool1, int index) throws IOException, DeviceFingerprintException {
      int state = nextState + 107;
      lastState = state % 128;

      if (argBool1) {
         state = nextState + 97;
         lastState = state % 128;
         // Both old arrays are handed to scrambleBytes before their references are set to null.
         CodecUtil.scrambleBytes(this.secret);
         CodecUtil.scrambleBytes(this.digest);
         this.secret = null;
         this.digest = null;
         if (state % 2 == 0) {
            int trap = 59 / 0;
         }
      }

      // Guards the rebuild, so repeated reset(false, ...) calls keep the secret that already
      // exists.
      if (null == this.secret) {
         state = lastState + 61;
         nextState = state % 128;
         this.source = this.policy.getDeviceFingerprintSource();
         // Three cases apply. An enabled EnabledFingerprintSource either releases the helper
         // (false) or applies the index (true). A disabled one skips both. Any other source type
         // is set up with initSource.
         if (this.source instanceof EnabledFingerprintSource) {
            if (((EnabledFingerprintSource) this.source).isEnabled()) {
               state = nextState + 35;
               lastState = state % 128;
               if (!argBool1) {
                  state = lastState + 19;
                  nextState = state % 128;
                  this.helper.release();
                  if (state % 2 != 0) {
                     // Reflective call on an encoded method name; its error (or cause) is rethrown.
                     try {
                        ((Integer) Object.class.getMethod(decodeLiterals((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                     } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                           throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(ex);
                     }
                  }
                  state = lastState + 37;
                  nextState = state % 128;
               } else {
                  this.applyIndex(index);
                  state = nextState + 123;
                  lastState = state % 128;
               }
            }
         } else {
            state = nextState + 7;
            lastState = state % 128;
            this.initSource();
            if (state % 2 == 0) {
               // Reflective call on an encoded method name; its error (or cause) is rethrown.
               try {
                  ((Integer) Object.class.getMethod(decodeLiterals((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                          .invoke(null, (Object[]) null)).intValue();
               } catch (Throwable ex) {
                  Throwable cause = ex.getCause();
                  if (cause != null) {
                     throw sneakyThrow(cause);
                  }
                  throw sneakyThrow(ex);
               }
            }
            state = lastState + 87;
            nextState = state % 128;
         }

         // These steps run in this order for every source kind, and the helper's secret is read
         // only after finalizeFingerprint.
         this.prepareFingerprint();
         this.collectFingerprint();
         this.finalizeFingerprint();
         this.secret = this.helper.computeSecret();
         state = nextState + 125;
         lastState = state % 128;
      }

      state = lastState + 43;
      nextState = state % 128;
      if (state % 2 != 0) {
         // Reflective call on an encoded method name; its error (or cause) is rethrown.
         try {
            ((Integer) Object.class.getMethod(decodeLiterals((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                    .invoke(null, (Object[]) null)).intValue();
         } catch (Throwable ex) {
            Throwable cause = ex.getCause();
            if (cause != null) {
               throw sneakyThrow(cause);
            }
            throw sneakyThrow(ex);
         }
      }
   }

   /**
    * Computes the digest lazily on first read and then returns the cached array.
    */
   private byte[] getDigest() {
      int state = nextState + 121;
      lastState = state % 128;

      if (null == this.digest) {
         state = lastState + 7;
         nextState = state % 128;
         // Without fail-if-invalid, the digest is a fresh two-byte array rather than one derived
         // from the secret.
         if (!this.policy.isFailIfInvalid()) {
            state = lastState + 87;
            nextState = state % 128;
            this.digest = new byte[2];
            state = lastState + 123;
            nextState = state % 128;
         } else {
            // Needs a secret already in place, which the constructor's reset call provides before
            // any digest is read.
            this.digest = Codec.derive(this.secret, 2);
            state = nextState + 65;
            lastState = state % 128;
         }
      }

      byte[] result = this.digest;
      state = lastState + 41;
      nextState = state % 128;
      if (state % 2 != 0) {
         int length = ((Object[]) null).length;
      }
      return result;
   }

   @Override
   public void destroy() {
      int state = nextState + 9;
      lastState = state % 128;

      super.destroy();
      CodecUtil.scrambleBytes(this.digest);

      state = lastState + 19;
      nextState = state % 128;
   }

   /**
    * Treats the first char as a key and returns the remaining chars, each decoded on its own, so
    * the output is one char shorter than the input.
    */
   private static String decryptChars(String obfuscatedWord) {
      int state = lastState + 31;
      nextState = state % 128;

      char[] encoded = null;
      if (obfuscatedWord != null) {
         state = nextState + 1;
         lastState = state % 128;
         encoded = obfuscatedWord.toCharArray();
      }

      char key = encoded[0];
      char[] decoded = new char[encoded.length - 1];

      for (int i = 1; i < encoded.length; i++) {
         state = lastState + 43;
         nextState = state % 128;
         // Char i is XORed with i*key and with xorKey; the long result is narrowed to char, so
         // only its low 16 bits remain.
         decoded[i - 1] = (char) (int) (encoded[i] ^ i * key ^ xorKey);
      }

      return new String(decoded);
   }

   /**
    * Builds 8 - 4*key bytes. The first byte is 104 - 3*index, and each later byte is the previous
    * byte plus the next table entry plus 3. Table reads start at 4 + 4*opcode; decodeLiteral
    * subtracts the entry instead of adding it.
    */
   private static String decodeLiterals(short index, byte key, short opcode) {
      int length = 8 - 4 * key;
      int value = 104 - 3 * index;
      byte[] table = decodedBytes;
      int tablePos = 4 * opcode;
      tablePos += 4;
      int outPos = 0;
      byte[] out = new byte[length];
      length--;
      int previous = 0;
      int delta = 0;
      boolean emit;
      // With no table, the loop starts on the computing step, seeded with the first value and the
      // last index.
      if (table == null) {
         previous = value;
         delta = length;
         emit = false;
      } else {
         emit = true;
      }

      while (true) {
         if (emit) {
            out[outPos] = (byte) value;
            if (outPos == length) {
               return new String(out, 0);
            }
            outPos++;
            previous = value;
            delta = table[tablePos];
            emit = false;
            continue;
         }
         tablePos++;
         value = previous + delta + 3;
         emit = true;
      }
   }

   private static void initStatics() {
      marker = 156;
      decodedBytes = new byte[]{};
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased, so the throwable is rethrown unchanged and the caller's throw
      // statement is never reached.
      throw (T) thrown;
   }
}
