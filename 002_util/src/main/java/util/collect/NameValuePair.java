package util.collect;

/** A name and a value */
public class NameValuePair
{
	public final String name;
	public final String value;
	
	/**
	 * Both fields are stored as given, and null is accepted.
	 */
	public NameValuePair( String name, String value )
	{
		this.name = name;
		this.value = value;
	}		
}
