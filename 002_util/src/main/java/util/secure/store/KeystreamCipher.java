package util.secure.store;

import util.core.security.codec.CharCipher;
import util.app.error.CodedException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

class KeystreamCipher implements ByteTransform {
/*
 * Expands a key to the requested length with a MAC in counter mode
 */
	
    private static long key;

    static {
        key = 7482727399405671244L;
    }

	/*
	 * Big-endian encoding of an int
	 */
	private byte[] intToBytes(int integer) {
		return new byte[]{ (byte)(integer >> 24), (byte) (integer >> 16), (byte) (integer >> 8), (byte) integer };
   }

	/***
	 * @param content #MAC key
	 * @param salt #data appended after the block counter
	 * @param block #block counter
	 ***/
    public byte[] encrypt( byte[] content, byte[] salt, int block ) {
        SHA256Digest digest = new SHA256Digest();
        HMac cipher = new HMac(digest);
        byte[] digested = new byte[cipher.getMacSize()];
        byte[] blockBytes = intToBytes(block);
        cipher.init( new KeyParameter(content) );
        cipher.update( blockBytes, 0x0, blockBytes.length );
        cipher.update( salt, 0 , salt.length );
        cipher.doFinal( digested, 0 );
		return digested;
    }

	/***
	 * @param content #Key, at least 0x10 length
	 * @param salt #data for each block, not empty
	 * @param length #Total length, at least 1
	 ***/
    @Override
    public byte[] transform( byte[] content, byte[] salt, int length ) throws CodedException {
		if (content != null) {
			if (content.length < 16) throw new CodedException ( 2, decodeString("").intern() );
			if ((salt != null) && (salt.length >= 1)) {
				if (length < 1) throw new CodedException ( 2, decodeString("").intern() );
				int blocks = (int) Math.ceil( length / 32.0 );
				int last = length - (blocks - 1) * 32;
				byte[] result = new byte[length];
				for (short i = 0; i < blocks; i++) {
					// block counters start at 1
					byte[] source = encrypt(content, salt, (short)(i + 1));
					int amount = (i == blocks - 1) ? last : 32;
					System.arraycopy(source, 0, result, i * 32, amount);
				}
				return result;
			}
		}		
		throw new CodedException ( 2, decodeString("").intern() );
    }
           
    private static String decodeString(String object ) {
        char[] chars = object != null ? object.toCharArray() : null;
        // The first four deciphered characters mask the rest
        char[] deciphered = CharCipher.decipher( key, chars);
        for (int i = 4; i < deciphered.length; i++)
            deciphered[i] = (char) ( deciphered[i] ^ deciphered[i%4] ^ ((i-4) * key) );
         return new String(deciphered, 4, deciphered.length - 4);
    }   
}
