/*
 * Parses and checks one raw frame inside the constructor. The steps are: check the 10-byte
 * KeyHeader and the tag byte at offset 10, verify an optional trailing 70-byte DSA signature, then
 * either decrypt the body or slice it out, and map the payload's first byte to a frame type. Keys
 * come from the KeyConfiguration held by SecureIdpCore: the header's low mode selects the
 * signature key and the high mode selects the decryption key. parseHeader must run inside
 * verifySignature before the DSA check, because it fills keyOne and keyTwo, which the check reads
 * and then wipes.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.msp.MspFrame;
import com.welrotec.idp.mobile.msp.MspFrameType;
import com.welrotec.idp.mobile.msp.MspSignatureKey;
import com.welrotec.idp.mobile.msp.exception.MspException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import util.codec.CipherUtil;
import util.codec.TlvReader;
import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;
import util.idp.core.KeyException;
import util.idp.core.SecureIdpCore;
import util.security.keys.KeyConfiguration;
import util.security.keys.KeyHeader;
import util.stream.CountingInputStream;
import util.stream.StrictInputStream;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.DSASigner;

class MspFrameParser implements MspFrame {
	private byte[] rawFrame;
	private KeyHeader header;
	/**
	 * keyOne and keyTwo hold the two signature integers that parseHeader reads from the signature
	 * block; verifySignature wipes them in its finally block.
	 */
	private SecureByteArray keyOne;
	private SecureByteArray keyTwo;
	/**
	 * Holds the decrypted body or the sliced plain body; its first byte decides frameType.
	 */
	private byte[] payload;
	private MspFrameType frameType;
	
	protected MspFrameParser(byte[] rawFrame) throws MspException {
		super();
		
		CodecUtil.requireAllNonNull(new Object[]{rawFrame});
		
		// Eleven is the smallest length that holds the 10 header bytes plus the tag byte read at
		// index 10.
		if(rawFrame.length < 11) {
			throw new MspException(-1, decodeText("").intern());
		}
		
		byte[] keyHeaderBytes = Arrays.copyOfRange(rawFrame, 0, 10);
		this.header = new KeyHeader(keyHeaderBytes);
		this.rawFrame = rawFrame;
		
		if(this.header.getVersion() != 3) {
			throw new MspException(-3, decodeText("").intern());
		} else if(!Arrays.equals(EMPTY_BYTES, this.header.getReservedBytes())) {
			throw new MspException(-1, decodeText("").intern());
		} else if(this.header.getFlags() != 1) {
			throw new MspException(-3, decodeText("").intern());
		} else {
			// The tag must agree with the mode: encrypted frames need 0xD0, while plain frames
			// need 0xD1 or 0xF2, the same values frameTypeOf accepts.
			int i = (this.rawFrame[10] & 0xFF);
			if(isEncrypted()) {
				if(i != 0xD0) {
					throw new MspException(-1, decodeText("").intern());
				}
			} else if((i != 0xD1) && (i != 0xF2)) {
				throw new MspException(-1, decodeText("").intern());
			}
			
			KeyConfiguration keyConfiguration = (KeyConfiguration)
					SecureIdpCore.getInstance().getConfiguration(decodeText("").intern());
			
			// The signature is checked before any decryption, so a frame that fails it is rejected
			// before the decryption key is used; only a return of 1 passes.
			if(hasSignature()) {
				if(verifySignature(keyConfiguration.getSignatureKey(
						getHeader().getModeLow())) != 1) {
					throw new MspException(-5, decodeText("").intern());
				}
			}
			
			if(isEncrypted()) {
				decryptPayload(keyConfiguration.getSecureArray(
						getHeader().getModeHigh()));
			} else {
				// a signed frame ends with a 70-byte signature block
				payload = Arrays.copyOfRange(rawFrame, 10, 
						hasSignature() ? rawFrame.length - 70 : rawFrame.length);
			}
			
			// A plain frame's payload starts at offset 10, so payload[0] is the tag itself. For
			// example, a signed 100-byte frame gives bytes 10 to 29, and tag 0xD1 maps to
			// MSP_DATA.
			if(payload != null) {
				frameType = frameTypeOf(payload[0] & 0xFF);
			} else {
				throw new MspException(-4, decodeText("").intern());
			}
		}
	}
	
	protected byte[] getPayload() {
		return payload;
	}
	
	/**
	 * 209 is 0xD1 and 242 is 0xF2; any other first byte, including one from a decrypted body,
	 * fails with code -4.
	 */
	protected static MspFrameType frameTypeOf(int i) throws MspException {
		switch(i) {
			case 209: return MspFrameType.MSP_DATA;
			case 242: return MspFrameType.MSP_REG;
			default: {
				throw new MspException(-4, decodeText("").intern());
			}
		}
	}
	
	@Override
	public MspFrameType getFrameType() {
		return frameType;
	}
	
	/**
	 * A positive high mode both marks the frame as encrypted and serves as the index for the
	 * decryption key.
	 */
	protected boolean isEncrypted() {
		return header.getModeHigh() > 0;
	}
	
	protected boolean hasSignature() {
		return header.getModeLow() > 0;
	}
	
	/**
	 * Splits off the last 70 bytes as the signature block, hashes every byte before it (header,
	 * tag and body) with SHA-256, and checks the result against the DSA public key built from P,
	 * Q, G and Y. It returns 1 if the signature is valid and 0 otherwise.
	 */
	protected int verifySignature(MspSignatureKey mspSignatureKey) throws MspException {
		try {
			parseHeader(Arrays.copyOfRange(rawFrame,
					rawFrame.length - 70, rawFrame.length));
			byte[] bytes = Arrays.copyOfRange(rawFrame, 0,
					rawFrame.length - 70);
			DSASigner dsaVerifier = new DSASigner();
			BigInteger keyP = CipherUtil.toBigInteger(mspSignatureKey.getP());
			BigInteger keyQ = CipherUtil.toBigInteger(mspSignatureKey.getQ());
			BigInteger keyG = CipherUtil.toBigInteger(mspSignatureKey.getG());
			BigInteger keyY = CipherUtil.toBigInteger(mspSignatureKey.getY());
			dsaVerifier.init(false, new DSAPublicKeyParameters(keyY,
					new DSAParameters(keyP, keyQ, keyG)));
			SHA256Digest instance = new SHA256Digest();
			instance.update(bytes, 0, bytes.length);
			byte[] digest = new byte[instance.getDigestSize()];
			instance.doFinal(digest, 0);
			return dsaVerifier.verifySignature(digest,
					CipherUtil.toBigInteger(keyOne),
					CipherUtil.toBigInteger(keyTwo)) ? 1 : 0;
		} catch(NoSuchAlgorithmException nsae) {
			return 0;
		} finally {
			// Wiping in finally clears the parsed signature values whether verification succeeds,
			// fails or throws.
			if (keyOne != null) keyOne.wipe();
			if (keyTwo != null) keyTwo.wipe();
		}
	}
	
	protected void decryptPayload(SecureByteArray secureByteArray) throws MspException {
		try {
			CountingInputStream countingInputStream = new CountingInputStream(
					new ByteArrayInputStream(rawFrame));
			StrictInputStream peekingInputStream = new StrictInputStream(
					countingInputStream);
			// skip the 10-byte header and the frame tag
			peekingInputStream.readBytes(11);
			// The count is taken before the length field is read, so j becomes the number of bytes
			// that field used.
			long l = countingInputStream.getCount();
			int i = TlvReader.readLength(peekingInputStream, Integer.MAX_VALUE);
			int j = (int) (countingInputStream.getCount() - l);
			
			// For example, a one-byte length field giving 32 on a signed frame needs at least 11 +
			// 1 + 32 + 70 = 114 bytes; the ciphertext is then bytes 12 to 43.
			if(rawFrame.length < 11 + j + i + (hasSignature() ? 70 : 0)) {
				throw new MspException(-1, decodeText("").intern());
			}
			
			byte[] encryptedData = Arrays.copyOfRange(
					rawFrame, 11 + j, 11 + j + i);
			// block built from the header checksum, encrypted below to derive the frame key
			byte[] iv = new byte[16];
			// The block is laid out as checksum bytes 0 to 3, their complements, the same bytes
			// reversed, then the reversed complements. For example, 01 02 03 04 becomes 01 02 03
			// 04 FE FD FC FB 04 03 02 01 FB FC FD FE. The checksum therefore needs at least four
			// bytes.
			iv[0] = getHeader().getChecksum()[0];
			iv[1] = getHeader().getChecksum()[1];
			iv[2] = getHeader().getChecksum()[2];
			iv[3] = getHeader().getChecksum()[3];
			iv[4] = (byte)(getHeader().getChecksum()[0] ^ 0xFF);
			iv[5] = (byte)(getHeader().getChecksum()[1] ^ 0xFF);
			iv[6] = (byte)(getHeader().getChecksum()[2] ^ 0xFF);
			iv[7] = (byte)(getHeader().getChecksum()[3] ^ 0xFF);
			iv[8] = getHeader().getChecksum()[3];
			iv[9] = getHeader().getChecksum()[2];
			iv[10] = getHeader().getChecksum()[1];
			iv[11] = getHeader().getChecksum()[0];
			iv[12] = (byte)(getHeader().getChecksum()[3] ^ 0xFF);
			iv[13] = (byte)(getHeader().getChecksum()[2] ^ 0xFF);
			iv[14] = (byte)(getHeader().getChecksum()[1] ^ 0xFF);
			iv[15] = (byte)(getHeader().getChecksum()[0] ^ 0xFF);
			byte[] derivedKey = new byte[iv.length];
			byte[] keyBytes = secureByteArray.toByteArray();
			
			// CBC over a single block with an all-zero IV is one plain AES encryption of that
			// block, so derivedKey is the 16-byte ciphertext.
			BufferedBlockCipher bufferedBlockCipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
			bufferedBlockCipher.init(true,
					new ParametersWithIV(new KeyParameter(
							keyBytes), new byte[16]));
			int outLength = bufferedBlockCipher.processBytes(iv, 0, iv.length, derivedKey, 0);
			try {
				// The input is exactly one block, so doFinal has nothing left to add. On failure
				// the partly filled key is scrambled before the exception is wrapped.
				bufferedBlockCipher.doFinal(derivedKey, outLength);
			} catch(Exception e) {
				CodecUtil.scrambleBytes(derivedKey);
				throw new KeyException(decodeText("").intern(), e);
			}
			
			// the payload IV is the header checksum repeated four times
			byte[] decryptIv = new byte[16];
			CodecUtil.transferBytes(getHeader().getChecksum(), 0,
					decryptIv, 0, getHeader().getChecksum().length);
			CodecUtil.transferBytes(getHeader().getChecksum(), 0,
					decryptIv, 4, getHeader().getChecksum().length);
			CodecUtil.transferBytes(getHeader().getChecksum(), 0,
					decryptIv, 8, getHeader().getChecksum().length);
			CodecUtil.transferBytes(getHeader().getChecksum(), 0, decryptIv,
					12, getHeader().getChecksum().length);
			// The decrypted result becomes the payload, and its first byte then goes through
			// frameTypeOf.
			payload = CipherUtil.processBytes(encryptedData, decryptIv, derivedKey);
		} catch(GeneralSecurityException | CryptoException | DataLengthException e) {
			String message;
			try {
				Class exceptionClass = Exception.class;
				byte first = (byte) stringData[2];
				byte second = (byte) first;
				message = (String) exceptionClass.getMethod(
						decodeLiteral(first, second, (byte) second), null).invoke(e, null);
			} catch(Throwable t) {
				Throwable cause = t.getCause();
				if(cause != null) {
					throw sneakyThrow(cause);
				}
				throw sneakyThrow(t);
			}
			throw new MspException(-6, message);
		} catch(IOException ioe) {
			// Reading past the end of a short frame ends here with code -1.
			throw new MspException(-1, decodeText("").intern());
		}
	}
	
	protected KeyHeader getHeader() {
		return header;
	}
	
	/**
	 * Expects tag 0xF1 and a length that covers the rest of the block exactly, then two elements
	 * tagged 2, each with a one-byte length. For a 70-byte block with a one-byte length field,
	 * that length must be 68.
	 */
	protected void parseHeader(byte[] signatureBlock) throws MspException {
		String message = decodeText("").intern();
		
		try {
			CountingInputStream countingInputStream = new CountingInputStream(
					new ByteArrayInputStream(signatureBlock));
			StrictInputStream peekingInputStream = new StrictInputStream(
					countingInputStream);
			if(peekingInputStream.read() != 0xF1) {
				throw new MspException(-1, message);
			} else {
				long l = countingInputStream.getCount();
				int i = TlvReader.readLength(peekingInputStream, Integer.MAX_VALUE);
				int j = (int) (countingInputStream.getCount() - l);
				
				if(signatureBlock.length != 1 + j + i) {
					throw new MspException(-1, message);
				} else if(peekingInputStream.read() != 2) {
					throw new MspException(-1, message);
				} else {
					// The element length is a single byte, so each value can be at most 255 bytes
					// long.
					i = peekingInputStream.read();
					SecureBytes secureBytes = new SecureBytes(peekingInputStream.readBytes(i), true);
					if(peekingInputStream.read() != 2) {
						throw new MspException(-1, message);
					} else {
						i = peekingInputStream.read();
						SecureBytes secureBytes2 = new SecureBytes(
								peekingInputStream.readBytes(i), true);
						
						// Both fields are set only after both elements have been read, so a
						// malformed second element leaves them unchanged.
						keyOne = secureBytes;
						keyTwo = secureBytes2;
					}
				}
			}
		} catch(IOException ioe) {
			throw new MspException(-1, message);
		}
	}
	
	static {
		// These must run before any decodeText or decodeLiteral call, and EMPTY_BYTES must be set
		// before the constructor compares the reserved bytes.
		initStringData();
		initXorKey();
		EMPTY_BYTES = new byte[]{};
	}
	
	/**
	 * The first char is the seed. Each later char at position index is XORed with index * seed and
	 * with xorKey, so the output is one char shorter than the input.
	 */
	private static String decodeText(String text) {
		char[] encoded = text != null ? text.toCharArray() : null;
		
		char seed = encoded[0];
		char[] decoded = new char[encoded.length - 1];
		for(int index = 1; index < encoded.length; ++index) {
			// index * seed is promoted to long for the XOR with xorKey, and the cast to char keeps
			// only the low 16 bits.
			decoded[index - 1] = (char)(encoded[index] ^ index * seed ^ xorKey);
		}
		
		return new String(decoded);
	}
	
	private static long xorKey;
	
	static void initXorKey() {
		xorKey = -4837330022436207119L;
	}
	
	/**
	 * Builds a byte string of 10 - 2 * lengthSeed bytes, starting at data index 4 - 3 * indexSeed
	 * with a first value of 4 * valueSeed + 103. Each following byte is the previous byte minus
	 * data[index] minus 7.
	 */
	private static String decodeLiteral(int lengthSeed, short indexSeed, int valueSeed) {
		int index = 4 - 3 * indexSeed;
		byte[] data = stringData;
		int value = 4 * valueSeed;
		value += 103;
		int position = 0;
		int last = 10 - 2 * lengthSeed;
		byte[] result = new byte[last];
		last--;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if(data == null) {
			previous = index;
			delta = value;
			emit = false;
		} else {
			emit = true;
		}
		while(true) {
			if(emit) {
				result[position] = (byte) value;
				if(position++ == last) {
					// This String constructor uses 0 as the high byte, so each byte becomes a char
					// from 0 to 255.
					return new String(result, 0);
				}
				previous = value;
				delta = data[index];
				emit = false;
				continue;
			}
			value = previous + -delta - 7;
			index++;
			emit = true;
		}
	}
	
	private static byte[] stringData;
	
	private static void initStringData() {
		stringData = new byte[]{};
	}
	
	private static final byte[] EMPTY_BYTES;
	
	/**
	 * The unchecked cast lets a checked Throwable leave without being declared. The
	 * RuntimeException return type lets callers write throw sneakyThrow(t), although the method
	 * never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		//noinspection unchecked
		throw (T) t;
	}
}
