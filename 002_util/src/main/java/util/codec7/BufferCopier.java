/*
 * Copies len bytes one at a time from an offset in one array to an offset in another.
 */
package util.codec7;

final class BufferCopier {

	static void copyBytes(final byte[] in, final int inOffset, final byte[] out, final int outOffset, final int len) {
		for (int i = 0; i < len; i++) {
			out[i + outOffset] = in[i + inOffset];
		}
	}
}
