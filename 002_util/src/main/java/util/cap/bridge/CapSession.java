/*
 * Creates a native CAP session from key material, a device fingerprint, two counters, a parameter
 * block and data, by passing them to NativeBridge.createSession and wrapping the returned pointer
 * in a NativeHandle. CapSigner reads that pointer through getHandle to open its own native handle.
 * When the NativeHandle is finalized, it hands the pointer to NativeReleaser for release.
 */
package util.cap.bridge;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.cap.WrappedCounterException;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.device.probe.CodecUtil;
import util.counter.SecureCall;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;

public class CapSession {
    /**
     * Session pointer, set once by the constructor. getHandle returns it as a plain Pointer, since
     * NativeHandle extends Pointer.
     */
    private NativeHandle handle;
    // control-flow guard state
    private static int guardCounter = 0;
    private static int guardState =  1;
    private static NativeBridge bridge;

    static {
        // Reading NativeBridge.instance here starts NativeBridge's static initialization, so the
        // bridge is ready before any constructor calls createSession.
        bridge = NativeBridge.instance;

        int node1_guard = guardCounter, node3_guard = -45;
        int node2_guard = (node1_guard & -node3_guard) + (node1_guard | -node3_guard);
        guardState = node2_guard % 128; 
        if (node2_guard % 2 == 0) { }
    }

    public CapSession(KeyMaterial keyMaterial, Sized fingerprint, byte[] hwCounter,
            byte[] swCounter, byte[] param, Byte dataLength, byte[] data,
            byte protType, Byte maxFailedCount) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException, CodedException {

        // A non-null argument of another KeyMaterial or Sized type throws ClassCastException here.
        // A null passes the cast and is rejected by the checks below.
        NativeDataReader keyImpl = (NativeDataReader) keyMaterial;
        NativeFingerprintHandle fingerprintImpl = (NativeFingerprintHandle) fingerprint;

        CodecUtil.requireAllNonNull(keyImpl);
        CodecUtil.requireAllNonNull(fingerprintImpl);

        // A missing maxFailedCount is sent to native code as 0. dataLength gets no default: a null
        // there throws NullPointerException when it is unboxed into createSession's byte
        // parameter.
        if (maxFailedCount == null) {
            maxFailedCount = (byte) 0;
        }
        // The native side writes the new session pointer into handleRef. hwCounter, swCounter,
        // param and data must not be null, because their lengths are read in the call.
        PointerByReference handleRef = new PointerByReference();
        int result = bridge.createSession(keyImpl.getHandle(),
                fingerprintImpl.getPointer(), hwCounter, hwCounter.length,
                swCounter, swCounter.length, param, param.length, dataLength,
                data, data.length, protType, maxFailedCount, handleRef);
        try {
            // A WrappedCounterException from the result check is caught, and construction
            // continues with whatever pointer handleRef holds. Any other exception from the check
            // propagates out of the constructor.
            SecureCall.verify(result);
        } catch (WrappedCounterException e) {}
        // The raw address is wrapped in a NativeHandle so that finalization of this wrapper, not
        // of handleRef, triggers the release.
        handle = new NativeHandle(handleRef.getValue());
    }

    /**
     * Returns the session pointer that CapSigner passes to NativeCipher.openHandle. The value is
     * the same one the constructor stored.
     */
    public Pointer getHandle() {
        int guardSeed = 2 % 2;
        int guardBase = guardState;
        int guardStep = -~119;
        int guardMix = ((guardBase | guardStep) << 1) - (guardBase ^ guardStep) - 1;
        guardCounter = guardMix % 128;
        NativeHandle ret_var;
        if (guardMix % 2 != 0) {
            ret_var = handle;
            int length = ((Object[]) null).length;
        } else {
            ret_var = handle;
        }
        int guardNext = guardCounter;
        int guardOffset = -(-13);
        int guardDiff = guardNext - (guardOffset & ~-1 | ~0 & ~guardOffset);
        int guardValue = (guardDiff ^ -1) + ((guardDiff & -1) << 1);
        guardState = guardValue % 128;
        if (guardValue % 2 == 0) {
            int quotient = 39 / 0;
        }
        return ret_var;
    }

	/**
	 * Holds the native CAP session pointer and releases it when finalized.
	 */
	class NativeHandle extends Pointer {
		private static int guardCounter_1 = 0;
		private static int guardState_1 =  1;

		NativeHandle(Pointer ptr)
				 {
			// Pointer.nativeValue extracts the address from the JNA pointer, so this object refers
			// to the same native memory.
			super( Pointer.nativeValue(ptr) );
		}

        /**
         * Releases the pointer first and calls the superclass finalizer afterwards. If the release
         * throws, super.finalize still runs and the release error is rethrown. After a successful
         * release, any later error is dropped.
         */
        @Override
        public void finalize() {
            try {
                int guardSeed = 2 % 2;
                int guardBase = guardCounter_1;
                int guardStep = ~(0x67 & ~0) & (0x67 | 0xffffffff);
                int guardSum = (guardBase ^ -guardStep) + ((guardBase & -guardStep) << 1);
                int guardMix = ((guardSum | -1) << 1) - (guardSum ^ -1);
                guardState_1 = guardMix % 128;
                try {
                    NativeReleaser.instance.releaseHandle(this);
                } catch (Throwable releaseError) {
                    try {
                        super.finalize();
                    } catch (Throwable ignored) {}
                    throw releaseError;
                }
                try {
                    super.finalize();
                    if (guardMix % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                } catch (Throwable ignored) {
                    // errors after a successful release are not propagated
                }
                int guardNext = guardCounter_1;
                int guardOffset = -111;
                int guardLow = guardNext & -guardOffset;
                int guardNeg = -guardOffset;
                int guardHigh = guardNext ^ guardNeg | guardNext & guardNeg;
                int guardResult = (guardLow ^ guardHigh) + ((guardLow & guardHigh) << 1);
                guardState_1 = guardResult % 128;
            } catch (Throwable undeclared) {
                // Lets a checked Throwable leave finalize, which declares none, without wrapping
                // it.
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * T is inferred as RuntimeException at the call site, so the unchecked cast lets any
         * Throwable be thrown unchanged. The return type exists only so that callers can write
         * throw.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
	}
}
