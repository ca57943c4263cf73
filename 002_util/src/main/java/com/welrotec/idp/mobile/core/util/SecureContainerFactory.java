package com.welrotec.idp.mobile.core.util;

/**
 * Factory class to create {@link SecureByteArray}s and {@link SecureString}s.
 */

public interface SecureContainerFactory {
	/**
	 * Create a {@link SecureString} from a normal string
	 *
	 * @param s the input
	 * @return a SecureString
	 */
	SecureString fromString(String s);

	/**
	 * Create a {@link SecureString} from a normal string and a passphrase
	 *
	 * @param s the input string
	 * @param passphrase the passphrase
	 * @return secured
	 */
	SecureString fromString(String s, String passphrase);

	/**
	 * With overwriteArray set, the input array is meant to be overwritten after it is taken in.
	 */
	SecureString fromByteArray(byte[] byteArray, boolean overwriteArray);

	/**
	 * Same flag as fromByteArray, but the result is a raw byte container instead of a string.
	 */
	SecureByteArray createByteArray(byte[] byteArray, boolean overwriteArray);
}
