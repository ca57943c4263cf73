package util.secure.store;

import util.app.error.CodedException;

/**
 * Transforms byte data.
 */
interface ByteTransform {
  /**
   * Perform transform on the given input.
   * 
   * @param bytes
   *          Input data to transform
   * @return Transformed data
   * @throws CodedException
   *           if error transforming the data
   */
  byte[] transform(byte[] bytes, byte[] iv, int mode)
      throws CodedException;
}
