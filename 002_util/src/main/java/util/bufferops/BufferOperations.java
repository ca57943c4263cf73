/*
 * Passes three native pointers, two byte arrays and an int array into a NativeStream, then reads
 * back an int status and an int array that replaces the start of the caller's array in place.
 */
package util.bufferops;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.cryptoops.NativeStream;

public class BufferOperations {

	public static BufferOperations INSTANCE = new BufferOperations();

	public int runOperation(Pointer firstPointer, Pointer secondPointer, Pointer thirdPointer, byte[] firstBytes,
			byte[] secondBytes, int[] values) {
		int result;
		try {
			NativeStream stream = new NativeStream();
			stream.setFirstPointer(firstPointer);
			stream.setSecondPointer(secondPointer);
			stream.setThirdPointer(thirdPointer);
			stream.writeFourthBytes(firstBytes);
			stream.writeFifthBytes(secondBytes);
			stream.writeInts(values);
			result = stream.readInt();
			int[] output = stream.readInts();
			// The output is copied into the caller's array, so it must be no longer than values.
			System.arraycopy(output, 0, values, 0, output.length);
		} catch (IOException e) {
			// -100 reports an IOException from the stream.
			result = -100;
		}
		return result;
	}

}
