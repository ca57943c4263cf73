/*
 * Exposes only the native handle of a token's key, as a JNA Pointer.
 */
package util.idp.token.info;

import com.sun.jna.Pointer;

/**
 * Information of a token that a root policy acts on: the native handle of the token's key.
 */
public interface ImportantInformation {

    Pointer getKey();
}
