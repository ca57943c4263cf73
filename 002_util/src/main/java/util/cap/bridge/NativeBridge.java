/*
 * Singleton that forwards session-creation arguments to native code. It copies each argument into
 * a RequestBuilder, executes the request and writes the resulting handle into the caller's
 * PointerByReference. An IOException from the builder becomes the result code -100 instead of
 * propagating, so the caller always gets an int to check.
 */
package util.cap.bridge;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

import util.memory.RequestBuilder;

public class NativeBridge {
	public static NativeBridge instance;
    // control-flow guard state
    private static int guardCounter_3;
    private static int guardState_3;

    static {
        guardCounter_3 = 0;
        guardState_3 = 1;
        instance = new NativeBridge();
        int guardBase = guardState_3;
        int guardOffset = -81;
        int guardMix = (guardBase & -guardOffset) - ~-(-(guardBase | -guardOffset)) - 1;
        guardCounter_3 = guardMix % 128;
        if (guardMix % 2 != 0) {
            int quotient = 49 / 0;
        }
    }

	private NativeBridge() {}

	/**
	 * Parameters are matched by position. CapSession passes, in order: the key handle, the
	 * fingerprint pointer, hwCounter and its length, swCounter and its length, param and its
	 * length, dataLength, data and its length, protType, maxFailedCount, and the output reference.
	 */
	public int createSession(Pointer keyPointer,
			Pointer systemCounterHandle, byte[] fingerprintHandle,
			int fingerprintHandleLength, byte[] sessionKey,
			int input, byte[] sessionKeyLength, int sendBuffer,
			byte metadata, byte[] inputHolder,
			int dataArrayLength, byte receiveBuffer,
			byte randomBuffer, PointerByReference pointerByReference)
			{
        int guardSeed = 2 % 2;
		int ret;
		try {
            RequestBuilder requestMemory = new RequestBuilder();
			requestMemory.init();
			requestMemory.setHandleR(keyPointer);
			requestMemory.setHandleX(systemCounterHandle);
			requestMemory.setLabel(fingerprintHandle);
			requestMemory.setLabelLength(fingerprintHandleLength);
			requestMemory.setPin(sessionKey);
			requestMemory.setPIN(input);
			requestMemory.setContainer(sessionKeyLength);
			requestMemory.setContainerLength(sendBuffer);
			requestMemory.setOTP(metadata);
			requestMemory.setDevID(inputHolder);
			requestMemory.setDevIDLength(dataArrayLength);
			requestMemory.setAlgorithm(receiveBuffer);
			requestMemory.setNumOTPs(randomBuffer);
			ret = requestMemory.execute();
			// Written only after execute returns normally. On an IOException the reference is left
			// as the caller created it.
			pointerByReference.setValue(requestMemory
					.getResultHandle());
            int guardBase = guardState_3;
            int guardStep = 69;
            guardCounter_3 = (((guardBase ^ guardStep | guardBase & guardStep) << 1) - (guardBase ^ guardStep)) % 128;
		} catch (IOException e) {
			// The caller passes this code to SecureCall.verify, just like a native result.
			ret = -100;
		}
        int guardMix = guardCounter_3 - ~-(-69) - 1;
        guardState_3 = guardMix % 128;
		return ret;
	}
}
