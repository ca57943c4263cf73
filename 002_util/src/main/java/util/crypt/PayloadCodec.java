/*
 * Hashes a key with SHA-256 and computes an HMAC-SHA256 tag over data under a given key, using
 * Bouncy Castle, and hands out fresh HMac objects. Argument checks throw IllegalArgumentException
 * with a message built by decodeString from numeric offsets and static tables. Each call creates
 * its own digest and MAC, so calls share no state beyond those static tables.
 */
package util.crypt;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public final class PayloadCodec
{
	// tables and offsets used to decode the encoded strings
	private final static int indexBias = -2103441405;
	private final static int charBias = 31;
	private final static int charKey = -438752751;
	
	private final static byte[] byteTable = {};
	
	private static short[] shortTable;
	
	/**
	 * Returns the HMAC-SHA256 tag of the whole of data under key; a null or empty key or data is
	 * rejected.
	 */
	public static byte[] decodePayload( byte[] key, byte[] data )
	{
		if( key == null || key.length == 0 )
		{
			throw new IllegalArgumentException( decodeString( -32, 2103441405, (byte) 0, (short) 119, 438752824 ).intern());
		}
		
		if( data == null || data.length == 0 )
		{
			throw new IllegalArgumentException( decodeString( -32, 2103441416, (byte) 0, (short) 116, 438752824 ).intern());
		}
		
		KeyParameter param = new KeyParameter( key, 0, key.length );
		
		SHA256Digest codecDecryptor = new SHA256Digest();
		HMac decryptCodec = new HMac( codecDecryptor );
		decryptCodec.init( param );
		
		decryptCodec.update( data, 0, data.length );
		
		// SHA-256 gives 32 bytes, the same size as the HMAC output, so the buffer exactly fits
		// what doFinal writes.
		byte[] buffer = new byte[ codecDecryptor.getDigestSize() ];
		decryptCodec.doFinal( buffer, 0 );
		
		return buffer;
	}

	/**
	 * Returns the SHA-256 hash of the key; an empty key is hashed, and only null is rejected.
	 */
	public static byte[] encodePayload( byte[] key )
	{
		if( key == null )
		{
			throw new IllegalArgumentException( decodeString( -32, 2103441428, (byte) 0, (short) 5, 438752819 ).intern());
		}

		SHA256Digest digest = new SHA256Digest();
		digest.update( key, 0, key.length );
		
		byte[] keyData = new byte[ digest.getDigestSize() ];
		digest.doFinal( keyData, 0 );
		
		return keyData;
	}
	
	/**
	 * The returned HMac has no key yet, so init must be called before update.
	 */
	public static HMac newCodec()
	{
		return new HMac( new SHA256Digest() );
	}
	
	/**
	 * The first char is soBias plus charKey; each later char adds to the previous one a table
	 * entry plus valueMask, xored with byteValueIndex.
	 */
	private static String decodeString( int biasType1, int biasType2, byte byteValueIndex, short valueMask, int soBias )
	{
		final StringBuilder builder = new StringBuilder();
		// A sum of -1 marks that the length is read from the table rather than given directly.
		final boolean biasType2Threshold = ((biasType1 + charBias) == -1);
		
		// the length is either given directly or read from the table
		int stringByteLength = biasType1 + charBias;
		if( biasType2Threshold )
		{
			if( byteTable != null )
			{
				stringByteLength = (byte) (byteTable[biasType2 + indexBias] + charBias);
			}
			else
			{
				stringByteLength = (short) (shortTable[biasType2 + indexBias] + charBias);
			}
		}
		
		if(stringByteLength > 0)
		{
			// Entries are read backwards from this index, one for each char after the first.
			int tableIndex = biasType2 + stringByteLength - 2 + indexBias + ((biasType2Threshold) ? 1 : 0);
			char charValue = (char) (soBias + charKey);
			builder.append(charValue);

			for(int strIndex = 1; strIndex < stringByteLength; strIndex++)
			{
				if( byteTable != null )
				{
					charValue += (byte) (byteTable[tableIndex--] + valueMask) ^ byteValueIndex;
				}
				else
				{
					charValue += (short) (shortTable[tableIndex--] + valueMask) ^ byteValueIndex;
				}
				builder.append(charValue);
			}
		}
		
		return builder.toString();
	}
}
