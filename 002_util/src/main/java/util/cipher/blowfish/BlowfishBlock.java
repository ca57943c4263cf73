/*
 * Runs one 16-round Blowfish pass on a 64-bit block held as four 16-bit chars, using a caller's
 * 18-entry P array and the S-boxes of BlowfishBoxes.instance. The result overwrites the chars and
 * is also returned as two ints. Decryption reverses the P array in place and restores it before
 * returning.
 */
package util.cipher.blowfish;

/**
 * Blowfish block.
 */
public class BlowfishBlock {

	public static int[] crypt(char[] charBlock, int[] pBoxes, boolean encrypt) {

		// Char is unsigned, so char 0 fills the high 16 bits and char 1 the low 16 with no sign
		// extension.
		int leftEncryptedString = ((int) charBlock[0] << 16) + charBlock[1];
		int rightEncryptedString = ((int) charBlock[2] << 16) + charBlock[3];

		if (!encrypt) {
			reverse(pBoxes);
		}

		for (int count = 0; count < 16; count++) {
			leftEncryptedString = leftEncryptedString ^ pBoxes[count];
			rightEncryptedString = roundFunction(leftEncryptedString) ^ rightEncryptedString;
			int temp = leftEncryptedString;
			leftEncryptedString = rightEncryptedString;
			rightEncryptedString = temp;
		}

		leftEncryptedString = leftEncryptedString ^ pBoxes[16];
		rightEncryptedString = rightEncryptedString ^ pBoxes[17];

		// Right comes first, which undoes the swap made at the end of round 16.
		int[] newCipherText = {rightEncryptedString, leftEncryptedString};

		charBlock[0] = (char) (rightEncryptedString >>> 16);
		charBlock[1] = (char) rightEncryptedString;
		charBlock[2] = (char) (leftEncryptedString >>> 16);
		charBlock[3] = (char) leftEncryptedString;

		if (!encrypt) {
			reverse(pBoxes);
		}

		return newCipherText;
	}

	/**
	 * Reverses the array, as the boxes are used in reverse order when
	 * decrypting.
	 */
	private static void reverse(int[] pBoxes) {

		for (int count = 0; count < pBoxes.length / 2; count++) {
			int temp = pBoxes[count];
			pBoxes[count] = pBoxes[pBoxes.length - count - 1];
			pBoxes[pBoxes.length - count - 1] = temp;
		}
	}

	private static int roundFunction(int leftEncryptedString) {

		BlowfishBoxes sbox = BlowfishBoxes.instance;

		// Java binds + tighter than ^, so this is ((S0 + S1) ^ S2) + S3, and >>> keeps the top
		// index in 0..255.
		return (sbox.sBoxes[0][leftEncryptedString >>> 24] + sbox.sBoxes[1][(leftEncryptedString >>> 16) & 0x000000FF] ^ sbox.sBoxes[2][(leftEncryptedString >>> 8) & 0x000000FF]) + sbox.sBoxes[3][(leftEncryptedString) & 0x000000FF];

	}

}
