/*
 * Single supplier of raw key bytes, queried through getKeyBytes.
 */
package util.a.y.client;

/**
 * Supplies the key bytes of the OOB secure store, in place of the key derived from the device.
 */
public interface ByteSource {
    byte[] getKeyBytes();
}
