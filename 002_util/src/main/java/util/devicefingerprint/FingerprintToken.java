/*
 * Builds a device fingerprint from a policy, collects the device data once and derives a two-byte
 * key from it. The fingerprint serializes to three bytes: one policy byte followed by the key. One
 * constructor takes a policy object directly. The other rebuilds the policy from serialized bytes
 * plus that record and, when required, checks the stored key against a freshly computed one. After
 * finalizeData clears the superclass data, the cached key is zeroized.
 */
package util.devicefingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.io.IOException;
import java.util.Arrays;

import util.device.probe.CodecUtil;
import util.device.identity.DefaultFingerprintCollector;
import util.codec2.Codec;
import util.idp.core.SecureIdpCore;

/**
 * Device fingerprint token built from a {@link DeviceFingerprintTokenPolicy}.
 */
public class FingerprintToken extends DefaultFingerprintCollector {
	
	/**
	 * Chooses the data source, decides whether a real key is derived, and supplies the first
	 * serialized byte.
	 */
	private DeviceFingerprintTokenPolicy policy ;
	
	/**
	 * Set on the first computeKey call and reused afterwards; finalizeData zeroizes it.
	 */
	private byte[] keyBytes = null;
	
	private static int decodeShift = 190;

	public FingerprintToken(DeviceFingerprintTokenPolicy policy) throws DeviceFingerprintException {
		if (null != policy) {
			this.policy = policy;
		} else {
			// A null policy is rejected before any data is collected.
			throw new IllegalArgumentException(decode(17, 286, 23, "", false).intern()) ;
		}

		try {
			loadSource() ;
		} catch (IOException e) {
			throw new DeviceFingerprintException(3100, e, decode(27, 284, 37, "", true).intern()) ;
		}
	}

	public FingerprintToken(byte [] dfpTokenPolicy, byte[] devFpath, boolean storedFingerprint) throws DeviceFingerprintException {
		// Expected layout: one policy byte followed by a two byte key
		if (devFpath.length != 3) {
			// The length check runs before devFpath[0] is read.
			throw new IllegalArgumentException(decode(7, 288, 18, "", true).intern()) ;
		} 
		
		// The policy comes from the serialized policy bytes combined with the record's first byte.
		policy = PolicyFlags.decodePolicy(dfpTokenPolicy, devFpath[0]) ;
		
		try {
			loadSource() ;
		} catch (IOException e) {
			throw new DeviceFingerprintException(3100, e, decode(27, 284, 37, "", true).intern()) ;
		} 
		
		// Runs after loadSource because computeKey reads data. Record bytes 1 and 2 are compared
		// with the recomputed key; a mismatch fails with code 3101.
		if (policy.isFailIfInvalid() && storedFingerprint && (!Arrays.equals(CodecUtil.copyOfRange(devFpath, 1, 3), computeKey()))) {
			throw new DeviceFingerprintException(3101, decode(23, 287, 31, "", false).intern()) ;
		}	
	}

	// Collects the fingerprint data once, using the policy's source.
	private void loadSource() throws IOException, DeviceFingerprintException {
		// Guarding on data turns repeat calls into no-ops.
		if (null == data) {
			source = policy.getDeviceFingerprintSource();
			// An enabled source of this type is prepared; other source types are prepared only in
			// debug mode.
			if (source instanceof EnabledFingerprintSource) {
				if (((EnabledFingerprintSource) source).isEnabled()) {
					helper.prepare() ;
				}
			} else if (SecureIdpCore.isDebugMode()) {
				helper.prepare() ;
			}
			
			storeCustomData() ;

			collectSoftwareFingerprint() ;

			collectHardwareKey() ;
			
			// The three collection steps above run first, then this collected result becomes data.
			data = helper.collectData() ;
		}
	}
	
	// Lazily computes the two byte key; it is all zeros when the policy does not fail on invalid fingerprints.
	private byte[] computeKey() {
		if (null == keyBytes) {
			if (policy.isFailIfInvalid()) {
				// Derives exactly two bytes, matching record slots 1 and 2.
				keyBytes = Codec.derive(data, 2) ;
			} else {
				keyBytes = new byte[2] ;
			}
		}
		return keyBytes ;
	}
	
	public byte[] loadFingerprintData() {
		byte[] result = new byte[3] ;
		// Layout is policy byte, then key byte 0, then key byte 1.
		result[0] = PolicyFlags.encodePolicy(policy) ;
		System.arraycopy(computeKey(), 0, result, 1, 2) ;
		return result ;
	}
	
	@Override
	public void finalizeData() {
		super.finalizeData() ;
		CodecUtil.zeroize(keyBytes) ;
	}

	/**
	 * Each char is offset plus the key char, minus decodeShift. The first rotation chars then move
	 * to the end, and the whole array may be reversed. For example, with length 5 and rotation 2,
	 * abcde becomes cdeab, which reverses to baedc.
	 */
	private static String decode(int rotation, int offset, int length, String key, boolean reverse) {
		char[] keyChars = null ;
		if (key != null) {
			keyChars = key.toCharArray() ;
		}
		char[] result = new char[length] ;
		for (int i = 0; i < length; i++) {
			result[i] = (char) (offset + keyChars[i]) ;
			result[i] -= decodeShift ;
		}
		// Rotate right by the given amount
		if (rotation > 0) {
			char[] copy = new char[length] ;
			System.arraycopy(result, 0, copy, 0, length) ;
			System.arraycopy(copy, 0, result, length - rotation, rotation) ;
			System.arraycopy(copy, rotation, result, 0, length - rotation) ;
		}
		if (reverse) {
			char[] reversed = new char[length] ;
			for (int i = 0; i < length; i++) {
				reversed[i] = result[length - i - 1] ;
			}
			result = reversed ;
		}
		return new String(result) ;
	}
}
