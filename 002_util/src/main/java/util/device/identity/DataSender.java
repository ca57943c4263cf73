/*
 * Copies the buffered bytes into a new array and passes that array to a native method; the buffer
 * itself is left unchanged.
 */
package util.device.identity;

import java.io.ByteArrayOutputStream;

/**
 * Hands collected device data to the SDK's native library (loaded by ApplicationContextHolder;
 * it is not part of this tree, so without it the hand-over throws UnsatisfiedLinkError).
 */
public class DataSender {

	public DataSender() {
	}

	public void send(ByteArrayOutputStream buffer) {
		submit(buffer.toByteArray());
	}

	private native void submit(byte[] data);
}
