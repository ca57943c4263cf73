package com.welrotec.idp.mobile.core.util;

/**
 * Container for sensitive data that can be wiped. A SecureContainer must override
 * {@link Object#equals(Object)} and {@link Object#hashCode()}.
 */
public interface SecureContainer {

	/**
	 * Override the contents of the inner byte array in the container.
	 */
	void wipe();

	/**
	 * Clones the container.
	 * 
	 * @return A new instance of the same type.
	 */
	SecureContainer clone();

	/**
	 * Redeclared so that every implementation must compare by content, which lets two containers
	 * holding the same data match.
	 */
	@Override
	boolean equals(Object other);

	@Override
	int hashCode();

}
