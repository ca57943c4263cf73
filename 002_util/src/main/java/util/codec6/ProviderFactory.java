/*
 * Builds a FingerprintSource of the implementation chosen by a ProviderType, passing it the given
 * class name. A missing type or a null or empty name raises CryptoException code 10310, with its
 * message rebuilt from charTable by decodeString. decodeString copies a slice of the table and can
 * then apply, in a fixed order, a running difference driven by a byte string, a rotation, a
 * reversal and a subtraction.
 */
package util.codec6;

import util.secure.crypto.api.CryptoException;
import util.secure.crypto.api.FingerprintSource;
import util.secure.crypto.api.ProviderType;

public class ProviderFactory
{
	private static char[] charTable = new char[]{};

	/**
	 * Returns null for any type outside the three handled cases.
	 */
	public FingerprintSource createProvider(ProviderType type, String className) throws CryptoException
	{
		if (className == null || className.length() == 0 || type == null) {
			throw new CryptoException(decodeString(new int[]{}, "", false).intern(), 10310);
		} else {
			switch (type) {
			case REFLECTIVE_CIPHER:
				return new ReflectiveCipher(className);
			case SIGNATURE_VERIFIER:
				return new SignatureVerifier(className);
			case CIPHER_CODEC:
				return new CipherCodec(className);
			}
		}
		return null;
	}

	// Rebuilds an encoded string from charTable
	private static String decodeString(int[] seeds, String s, boolean flag)
    {
		try {
	        // ISO-8859-1 gives one byte per char, so arr[counter] lines up with counter; arr needs
	        // at least length bytes.
	        byte[] arr = s != null ? s.getBytes("ISO-8859-1") : null;
	        int startIndex = seeds[0];
	        int length = seeds[1];
	        int cipherMagic = seeds[2];
	        int flipBit = seeds[3];
	        char retVal[] = new char[length];

	        System.arraycopy(charTable, startIndex, retVal, 0, length);
	        if(arr != null)
	        {
	            char chars[] = new char[length];
	            char prevChar = 0;
	            for(int counter = 0; counter < length; counter++)
	            {
	                if (arr[counter] == 1) {
	                    // Each char is twice the table char, plus 1 where the byte is 1, minus the
	                    // previous output char. For example, table chars 3 and 5 with bytes 1 and
	                    // 0 give 7, then 10 - 7 = 3.
	                    chars[counter] = (char) ((retVal[counter] << 1) + 1 - prevChar);
	                } else {
	                    chars[counter] = (char) ((retVal[counter] << 1) - prevChar);
	                }
	                prevChar = chars[counter];
	            }

	            retVal = chars;
	        }
	        if(flipBit > 0)
	        {
	            char tmp[] = new char[length];
	            System.arraycopy(retVal, 0, tmp, 0, length);
	            // Rotates left by flipBit: with length 5 and flipBit 2, "abcde" becomes "cdeab".
	            System.arraycopy(tmp, 0, retVal, length - flipBit, flipBit);
	            System.arraycopy(tmp, flipBit, retVal, 0, length - flipBit);
	        }
	        if(flag)
	        {
	            char tmp[] = new char[length];

	            for(int j = 0; j < length; j++)
	            {
	                tmp[j] = retVal[length - j - 1];
	            }

	            retVal = tmp;
	        }
	        if(cipherMagic > 0)
	        {
	            for(int k = 0; k < length; k++)
	            {
	                retVal[k] = (char)(retVal[k] - seeds[2]);
	            }

	        }
	        return new String(retVal);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
    }

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
