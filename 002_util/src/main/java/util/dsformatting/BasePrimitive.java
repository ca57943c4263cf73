/*
 * Gives formatting primitives a fixed numeric tag and name, plus a helper that wraps a subclass's
 * encoded value in a tag-and-length header. Subclasses supply toBytes for a SecureString value and
 * can pass their content through withLengthPrefix. toString is final and always returns
 * getDescription, which combines the name and the tag.
 */
package util.dsformatting;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import util.core.sdk.cipher.CharCipher;

public abstract class BasePrimitive implements Primitive
{

	/**
	 * Set once in the constructor; withLengthPrefix writes it as the leading header byte or bytes.
	 */
	private int tag;
	private String name;

	public BasePrimitive(int tag, String name)
	{
		this.tag = tag;
		this.name = name;
	}

	@Override
	public int getTag()
	{
		return tag;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDescription()
	{
		return name+decodeString("").intern()+tag;
	}

	@Override
	public final String toString()
	{
		return getDescription();
	}

	private static long decodeKey = 4706480979529959864L;

	// Decodes an obfuscated string constant
	private static String decodeString(String input) {
		long keyChars = decodeKey;
		char[] chars = input != null ? input.toCharArray() : null;
		chars = CharCipher.decipher(keyChars, chars);
		int maxChar = 4;
		while (maxChar < chars.length) {
			chars[maxChar] = (char) (chars[maxChar] ^ chars[maxChar % 4] ^ ((maxChar - 4) * keyChars));
			maxChar++;
		}
		return new String(chars, 4, chars.length - 4);
	}

	public abstract byte[] toBytes(SecureString input);
	
	// Prefixes the bytes with the tag and a length field
	protected byte[] withLengthPrefix(byte[] innerBytes) {
		int length = innerBytes.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Tags above 255 take two bytes, high byte first; smaller tags take one byte.
		if (tag > 255) {
			out.write((byte) (tag >> 8));
		}
		out.write((byte) (tag & 0xff));
		// Lengths up to 127 fit in one byte. Longer ones write 0x80 plus the count of length
		// bytes, then the length big-endian; for example, 300 gives size 2 and the bytes 0x82 0x01
		// 0x2C.
		if (length > 127) {
			int size = (int) Math.ceil((Math.log(length + 1) / (Math.log(2) * 8)));
			out.write((byte) (size | 0x80));
			while (size > 0) {
				size--;
				out.write((byte) (length >> (8 * size)));
			}
		} else {
			out.write((byte) length);
		}

		try {
			out.write(innerBytes);
		} catch (IOException e) {
			throw new IdpRuntimeException(e, decodeString("").intern());
		}

		return out.toByteArray();
	}

}
