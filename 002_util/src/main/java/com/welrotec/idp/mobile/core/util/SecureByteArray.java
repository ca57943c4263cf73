package com.welrotec.idp.mobile.core.util;

/**
 * This is a {@link SecureContainer} for byte arrays, it is a more polymorphic variant of {@link SecureString}
 */
public interface SecureByteArray extends SecureContainer {
	/**
	 * Get a (traditional) byte array which can be sent to methods.
	 * @return a traditional byte array
	 */
	byte[] toByteArray();

	/**
	 * Get the size of the byte array
	 * @return size
	 */
	int length();

	/**
	 * Clones the object.
	 * @return A new instance of the same type, with the same value.
	 */
	SecureByteArray clone();
}
