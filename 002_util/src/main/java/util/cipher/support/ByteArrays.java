package util.cipher.support;

import java.nio.ByteBuffer;

import util.secure.crypto.api.CryptoException;
import util.codec6.CodecProvider;

public final class ByteArrays {
	/**
	 * Sanitizes multiple <code>byte</code> array containing sensitive data by overwriting it with all
	 * <code>0xFF</code> bytes.
	 * @param arrays The arrays containing sensitive data.
	 */
	public static void wipeAll(final byte[]... arrays) {
		for (final byte[] array : arrays) {
			fillWithOnes(array);
		}
	}

	/**
	 * Sanitizes a <code>byte</code> array containing sensitive data by overwriting it with all
	 * <code>0xFF</code> bytes.
	 * @param bytes The array containing sensitive data.
	 */
	public static void fillWithOnes(final byte[] bytes) {
		if (bytes == null) {
			return;
		}
		for (int index = 0, length = bytes.length; index < length; ++index) {
			bytes[index] = (byte)0xFF;
		}
	}

	/**
	 * Sanitizes multiple <code>char</code> array containing sensitive data by overwriting it with all
	 * <code>0xFF</code> chars.
	 * @param arrays The arrays containing sensitive data.
	 */
	public static void wipeAllChars(final char[]... arrays) {
		final int max = 255;
		for (char[] array : arrays) {
			if (array != null) {
				for (int index = 0, length = array.length; index < length; ++index) {
					array[index] = (char)max;
				}
			}
		}
	}

	/**
	 * Checks whether the specified <code>byte</code> array is <code>null</code> or empty.
	 * @param bytes The <code>byte</code> array to check.
	 * @return <code>true</code> if the array is <code>null</code> or empty.
	 */
	public static boolean isNullOrEmpty(final byte[] bytes) {
		/* Return true if the array is null or empty. */
		return bytes == null || bytes.length == 0;
	}

	/**
	 * Performs the exclusive-OR (XOR) between two <code>byte</code> arrays.
	 * @param array1 The first <code>byte</code> array.
	 * @param array2 The second <code>byte</code> array.
	 * @return The resulting <code>byte</code> array obtained from the exclusive-OR between the two source arrays.
	 * @throws IllegalArgumentException If any of the two specified arrays is <code>null</code> or empty or if
	 *                                  they do not have the same length.
	 */
	public static byte[] xor(final byte[] array1, final byte[] array2) throws IllegalArgumentException {
		/* Check that both input arrays are non-empty and have the same length. */
		if(isNullOrEmpty(array1) || isNullOrEmpty(array2)) {
			throw new IllegalArgumentException(decode("", new int[]{}, false).intern()); //$NON-NLS-1$
		}
		if(array1.length != array2.length) {
			throw new IllegalArgumentException(decode("", new int[]{}, false).intern()); //$NON-NLS-1$
		}
		
		/* Allocate the result array and perform the XOR operation byte-by-byte. */
		byte[] result = new byte[array1.length];
		for(int index = 0, length = result.length; index < length; ++index) {
			/* XOR between the two operands. */
			byte byte1 = array1[index];
			byte byte2 = array2[index];
			result[index] = (byte)(~(byte1 & byte2) & (byte1 | byte2));
		}
		return result;
	}

	/**
	 * Permutes an input <code>byte</code> array following the specified permutation.
	 * @param input The input <code>byte</code> array.
	 * @param permutation The permutation to apply to the input array.
	 * @return The permuted input <code>byte</code> array.
	 */
	public static byte[] permute(final byte[] input, final byte[] permutation) {
		/* Allocates the result array. */
		byte[] output = new byte[input.length];
		
		/* Permutes the input bytes. */
		for(int index = 0, length = permutation.length; index < length; ++index) {
			output[index] = input[permutation[index]];
		}
		
		/* Returns the permuted input. */
		return output;
	}

	/**
	 * Inversely permutes an input <code>byte</code> array following the specified permutation. Inverse
	 * permutation is used for reversing the permutation performed by the
	 * {@link #permute(byte[], byte[]) permute} method.
	 * @param input The permuted <code>byte</code> array.
	 * @param permutation The permutation to invert in the input array.
	 * @return The original <code>byte</code> array, before it was permuted by the
	 *         {@link #permute(byte[], byte[]) permute} method.
	 */
	public static byte[] inversePermute(final byte[] input, final byte[] permutation) {
		/* Allocates the result array. */
		byte[] output = new byte[input.length];
		
		/* Inversely permutes the input bytes. */
		for(int index = 0, length = permutation.length; index < length; ++index) {
			output[permutation[index]] = input[index];
		}
		
		/* Returns the inversely permuted input. */
		return output;
	}

	/**
	 * Obtains a random number between 0 (inclusive) and the specified maximum (exclusive).
	 * @param max The upper bound (exclusive) of the range of possible random numbers.
	 * @return A random number between 0 (inclusive) and the upper limit (exclusive).
	 * @throws CryptoException If the input maximum value is less than or equal to 0.
	 */
	public static int randomBelow(final int max) throws CryptoException {
		/* Check the input maximum limit. */
		if(max <= 0) {
			throw new CryptoException(decode("", new int[]{}, true).intern()); //$NON-NLS-1$
		}

		/* Securely generate a pseudo-random integer number. */
		final int size = Integer.SIZE / Byte.SIZE;
		byte[] bytes = new byte[size];
		CodecProvider.getProvider().nextBytes(bytes);
		return Math.abs(ByteBuffer.wrap(bytes).getInt() % max);
	}

	/**
	 * Shuffles a <code>byte</code> array by swapping each element with a randomly chosen one, using a
	 * secure random number generator provided by the {@link CodecProvider CodecProvider}.
	 * @param bytes The <code>byte</code> array to shuffle.
	 * @return The shuffled input <code>byte</code> array.
	 * @throws CryptoException If an error occurred while securely shuffling the array.
	 */
	public static byte[] shuffle(final byte[] bytes) throws CryptoException {
		/* Shuffle the array by swapping each element with a random one. */
		for(int index = 0, length = bytes.length; index < length; ++index) {
			/* Get the random index to swap elements with. */
			int indexSwap = randomBelow(length);

			/* Swap the elements. */
			byte element = bytes[index];
			bytes[index] = bytes[indexSwap];
			bytes[indexSwap] = element;
		}

		/* Return the shuffled array. */
		return bytes;
	}

	/**
	 * Fills the specified <code>byte</code> array with incremental values, starting at 0. The values should
	 * be assumed to be unsigned.
	 * @param array The <code>byte</code> array to fill.
	 * @return The filled array.
	 */
	public static byte[] fillWithIndices(final byte[] array) {
		/* Fill the array with incremental values. */
		for(int index = 0, length = array.length; index < length; ++index) {
			array[index] = (byte)index;
		}
		return array;
	}

	/**
	 * Converts a <code>byte</code> array to a <code>char</code> array.
	 * @param bytes The <code>byte</code> array to convert.
	 * @return The <code>char</code> array to which the <code>byte</code> array was converted to.
	 */
	public static char[] toChars(final byte[] bytes) {
		/* Allocate the result array. */
		char[] chars = new char[bytes.length];
		for(int index = 0, length = bytes.length; index < length; ++index) {
			chars[index] = (char)bytes[index];
		}
		return chars;
	}
	private static char[] table;
	static {
		table = new char[]{};
	}
	/* Rebuilds a string from a slice of the character table, applying the encoded transformations. */
	private static String decode(final String data, final int[] props, final boolean flip) {
		byte[] bytes = data == null ? null : data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		int idx = props[0], size = props[1], delta = props[2], shift = props[3];
		char[] result = new char[size];
		System.arraycopy(table, idx, result, 0, size);
		if(bytes != null) {
			char[] buffer = new char[size];
			char prev = 0;
			for(int i = 0; i < size; i++) {
				buffer[i] = (char)(((result[i] << 1) + (bytes[i] == 1 ? 1 : 0) - prev));
				prev = buffer[i];
			}
			result = buffer;
		}
		if(shift > 0) {
			char[] buffer = new char[size];
			System.arraycopy(result, 0, buffer, 0, size);
			System.arraycopy(buffer, 0, result, size - shift, shift);
			System.arraycopy(buffer, shift, result, 0, size - shift);
		}
		if(flip) {
			char[] buffer = new char[size];
			for(int i = 0; i < size; i++) {
				buffer[i] = result[size - i - 1];
			}
			result = buffer;
		}
		if(delta > 0) {
			for(int i = 0; i < size; i++) {
				result[i] -= props[2];
			}
		}
		return new String(result);
	}
}
