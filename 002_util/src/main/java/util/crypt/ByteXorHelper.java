package util.crypt;

import util.mathutil.CharShuffler;

public final class ByteXorHelper
{
	// key used to decode the encoded strings
	private static long key = -3104558066618457382L;
	private static final String STR_INVALID_KEY_ARGUMENT = ""; 
	
	/***
	 * Securely wipes the buffer.
	 */
	public static void wipe( byte[] buffer )
	{
		if( buffer == null )
		{
			return;
		}
		
		for( int i = 0; i < buffer.length; i++ )
		{
			buffer[i] = (byte) 0xFF;
		}
	}
	
	/***
	 * Returns true if the key is null, empty or made up of zero bytes only.
	 */
	public static boolean isValidKey( byte[] key )
	{
		if( key == null || key.length == 0 )
		{
			return true;
		}
		
		if( !allNonZero( key ) )
		{
			return false;
		}
		
		return true;
	}
	
	// returns true only if every byte of the key is zero
	private static boolean allNonZero( byte[] key )
	{
		boolean allNonZero = true;
		for( byte b : key )
		{
			if( b != 0 )
			{
				allNonZero = false;
			}
		}
		
		return allNonZero;
	}
	
	/***
	 * Xors two keys against each other.
	 */
	public static byte[] xorBytes( byte[] key, byte[] key2 ) throws IllegalArgumentException
	{
		if( isValidKey( key ) || isValidKey( key2 ) )
		{
			throw new IllegalArgumentException( decodeString( STR_INVALID_KEY_ARGUMENT ).intern() );
		}

		if( key.length != key2.length )
		{
			throw new IllegalArgumentException( decodeString( STR_INVALID_KEY_ARGUMENT ).intern() );
		}

		byte[] result = new byte[ key.length ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = (byte)(~( key[i] & key2[i] ) & ( key[i] | key2[i] ));
		}
		
		return result;
	}
	
	//string helpers
	
	private static String decodeString( String str )
	{
		char[] decoderChars = str != null ? str.toCharArray() : null;
	
		//this method shuffles chars
		decoderChars = CharShuffler.shuffle( key, decoderChars );
		
		// the first four chars seed the xor for the remaining ones
		for( int i = 4; i < decoderChars.length; i++ )
		{
			decoderChars[i] = (char) ( decoderChars[i] ^ decoderChars[i % 4] ^ (i - 4) * key );
		}

		return new String( decoderChars, 4, decoderChars.length - 4 );
	}
}
