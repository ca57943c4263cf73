/*
 * Subtype of KeyStorage that declares no methods of its own.
 */
package util.storage;

public interface ExtendedKeyStorage
extends KeyStorage {
}
