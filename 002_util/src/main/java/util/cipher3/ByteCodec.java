/*
 * Converts and checks text and byte data through static methods: character-class tests, integer
 * lists to bytes, decimal strings to bytes through HexCodec, byte-array comparison and
 * deduplicated character lists. toCharList builds on normalizeText, and toCharList and hexToBytes
 * take fallback text from unscrambleText, which rebuilds strings from slices of the shared chars
 * table.
 */
package util.cipher3;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import util.hex.HexCodec;

public final class ByteCodec {

	/**
	 * Reads offset, length, subtraction amount and rotation from t[0..3] and copies that slice of
	 * chars. When input bytes exist, each char becomes twice the table char, plus one where the
	 * byte is 1, minus the previous result. The text is then rotated left by pos, optionally
	 * reversed, and finally shifted down by t[2].
	 */
	private static String unscrambleText(boolean reversed, String input, int[] t) {
		byte[] b;
		try {
			b = input == null ? null : input.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		boolean flip = reversed;
		byte[] b2 = b;
		int[] t2 = t;
		int off = t2[0];
		int len = t2[1];
		int size = t2[2];
		int pos = t2[3];
		char[] temp = chars;
		char[] c = new char[len];
		System.arraycopy(temp, off, c, 0, len);
		if (b2 != null) {
			char[] c2 = new char[len];
			char l = 0;
			for (int i = 0; i < len; ++i) {
				c2[i] = (b2[i] == 1) ? (char) ((c[i] << 1) + 1 - l) : (char) ((c[i] << 1) - l);
				l = c2[i];
			}
			c = c2;
		}
		if (pos > 0) {
			char[] c3 = new char[len];
			System.arraycopy(c, 0, c3, 0, len);
			System.arraycopy(c3, 0, c, len - pos, pos);
			System.arraycopy(c3, pos, c, 0, len - pos);
		}
		if (flip) {
			char[] c4 = new char[len];
			for (int i = 0; i < len; i++) {
				c4[i] = c[len - i - 1];
			}
			c = c4;
		}
		if (size > 0) {
			for (int i = 0; i < len; ++i) {
				c[i] = ((char) (c[i] - t[2]));
			}
		}
		return new String(c);
	}

	// Checks that every byte is an ASCII digit.
	public static boolean isHexBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			if (b < 48 || b > 57) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphanumeric(String input) {
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if ((c < '0' || c > '9') &&
			(c < 'A' || c > 'Z') &&
			(c < 'a' || c > 'z')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * byteValue keeps only the low eight bits, so 300 becomes 44; a null element throws on
	 * unboxing.
	 */
	public static byte[] toByteArray(List<Integer> chars) {
		byte[] b = new byte[chars.size()];
		for (int i = 0; i < chars.size(); i++) {
			b[i] = chars.get(i).byteValue();
		}
		return b;
	}

	/**
	 * Null or empty input throws, but whitespace-only input passes the check and yields an empty
	 * list after normalizing.
	 */
	public static ArrayList<Character> toCharList(String input) {
		ArrayList<Character> list = new ArrayList<>();
		if (input != null && input.length() > 0) {
			char[] arrayOfChars = normalizeText(input).toCharArray();
			for (int i = 0; i < arrayOfChars.length; i++) {
				list.add(i, Character.valueOf(arrayOfChars[i]));
			}
			return list;
		}
		throw new IllegalArgumentException(
		unscrambleText(false, "", new int[]{}).intern());
	}

	public static boolean bytesEqual(byte[] one, byte[] two) {

		boolean isEqual = true;
		if (one.length != two.length) {
			return false;
		}
		// Compares every byte instead of stopping at the first difference.
		for (int i = 0; i < one.length; i++) {
			if (one[i] != two[i]) {
				isEqual = false;
			}
		}
		return isEqual;
	}

	/**
	 * Parses hexStr as base 10, not hex: "255" gives "ff", one byte, while "256" gives the
	 * odd-length "100", which gets a prefix before decoding; zero yields a single zero byte.
	 */
	public static byte[] hexToBytes(String hexStr) {
		if (hexStr.trim().equals("")) {
			hexStr = unscrambleText(false, "", new int[]{}).intern();
		}

		BigInteger decimal = new BigInteger(hexStr, 10);
		byte[] bytes;
		if (decimal.equals(BigInteger.ZERO)) {
			bytes = new byte[]{0};
		} else {
			String hex = decimal.toString(16);
			if (hex.length() % 2 != 0) {
				hex = unscrambleText(false, "", new int[]{}).intern()
				+ hex;
			}
			bytes = HexCodec.hexToBytes(hex);
		}
		return bytes;
	}

	// Keeps the first occurrence of each character of the trimmed text.
	public static String normalizeText(String s) {
		// Because each append is trimmed, spaces are never kept, so "a b a" becomes "ab".
		String result = s.trim();
		String tmp = "";
		if (!TextUtils.isEmpty(result)) {
			for (int index = 0; index < result.length(); index++) {
				int matches = 0;
				for (int i = 0; i < tmp.length(); i++) {
					if (result.charAt(index) == tmp.charAt(i)) {
						matches++;
					}
				}
				if (matches == 0) {
					tmp = tmp.concat(String.valueOf(result.charAt(index))).trim();
				}
			}
		}
		return tmp;
	}

	/**
	 * Shared character table that unscrambleText slices by offset and length.
	 */
	private static char[] chars = new char[]{};

}
