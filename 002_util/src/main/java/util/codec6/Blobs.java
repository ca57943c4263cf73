/*
 * Declares three constant byte arrays as implicitly static final interface fields.
 */
package util.codec6;

/**
 * Constant byte blobs.
 */
interface Blobs {
  byte[] blobA = new byte[] {
    };
  byte[] blobB = new byte[] {
    };
  byte[] blobC = new byte[] {
    };
}
