package util.crypto.cipher;

import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.sdk.crypto.params.CipherParams;
import util.sdk.crypto.primitives.KeyDerivation;
import util.cipher3.CryptoUtil;
import util.provisioning.StepFactory;
import util.crypto.codec2.RandomSource;

/**
 * An implementation of {@link Transform} which derives a key from the second
 * argument and encrypts the input, padded up to a whole number of blocks.
 */
public class CbcCipher implements Transform {

  private final byte mode;
  private final int length;
  private final byte[] key;
  private RandomSource engine;
  private int counter = -1;
  private CipherParams params = null;

  private static final CipherParams defaultParams = CipherParams.DEFAULT;

  /**
   * Constructor.
   * 
   * @param key key material used for the derivation
   * @param engine supplies the buffer for padded input
   * @param mode block size, passed through {@link StepFactory#selectByte(byte)}
   * @param length the number of input bytes, used to compute the padding
   */
  public CbcCipher(final byte[] key, 
                   final RandomSource engine, 
                   final int mode, 
                   final int length) {
    this.key = key;
    this.engine = engine;
    this.mode = StepFactory.selectByte((byte) mode);
    this.length = length;
  }

  /**
   * @param input value the key is derived from
   * @return derived key of block size
   */
  private byte[] processBlock(final byte[] input) {
    int count = counter;
    if (count <= 0) {
      count = 3;
    }
    CipherParams params = this.params;
    if (params == null) {
      params = defaultParams;
    }
    return KeyDerivation.transform(params, input, key, count, mode);
  }

  @Override
  public byte[] transform(final byte[] input, final byte[] iv) throws CodedException {
    return transformWithOutput(input, iv, null);
  }

  /**
   * @param input data to be encrypted
   * @param iv value the key is derived from
   * @param encryptionIv IV of the encryption; null for a zero block
   * @return encrypted input
   * @throws CodedException 
   */
  public byte[] transformWithOutput(final byte[] input, 
                                    final byte[] iv, byte[] encryptionIv)
      throws CodedException {
    final byte[] processedIv = processBlock(iv);
    byte[] transformedInput = null;
    try {
      if (0 != (length % mode)) {
        // round up to the next multiple of the block size
        transformedInput = engine.nextBytes(length + mode - length % mode);
        System.arraycopy(input, 0, transformedInput, 0, input.length);
      } else {
        transformedInput = input.clone();
      }
      if (null == encryptionIv) {
        encryptionIv = new byte[mode];
      }
      return CryptoUtil.encrypt(transformedInput, processedIv, encryptionIv);
    } finally {
      CodecUtil.zeroize(transformedInput);
      CodecUtil.zeroize(processedIv);
    }
  }
}
