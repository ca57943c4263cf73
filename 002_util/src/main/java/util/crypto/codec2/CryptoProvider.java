/*
 * Defines the contract for block ciphers that encrypt and decrypt byte arrays under a KeySpec and
 * a serial salt, plus a factory that picks the implementation by numeric mode. Modes 3 and 5 both
 * yield a ModeCipher built with that mode, 4 yields a PaddedCipher, and any other mode throws a
 * KeyException. The exception text comes from decryptString, which maps its input pair by pair
 * through CharMixer coordinates, keyTable and xorKey.
 */
package util.crypto.codec2;

import util.crypto.block.ModeCipher;
import util.crypto.block.PaddedCipher;
import util.idp.core.KeyException;
import util.keys.provider.KeySpec;
import util.idp.crypto.mixer.CharMixer;

public abstract class CryptoProvider {

	public abstract int blockSize();
	public abstract byte[] encrypt(KeySpec keySpec, byte[] serialSalt, byte[] in);
	public abstract byte[] decrypt(KeySpec keySpec, byte[] serialSalt, byte[] in);

	/**
	 * The default branch throws, and each case assigns a new object, so the result is never null;
	 * e.g. mode 6 throws.
	 */
	public static CryptoProvider create(final int mode)
	throws KeyException {
		CryptoProvider r = null;
		switch(mode) {
		default:
			throw new KeyException(decryptString((byte) 7, (int)21, "").intern());
		case 3:
		case 5:
			r = new ModeCipher(mode);
			break;
		case 4:
			r = new PaddedCipher(mode);
			break;
		}
		return r;
	}

	// Decodes a string by substituting character pairs through keyTable; equal pairs
	// and an odd trailing character are only shifted back.
	private static String decryptString(byte shift, int length, String stringValue) {
		char[] message = stringValue != null ? stringValue.toCharArray() : null;
		char[] table = keyTable;
		char key = xorKey;
		char[] out = new char[length];
		int end = length;
		if (end % 2 != 0) {
			end--;
			out[end] = (char)(message[end] - shift);
		}
		if (end > 1) {
			for (int i = 0; i < end; i += 2) {
				char x = message[i];
				char y = message[i + 1];
				if (x == y) {
					out[i] = (char)(x - shift);
					out[i + 1] = (char)(y - shift);
					continue;
				}
				// Each character is placed at a row and column by CharMixer under xorKey, and the
				// branches below choose new cells from them.
				int x1 = CharMixer.row(x, key);
				int x2 = CharMixer.column(x, key);
				int y1 = CharMixer.row(y, key);
				int y2 = CharMixer.column(y, key);
				if (x2 == y2) {
					// same column: advance both rows
					int x21 = CharMixer.advance(x1, key);
					int y21 = CharMixer.advance(y1, key);
					out[i] = table[CharMixer.cell(x21, x2, key)];
					out[i + 1] = table[CharMixer.cell(y21, y2, key)];
				} else if (x1 == y1) {
					// same row: advance both columns
					int x22 = CharMixer.advance(x2, key);
					int y22 = CharMixer.advance(y2, key);
					out[i] = table[CharMixer.cell(x1, x22, key)];
					out[i + 1] = table[CharMixer.cell(y1, y22, key)];
				} else {
					// otherwise swap the columns
					out[i] = table[CharMixer.cell(x1, y2, key)];
					out[i + 1] = table[CharMixer.cell(y1, x2, key)];
				}
			}
		}
		return new String(out);
	}
	/**
	 * Indexed by the cell numbers CharMixer returns.
	 */
	private static char keyTable[] = new char[]{};
	/**
	 * Passed as the key to every CharMixer call.
	 */
	private static char xorKey = 5;
}
