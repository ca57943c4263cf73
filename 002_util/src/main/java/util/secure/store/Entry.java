package util.secure.store;

import java.util.Vector;

import util.app.core.cipher.CharPairCipher;
import util.app.error.CodedException;

/**
 * This class holds an entry with a title, a subtitle and a list of items.
 */
class Entry
{

	private String title = decodeString("").intern();
	private String subtitle = decodeString("").intern();
	private Vector<CredentialStore3> items = new Vector<CredentialStore3>();
	private static char firstKey = '\u5675';
	private static char secondKey = '\ub679';
	private static char thirdKey = '\u8a13';
	private static char fourthKey = '\u2df8';

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void addItem(CredentialStore3 item)
	{
		items.addElement(item);
	}

	public int size()
	{
		return items.size();
	}

	public CredentialStore3 getItem(int i) throws CodedException 
	{
		if (i >= items.size())
		{
			throw new CodedException(2, decodeString("").intern());
		}
		return items.elementAt(i);
	}

	// Decodes the data two chars at a time; the first decoded char holds the length of the result
	private static String decodeString(String data)
	{
		char[] chars = data.toCharArray();
		char[] decoded = new char[chars.length];
		char[] pair = new char[2];
		for (int i = 0; i < chars.length; i += 2)
		{
			pair[0] = chars[i];
			pair[1] = chars[i + 1];
			CharPairCipher.decode(pair, firstKey, secondKey, thirdKey, fourthKey);
			decoded[i] = pair[0];
			decoded[i + 1] = pair[1];
		}
		char length = decoded[0];
		return new String(decoded, 1, length);
	}

}
