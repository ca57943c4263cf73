/*
 * Hands out random bytes, ints and hexadecimal strings, all drawn from one static SecureRandom
 * that every instance shares, so an instance holds no state of its own.
 */
package util.crypto.codec2;

import java.security.SecureRandom;

import util.idp.core.CodedException;

/**
 * Source of cryptographically strong random values for the SDK, backed by one
 * {@link SecureRandom}.
 */
public class RandomSource {

	private static final SecureRandom random = new SecureRandom();

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public RandomSource() {
	}

	public SecureRandom getSecureRandom() {
		return random;
	}

	public byte[] nextBytes(int count) throws CodedException {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	public byte[] randomBytes(int count) throws CodedException {
		return nextBytes(count);
	}

	public byte[] generate(int count) throws CodedException {
		return nextBytes(count);
	}

	public int nextInt() {
		return random.nextInt();
	}

	/** A string of the given length made of random hexadecimal digits. */
	public String nextString(int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the sixteen digits. Length 0 gives an empty
			// string, and a negative length throws when the array is created.
			chars[i] = HEX[random.nextInt(HEX.length)];
		}
		return new String(chars);
	}
}
