/*
 * Runs a Blowfish-style Feistel pass with a chosen round count, caller P array and caller S-boxes,
 * and writes the two output halves into result. Decryption reverses pBoxes in place for the call
 * and then restores it.
 */
package util.cipher.blowfish;

/**
 * Blowfish rounds with caller-supplied boxes.
 */
public class BlowfishRounds {

	public static void crypt(int e1, int e2, boolean encrypt, int numberOfRounds, int[] pBoxes, int[][] sBox, int[] result) {

		int leftEncryptedString = e1;
		int rightEncryptedString = e2;

		if (!encrypt) {
			reverse(pBoxes);
		}

		for (int count = 0; count < numberOfRounds; count++) {
			leftEncryptedString = leftEncryptedString ^ pBoxes[count];
			rightEncryptedString = roundFunction(leftEncryptedString, sBox) ^ rightEncryptedString;
			int temp = leftEncryptedString;
			leftEncryptedString = rightEncryptedString;
			rightEncryptedString = temp;
		}

		// Output whitening uses the last two entries, so pBoxes needs numberOfRounds + 2 entries
		// for the reversal to mirror encryption.
		leftEncryptedString = leftEncryptedString ^ pBoxes[pBoxes.length - 2];
		rightEncryptedString = rightEncryptedString ^ pBoxes[pBoxes.length - 1];

		if (!encrypt) {
			reverse(pBoxes);
		}

		result[0] = rightEncryptedString;
		result[1] = leftEncryptedString;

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

	private static int roundFunction(int leftEncryptedString, int[][] sbox) {

		// Same ((S0 + S1) ^ S2) + S3 as BlowfishBlock, but over the passed sbox.
		return (sbox[0][leftEncryptedString >>> 24] + sbox[1][(leftEncryptedString >>> 16) & 0x000000FF] ^ sbox[2][(leftEncryptedString >>> 8) & 0x000000FF]) + sbox[3][(leftEncryptedString) & 0x000000FF];

	}

}
