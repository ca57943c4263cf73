package com.welrotec.idp.mobile.oob;

/**
 * <p>
 * This interface represents an OOB message processing response provided by a
 * service provider.
 * </p>
 */
public interface OobMessageResponse extends OobResponse{

	/**
	 * Indicates whether there are more messages waiting to be read.
	 * @return true if messages are pending.
	 */
	boolean isMessagePending();

}
