/*
 * Keeps its own copy of a byte range and passes it as Bouncy Castle cipher parameters.
 */
package util.codec7;

import org.bouncycastle.crypto.CipherParameters;

public class ByteWrapper implements CipherParameters {

	public ByteWrapper(final byte[] data) {
		this(data, 0, data.length);
	}

	public ByteWrapper(final byte[] data, final int offset, final int length) {
		// The new array is sized to length, so the copy starts at index zero.
		this.data = new byte[length];
		BufferCopier.copyBytes(data, offset, this.data, 0, length);
	}

	public byte[] getBytes() {
		return data;
	}

	private byte[] data;
}
