package util.app.security.material;

/**
 * Gives the second key bytes a secure storage binds its key to (e.g. the package signature key).
 */
public interface ChainValidator {
    byte[] getKey();
}
