/*
 * Encrypts and decrypts byte arrays with Bouncy Castle's Triple-DES (DESede) engine wrapped in a
 * padded buffered cipher. Both directions validate the key and data, require the key's algorithm
 * name to match one table-built string, then use CBC with the IV when one is passed and the bare
 * engine otherwise. On a failing final step the output buffer is zeroed before a KeyException is
 * raised.
 */
package util.crypto.block;

import java.util.Arrays;

import util.crypto.codec2.CryptoProvider;
import util.idp.core.KeyException;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import util.device.probe.CodecUtil;
import util.keys.provider.KeySpec;

public class PaddedCipher extends CryptoProvider {
    private int mode;
    private int blockSize = 0;

    private static char[] stringTable;
    private static long stringKey;

    static
    {
        stringKey = -7029665454151375602L;
        stringTable = new char[]{};
    }

    /**
     * Only mode 4 is accepted; it fixes the block size at 8 bytes, the DESede block length.
     */
    public PaddedCipher(int mode)
    {
        switch (mode)
        {
        case 4:
            this.mode = mode;
            this.blockSize = 8;
            break;

        default:
            throw new KeyException(decode(21, '\ubf25', 0).intern());
        }
    }


    @Override
    public int blockSize()
    {
        return blockSize;
    }


    @Override
    public byte[] encrypt(
            KeySpec  kSpec,
            byte[]   input,
            byte[]  input1)
    {
        if (kSpec == null)
            throw new IllegalArgumentException(decode(10, '\u51de', 21).intern());
        if (input == null)
            throw new IllegalArgumentException(decode(10, '\u51de', 21).intern());
        if (!kSpec.isValid())
            throw new IllegalArgumentException(decode(11, '\u5d18', 37).intern());


        PaddedBufferedBlockCipher cipher = null;

        // Any other algorithm name is rejected with the same message as an invalid key.
        if (kSpec.getAlgorithm().equals(decode(6, '\u60d0', 31).intern()))
        {
            // Without an IV, each 8-byte block is enciphered on its own, so equal plaintext blocks
            // yield equal ciphertext blocks.
            cipher = new PaddedBufferedBlockCipher(input1 != null ? new CBCBlockCipher(new DESedeEngine()) : new DESedeEngine());

            if (input1 != null)
                cipher.init(true, new ParametersWithIV(new KeyParameter(kSpec.getKeyBytes()), input1));
            else
                cipher.init(true, new KeyParameter(kSpec.getKeyBytes()));
        }
        else
        {
            throw new IllegalArgumentException(decode(11, '\u5d18', 37).intern());
        }

        // For encryption, PKCS7 padding always adds 1 to 8 bytes, so 10 input bytes need 16 and 16
        // need 24; that is why doFinal's count is not needed.
        byte[] result = new byte[cipher.getOutputSize(input.length)];
        int n = cipher.processBytes(input, 0, input.length, result, 0);
        try {
            cipher.doFinal(result, n);
        } catch (Exception e) {
            // Clearing the buffer keeps partial output from outliving the failure.
            CodecUtil.zeroize(result);
            throw new KeyException(decode(16, '\0', 48).intern(), e);
        }

        return result;
    }


    @Override
    public byte[] decrypt(
            KeySpec  kSpec,
            byte[] ctext,
            byte[]  input)
    {
        if (kSpec == null)
            throw new IllegalArgumentException(decode(10, '\u51de', 21).intern());
        if (ctext == null)
            throw new IllegalArgumentException(decode(10, '\u51de', 21).intern());
        if (!kSpec.isValid())
            throw new IllegalArgumentException(decode(11, '\u5d18', 37).intern());

        PaddedBufferedBlockCipher cipher = null;

        if (kSpec.getAlgorithm().equals(decode(6, '\u60d0', 31).intern()))
        {
            cipher = new PaddedBufferedBlockCipher(input != null ? new CBCBlockCipher(new DESedeEngine()) : new DESedeEngine());

            if (input != null)
                cipher.init(false, new ParametersWithIV(new KeyParameter(kSpec.getKeyBytes()), input));
            else
                cipher.init(false, new KeyParameter(kSpec.getKeyBytes()));
        }
        else
        {
            throw new IllegalArgumentException(decode(11, '\u5d18', 37).intern());
        }

        // This size is only an upper bound, because padding is stripped in doFinal.
        byte[] result = new byte[cipher.getOutputSize(ctext.length)];
        int n = cipher.processBytes(ctext, 0, ctext.length, result, 0);
        try {
            // doFinal throws on bad padding or on a ciphertext length that is not a multiple of 8,
            // and those exceptions are caught below.
            n += cipher.doFinal(result, n);
        } catch (Exception e) {
            CodecUtil.zeroize(result);
            throw new KeyException(decode(16, '\0', 48).intern(), e);
        }
        // A 16-byte ciphertext carrying 6 pad bytes gives n = 10, so the copy trims the buffer to
        // the real plaintext.
        return Arrays.copyOf(result, n);
    }


    // Decodes an obfuscated string from the static table.
    private static String decode(int length, char mask, int offset)
    {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            // Character i is XORed with the low 16 bits of i * stringKey and with mask, so i = 0
            // uses mask alone; offset + length must stay within stringTable.
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }

}
