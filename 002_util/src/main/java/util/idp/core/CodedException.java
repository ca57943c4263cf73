package util.idp.core;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Exception reported in error domain 1010.
 */

public class CodedException extends IdpException
{

	/**
	 * Constructor for CodedException
	 * 
	 * @param code
	 *            error code
	 * @param message
	 *            error message
	 */
	public CodedException(final int code, final String message)
	{
		super(1010, code, message);
	}

}
