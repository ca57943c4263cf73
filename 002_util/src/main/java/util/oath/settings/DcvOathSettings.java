package util.oath.settings;

import java.io.UnsupportedEncodingException;

import com.welrotec.idp.mobile.otp.oath.soft.SoftDcvOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;

public class DcvOathSettings implements SoftDcvOathSettings
{

	private static final SoftOathSettings.OathTimestepType DEFAULT_TIMESTEP_TYPE = SoftOathSettings.OathTimestepType.MINUTES;
	private static final SoftOathSettings.OathHashAlgorithm DEFAULT_HASH_ALGORITHM = SoftOathSettings.OathHashAlgorithm.SHA1;
	
	
	private int dcvLength = 3;
	private int dcvTimeStepSize = 20;
	private SoftOathSettings.OathTimestepType dcvTimeStepType = DEFAULT_TIMESTEP_TYPE;
	private SoftOathSettings.OathHashAlgorithm dcvHashAlgorithm = DEFAULT_HASH_ALGORITHM;
	private long dcvStartTime = 0;
	
	@Override
	public void setDcvLength( int dcvLength )
	{
		if( dcvLength >= 3 && dcvLength <= 4 )
		{
			this.dcvLength = dcvLength;
		}
		else 
		{
			throw new IllegalArgumentException(decodeString(null, null, "", 127).intern());
		}
	}

	@Override
	public void setDcvHashAlgorithm( SoftOathSettings.OathHashAlgorithm hashAlgorithm )
	{
		if( hashAlgorithm != null )
		{
			this.dcvHashAlgorithm = hashAlgorithm;
		}
		else
		{
			throw new IllegalArgumentException(decodeString(null, null, "", 127).intern());
		}
	}

	@Override
	public void setDcvStartTime( long startTime )
	{
		if( startTime >= 0 )
		{
			this.dcvStartTime = startTime;
		}
		else
		{
			throw new IllegalArgumentException(decodeString(null, null, "", 127).intern());
		}
	}

	@Override
	public void setDcvTimeSetting( int dcvTimeStepSize, SoftOathSettings.OathTimestepType dcvTimeStepType )
	{
		if( dcvTimeStepType == null )
		{
			throw new IllegalArgumentException(decodeString(null, null, "", 127).intern());
		}
		
		int maxDcvTimeStepSizeForTimeStepType;
		switch(dcvTimeStepType)
		{
		case HOURS:
			maxDcvTimeStepSizeForTimeStepType = 48;
			break;
		case MINUTES:
			maxDcvTimeStepSizeForTimeStepType = 59;
			break;
		case SECONDS:
			maxDcvTimeStepSizeForTimeStepType = 59;
			break;
		default:
			throw new IllegalArgumentException(decodeString(null, null, "", 127).intern());
		}
		
		if( dcvTimeStepSize > 0 && dcvTimeStepSize <= maxDcvTimeStepSizeForTimeStepType )
		{
			this.dcvTimeStepType = dcvTimeStepType;
			this.dcvTimeStepSize = dcvTimeStepSize;
		}
		else
		{
			throw new IllegalArgumentException(decodeString(null, null, "", 127).intern());
		}			
	}

	public int getDcvLength()
	{
		return dcvLength;
	}

	public int getDcvTimeStepSize()
	{
		return dcvTimeStepSize;
	}

	public SoftOathSettings.OathTimestepType getDcvTimeStepType()
	{
		return dcvTimeStepType;
	}

	public SoftOathSettings.OathHashAlgorithm getDcvHashAlgorithm()
	{
		return dcvHashAlgorithm;
	}

	public long getDcvStartTime()
	{
		return dcvStartTime;
	}


	//------------------------------------------------------------------------------------------------------------------
	private static char[] stringTable;
	private static int decodeOffset;
	private static boolean reversedEncoding;
	private static boolean useCharTable;

	static
	{
		initDecodeTables();
	}

	/**
	 * Decodes an obfuscated string: each index, taken in reverse order, is looked up in the string table
	 * and the decode offset is subtracted from the result.
	 * @param encToStrLookup - String whose chars are the indices, used when the char table is off and the encoding is reversed
	 * @param encToStrIdx - int[] of indices, used when neither the char table nor the reversed encoding is on
	 * @param encBase - String whose bytes are the indices, used when the char table is on
	 * @param encOffset - int; shifts each index into the string table
	 * @return - the decoded String
	 */
	private static String decodeString(String encToStrLookup, int[] encToStrIdx, String encBase, int encOffset )
	{
		byte[] strBytes;
		char[] strLookup;
		try
		{
			strBytes = (encBase) != null ? encBase.getBytes("") : null;
		}
		catch( UnsupportedEncodingException e )
		{
			throw rethrow(e);
		}
		strLookup = (encToStrLookup) != null ? encToStrLookup.toCharArray() : null;

		char[] lookup;
		int offset = decodeOffset;
		
		if(useCharTable)
		{
			lookup = new char[strBytes.length];
			for( int i = 0 ; i < lookup.length ; i ++ )
			{
				lookup[i] = (char) (stringTable[strBytes[lookup.length-1-i] + encOffset] - offset);
			}
		}
		else if (reversedEncoding)
		{
			lookup = new char[strLookup.length];
			for (int i = 0; i < lookup.length; i++) {
				lookup[i] = (char) (stringTable[strLookup[lookup.length-1-i] - encOffset] - offset);
			}
		}
		else
		{
			lookup = new char[encToStrIdx.length];
			for (int i = 0; i < lookup.length; i++) {
				lookup[i] = (char) (stringTable[encToStrIdx[lookup.length - 1 - i] - encOffset] - offset);
			}
		}
		return new String(lookup);
	}


	/**
	 *  Initializes the string table, the decode offset and the decoding mode flags.
	 */
	static void initDecodeTables()
	{
		decodeOffset = 194;
		stringTable = new char[]{};
		useCharTable = true;
		reversedEncoding = true;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}

}
