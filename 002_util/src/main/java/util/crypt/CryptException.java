/*
 * Checked exception that carries an optional message and cause.
 */
package util.crypt;

public class CryptException extends Exception
{
	public CryptException() {
	}
	
	public CryptException( String str, Throwable cause )
	{
		super( str, cause );
	}
}
