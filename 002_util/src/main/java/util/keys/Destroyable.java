/*
 * Key handle created, wrapped and unwrapped through CryptoFactory, with one destroy operation.
 */
package util.keys;

public interface Destroyable {
    void destroy();
}
