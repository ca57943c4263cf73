/*
 * Pads byte arrays to whole blocks and cuts them back. encrypt appends the padding of the chosen
 * scheme, and decrypt keeps only the leading data bytes. deriveKey reuses encrypt to bring data to
 * a fixed key length, and computeLength gives the size encrypt allocates for the marker scheme.
 */
package util.crypto.codec2;

import java.util.Arrays;

/**
 * Block padding for the AES helpers: {@link #encrypt} pads data to whole cipher blocks before it
 * is encrypted, {@link #decrypt} strips the padding again after decryption.
 */
public final class AesCipher {

	/**
	 * Padding schemes.
	 */
	public enum CipherMode {
		/** ISO/IEC 7816-4: a 0x80 byte, then zeros; always adds at least one byte. */
		ENCRYPT,
		/** Zeros up to the end of the block; adds nothing to whole blocks. */
		DEFAULT
	}

	private AesCipher() {
	}

	/**
	 * @return data padded to a multiple of blockSize.
	 */
	public static byte[] encrypt(CipherMode mode, byte[] data, int blockSize) {
		if (mode == CipherMode.ENCRYPT) {
			// Arrays.copyOf zero-fills the tail, so only the marker byte needs writing. The padded
			// length always exceeds data.length, which keeps index data.length in range: 5 bytes
			// with block 8 gives 8 bytes, with the marker at index 5.
			byte[] padded = Arrays.copyOf(data, computeLength(true, data.length, blockSize));
			padded[data.length] = (byte) 0x80;
			return padded;
		}
		// Rounds up to the next multiple: 5 bytes with block 8 gives (5 + 7) / 8 * 8 = 8, and 16
		// bytes stay 16.
		return Arrays.copyOf(data, (data.length + blockSize - 1) / blockSize * blockSize);
	}

	/**
	 * @return the first length bytes of the padded data, which hold the data itself.
	 */
	public static byte[] decrypt(CipherMode mode, byte[] padded, int length) {
		return Arrays.copyOf(padded, length);
	}

	/**
	 * @return a key of length bytes: the data padded with the given scheme, cut to length.
	 */
	public static byte[] deriveKey(CipherMode mode, byte[] data, int length) {
		byte[] padded = encrypt(mode, data, length);
		try {
			return Arrays.copyOf(padded, length);
		} finally {
			// The intermediate padded copy is zeroed once the result is taken from it, even if
			// copying throws.
			Arrays.fill(padded, (byte) 0);
		}
	}

	/**
	 * @param padded true for the ISO/IEC 7816-4 padded length, false for the length itself.
	 * @return the length of data of the given length.
	 */
	public static int computeLength(boolean padded, int length, int blockSize) {
		if (!padded) {
			return length;
		}
		// Integer division plus one block, so a whole block still gains a full block: length 16
		// with block 16 gives 32, and 15 gives 16.
		return (length / blockSize + 1) * blockSize;
	}
}
