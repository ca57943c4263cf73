/*
 * Builds code-6 CodedExceptions whose messages come from String.format in the default locale. The
 * one-argument constructor formats a single int. The two-argument constructor formats two ints.
 * Each template comes from decodeString, which shifts every char by key minus decodeKey, rotates
 * the result left and may reverse it. The static decodeIndex is shared and rewritten on every
 * decode.
 */
package util.messages;

import java.util.Locale;

import util.cache.check.CodedException;

/**
 * Coded exception (code 6) whose message is formatted from an encoded template.
 */
public class FormattedException2 extends CodedException {

	public FormattedException2(final int ordinal) {
		// This template is decoded with rotation 15, key 128, 44 chars and reversal.
		super(6,
				String.format(Locale.getDefault(), decodeString(15, 128, 44, "", true).intern(), new Object[] { Integer.valueOf(ordinal) }));
	}

	public FormattedException2(final int ordinal, final int paringFlag) {

		super(6,
				String.format(Locale.getDefault(), decodeString(7, 127, 75, "", false).intern(), new Object[] { Integer.valueOf(ordinal), Integer.valueOf(paringFlag) }));
	}

	private static int decodeIndex = 0;

	private static int decodeSeed = 1;

	private static int decodeKey = 43;

	// Shifts each encoded char by (key - decodeKey), rotates the result and optionally reverses it.
	private static String decodeString(int rotation, final int key, int plainLength, String cipherText, final boolean reverseText) {
		// With decodeSeed fixed at 1, this sets decodeIndex to 94. At the reversal step it becomes
		// 56, which is even, so the full-reversal branch is taken.
		decodeIndex = (decodeSeed + 93) % 128;
		final char[] encText = cipherText != null ? cipherText.toCharArray() : null;
		char[] dcrt = new char[plainLength];
		int i = 0;
		while (true) {
				if (i < plainLength); else {
				if (rotation > 0) {
					final char[] dcrt_buff = new char[plainLength];
					System.arraycopy(dcrt, 0, dcrt_buff, 0, plainLength);
					// This is a left rotation: with length 5 and rotation 2, "abcde" becomes
					// "cdeab".
					System.arraycopy(dcrt_buff, 0, dcrt, plainLength - rotation, rotation);
					System.arraycopy(dcrt_buff, rotation, dcrt, 0, plainLength - rotation);
				}
				if (reverseText) {
					decodeIndex = (decodeSeed + 55) % 128;
					if ((decodeIndex % 2) == 0) {
						char dcrt_buff[] = new char[plainLength];
						int k = 0;
						while (true) {
								if (k < plainLength); else {
								break;
							}
							{
								dcrt_buff[k] = dcrt[(plainLength - k) - 1];
								{
									k++;
								}
							}
						}
						dcrt = dcrt_buff;
					} else {
						char dcrt_buff[] = new char[plainLength];
						// Starting at 1 leaves dcrt_buff[0] as the zero char.
						int k = 1;
						while (true) {
								if (k < plainLength); else {
								break;
							}
							{
								dcrt_buff[k] = dcrt[(plainLength - k) - 1];
								{
									k++;
								}
							}
						}
						dcrt = dcrt_buff;
					}
				}
				break;
			}
			// The net shift is key - 43: 85 for key 128, 84 for key 127.
			dcrt[i] = (char) (key + encText[i]);
				dcrt[i] -= decodeKey;
				{
					i++;
				}
		}
		return new String(dcrt);
	}
}
