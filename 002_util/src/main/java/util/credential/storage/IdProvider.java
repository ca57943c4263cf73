/*
 * Supplies a string identifier through its single getId method.
 */
package util.credential.storage;

public interface IdProvider {
    String getId();
}
