/*
 * Derives time-based OATH values. computeChallenge turns the time elapsed since startTime into an
 * 8-byte big-endian step counter, and computeWindowStart gives the end of the current step window.
 * Both use timestepSeconds for the step length, and when the type is NONE they return null and
 * Long.MAX_VALUE. validateAlgorithm accepts only SHA256 for locked key material.
 */
package util.oath;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OathHashAlgorithm;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OathTimestepType;

import java.math.BigInteger;

import util.device.probe.CodecUtil;
import util.fingerprint.model.KeyMaterial;

public final class OathCodeGenerator {

	private static char[] encodedChars = new char[] {};

	private static long xorKey = 2341163728028561342L;

	public static byte[] computeChallenge(long currentTimeMillis, OathTimestepType oathTimestepType, int timeSteps,
			long startTime) {
		if (!oathTimestepType.equals(OathTimestepType.NONE)) {
			int timestepSeconds = timestepSeconds(oathTimestepType);

			if (0 == timeSteps) {
				throw new IllegalArgumentException(decode(25, '\u0353', 0).intern());
			}

			if (startTime < 0) {
				throw new IllegalArgumentException(decode(25, '\u0353', 0).intern());
			}

			if (startTime > currentTimeMillis) {
				throw new IllegalArgumentException(decode(18, '\u4ee5', 25).intern());
			}

			// BigInteger parses this string as a decimal number, so the elapsed difference forms
			// its digits.
			String string = decode(1, '\u3894', 43).intern() + (currentTimeMillis - startTime);
			BigInteger bigInteger = new BigInteger(string);
			String string2 = decode(1, '\u3894', 43).intern() + (timeSteps * timestepSeconds);
			BigInteger bigInteger2 = new BigInteger(string2);
			// For example, 90000 elapsed with 30 steps of SECONDS gives 90000 / 30 = 3.
			BigInteger divide = bigInteger.divide(bigInteger2);
			byte[] byteArray = null;
			try {
				byteArray = divide.toByteArray();
				byte[] expandedSecret = new byte[8];
				// Right-aligns the counter, so a toByteArray result of {3} lands in the last of
				// the 8 bytes and the leading bytes stay zero.
				System.arraycopy(byteArray, 0, expandedSecret, expandedSecret.length - byteArray.length,
						byteArray.length);
				return expandedSecret;
			} finally {
				// Runs after the copy and also on exceptions, so the intermediate array always
				// reaches scrambleBytes.
				CodecUtil.scrambleBytes(byteArray);
			}
		}
		return null;
	}

	private static int timestepSeconds(OathTimestepType oathTimestepType) {
		// Starts at 1 so the multiplications give 3600 for HOURS and 60 for MINUTES, while SECONDS
		// stays at 1.
		int position = 1;

		switch (oathTimestepType) {
		case HOURS:
			position *= 60 * 60;
			break;
		case MINUTES:
			position *= 60;
			break;
		case SECONDS:
			break;
		default:
			throw new IllegalArgumentException(decode(22, '\0', 44).intern());
		}

		return position;
	}

	public static long computeWindowStart(long currentTimeMillis, OathTimestepType oathTimestepType, int timeSteps,
			long startTime) {
		long windowStart = Long.MAX_VALUE;
		if (!oathTimestepType.equals(OathTimestepType.NONE)) {
			// Casting to long before multiplying keeps a large timeSteps from overflowing int.
			long timestepSeconds = ((long) timeSteps) * timestepSeconds(oathTimestepType);

			// Floors the elapsed time to whole steps and adds one step: start 0, step 30 and
			// current 95 give 0 + 30 + 90 = 120.
			windowStart = startTime + timestepSeconds
					+ ((currentTimeMillis - startTime) / timestepSeconds) * timestepSeconds;
		}
		return windowStart;
	}

	public static void validateAlgorithm(KeyMaterial keyMaterial, OathHashAlgorithm oathHashAlgorithm)
			throws IdpException {
		// Unlocked key material accepts any algorithm.
		if (keyMaterial.isLocked()) {
			if (oathHashAlgorithm != OathHashAlgorithm.SHA256) {
				throw new IllegalArgumentException(decode(123, '\u5400', 66).intern());
			}
		}
	}

	// Decodes a string from the encoded character table.
	private static String decode(int length, char key, int offset) {
		char[] cs = new char[length];
		for (int i = 0; i < length; i++)
			cs[i] = (char) (encodedChars[offset + i] ^ (i * xorKey) ^ key);
		return new String(cs);
	}

}
