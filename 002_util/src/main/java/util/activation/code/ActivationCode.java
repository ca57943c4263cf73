/*
 * Verifies a 77-byte activation code against a fixed DSA public key, then keeps its version byte
 * and a 4-byte serial whose bits mark enabled features. Call parse first, because matchesDevice
 * reads the serial that parse stores.
 */
package util.activation.code;

import com.welrotec.idp.mobile.core.ActivationException;

import java.math.BigInteger;

import util.device.probe.CodecUtil;
import util.cipher3.CryptoUtil;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.signers.DSASigner;
import util.sdk.core.text.CharCipher;

public final class ActivationCode {
	
	private byte[] version = null;
	private byte[] serial = null;
	
	private static final byte[] modulus = new byte[] {};
	private static final byte[] paramA = new byte[] {};
	private static final byte[] paramB = new byte[] {};
	private static final byte[] paramC = new byte[] {};
	
	public ActivationCode() {
		super();
	}
	
	/**
	 * A null code leaves the object unchanged. Any failure is rethrown as it is through
	 * sneakyThrow.
	 */
	public ActivationCode parse(byte[] code) {
		try {
			if (code == null)
				return this;
			if (code.length != 77)
				throw new ActivationException(decryptString("").intern());
			
			byte[] rbytes = null;
			byte[] sbytes = null;
			byte[] pbytes = null;
			byte[] obytes = null;
			byte[] hbytes = null;
			
			try {
				
				BigInteger mod = new BigInteger(1, modulus);
				BigInteger a = new BigInteger(1, paramA);
				BigInteger b = new BigInteger(1, paramB);
				BigInteger c = new BigInteger(1, paramC);
				
				DSAPublicKeyParameters publicKey = new DSAPublicKeyParameters(mod, new DSAParameters(a, b, c));
				
				// Bytes 0 to 12 are the signed payload. Bytes 13 to 44 hold r and bytes 45 to 76
				// hold s, each read as an unsigned number.
				pbytes = CodecUtil.copyOfRange(code, 13, 45);
				sbytes = CodecUtil.copyOfRange(code, 45, 77);
				obytes = CodecUtil.copyOfRange(code, 0, 13);
				// Only the 13 payload bytes are hashed, so the signature covers both the version
				// and the serial.
				hbytes = CryptoUtil.digest(decryptString("").intern(), obytes, 0, obytes.length);
				
				BigInteger r = new BigInteger(1, pbytes);
				BigInteger s = new BigInteger(1, sbytes);
				
				DSASigner verifier = new DSASigner();
				verifier.init(false, publicKey);
				
				if (!verifier.verifySignature(hbytes, r, s)) {
					version = null;
					serial = null;
					throw new ActivationException(decryptString("").intern());
				}

				version = CodecUtil.copyOfRange(code, 0, 1);
				if (version[0] != 1)
					throw new ActivationException(decryptString("").intern());
				
				serial = CodecUtil.copyOfRange(code, 9, 13);
				
			} finally {
				// These temporary copies are overwritten whether verification succeeds or throws.
				CodecUtil.scrambleBytes(pbytes);
				CodecUtil.scrambleBytes(sbytes);
				CodecUtil.scrambleBytes(obytes);
				CodecUtil.scrambleBytes(rbytes);
				CodecUtil.scrambleBytes(hbytes);
			}
			
			return this;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public boolean matchesDevice(Feature feature) {
		boolean matches = false;
		// Until a code has been accepted, serial is null and every feature gives false. A 4-byte
		// serial only gives ids 0 to 31, so any other id gives false.
		if (bitAt(serial, feature.id()) == 1)
			matches = true;
		
		return matches;
	}
	
	private int bitAt(byte[] in, int pos) {
		if (in == null || pos>((in.length * 8) - 1) || pos<0) return 0;
		// positions count from the lowest bit of the last byte
		int bitIndex = (in.length * 8) - 1 - pos;
		// For a 4-byte serial and pos 9, bitIndex is 22, so byte 2 is shifted right by 1 and its
		// bit 1 is returned.
		return (in[bitIndex / 8] >> ((8 - (bitIndex % 8)) - 1)) & 0x01;
	}
	
	private static long stringKey;
	
	private static String decryptString(String str) {
		char[] inputArray = str != null ? str.toCharArray() : null;
		char[] outputArray = CharCipher.decode(stringKey, inputArray);
		// The first four decoded chars are combined with stringKey times the offset to mask the
		// rest, and are then dropped from the result.
		for (int i = 4; i < outputArray.length; i++) {
			outputArray[i] = (char) ((outputArray[i] ^ outputArray[i % 4])
					^ (stringKey * (i - 4)));
		}
		return new String(outputArray, 4, outputArray.length - 4);
	}
	
	static {
		// This sets stringKey before any decryptString call can use it.
		initKey();
	}
	
	static void initKey() {
		stringKey = (long) -4075795840106363597L;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
