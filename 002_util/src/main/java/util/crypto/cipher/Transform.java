package util.crypto.cipher;

import util.idp.core.CodedException;

/**
 * A functional transform.
 */
public interface Transform {
  /**
   * @param input data to be transformed
   * @param iv initialisation vector/chaining value
   * @return output of transform
   * @throws CodedException 
   */
  byte[] transform(byte[] input, byte[] iv) throws CodedException;
}
