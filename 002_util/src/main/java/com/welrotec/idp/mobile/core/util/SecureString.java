package com.welrotec.idp.mobile.core.util;

/**
 * This interface defines the transportation of string data. Use the 'wipe' method to delete the string from memory.
 */
public interface SecureString extends SecureByteArray {
	/**
	 * @return a traditional String
	 */
	@Override
	String toString();

	/**
	 * Get the length of the string
	 * 
	 * @return length
	 */
	int stringLength();

	/**
	 * Append the string in 'second' to a concatenation of the first string.
	 * 
	 * @param second the second string
	 * @return the concatenated security string
	 */
	SecureString append(SecureString second);

	/**
	 * Clones the object.
	 * @return A new instance of the same type, with the same value.
	 */
	SecureString clone();
}
