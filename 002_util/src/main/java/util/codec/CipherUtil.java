/*
 * Decrypts byte arrays with Bouncy Castle AES in CBC mode with PKCS7 padding, and turns a secure
 * byte buffer into a non-negative BigInteger. Both static helpers first reject null arguments
 * through CodecUtil.
 */
package util.codec;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import util.device.probe.CodecUtil;
import org.bouncycastle.util.BigIntegers;

public class CipherUtil {

    public static byte[] processBytes(byte[] data, byte[] key, byte[] iv) throws
            GeneralSecurityException, InvalidCipherTextException {

        CodecUtil.requireAllNonNull(data, key, iv);

        AESEngine aes = new AESEngine();
        PKCS7Padding bt = new PKCS7Padding();
        CBCBlockCipher pp = new CBCBlockCipher(aes);
        PaddedBufferedBlockCipher pc = new PaddedBufferedBlockCipher(pp, bt);

        // Passing false puts the cipher in decryption mode. A new cipher is built on each call, so
        // calls share no state.
        pc.init(false, new ParametersWithIV(new KeyParameter(iv), key));

        // getOutputSize gives an upper bound. For example, 32 ciphertext bytes give a 32-byte
        // buffer, while removing the padding leaves at most 31 bytes.
        byte[] rData = new byte[pc.getOutputSize(data.length)];
        int oLen = pc.processBytes(data, 0, data.length, rData, 0);
        // doFinal decrypts the last buffered block and strips its padding, so oLen ends as the
        // real plaintext length. A bad pad raises InvalidCipherTextException.
        oLen += pc.doFinal(rData, oLen);

        // Trims the unused tail where the padding was removed.
        return CodecUtil.copyOfRange(rData, 0, oLen);
    }

    public static BigInteger toBigInteger(SecureByteArray bytes) throws NoSuchAlgorithmException {
        CodecUtil.requireAllNonNull(bytes);

        // The bytes are read as unsigned big-endian, so a leading 0xFF still gives a positive
        // value and an empty array gives zero.
        return BigIntegers.fromUnsignedByteArray(bytes.toByteArray());
    }
}
