/*
 * Encrypts and decrypts byte arrays with Triple DES through Bouncy Castle, using one key fixed at
 * construction. encrypt and decrypt each reinitialise the single shared cipher for their direction
 * under the object's lock, then hand the data to runCipher. runCipher feeds the data through,
 * finishes the operation and trims the output buffer to the bytes produced. On a cipher failure
 * the buffer is zeroed and the error is rethrown as WrappedException, with a message fetched
 * reflectively.
 */
package util.cipher3;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import util.a.y.signature.MethodMarker;
import util.device.probe.CodecUtil;
import util.error.WrappedException;

public class ByteCipher {

	/**
	 * Shared by encrypt and decrypt and reinitialised on every call, which is why both methods are
	 * synchronized.
	 */
	private BufferedBlockCipher cipher;
	private KeyParameter key;
	
	private ByteCipher(){}

	public ByteCipher(final byte[] secret)
	{
		this(secret, false);
	}
	
	/**
	 * Without forceECB the engine is chained in CBC mode; with it each block is enciphered on its
	 * own. No padding is added, so input must be a whole number of 8-byte DESede blocks.
	 */
	public ByteCipher(final byte[] secret, boolean forceECB)
	{	
		if (!forceECB){	
			cipher = new BufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
		}
		else
			cipher = new BufferedBlockCipher(new DESedeEngine());

		// DESede accepts 16- or 24-byte keys, and the length is only checked when init runs in
		// encrypt or decrypt.
		key = new KeyParameter(secret);
	}
	
	@MethodMarker
	private byte[] runCipher(final byte[] data) throws WrappedException
	{
		// getOutputSize is an upper bound, so buf may be larger than the bytes actually written;
		// the trim step below handles that.
		final int maximumOutputSize = cipher.getOutputSize(data.length);		
				
		byte[] buf = new byte[maximumOutputSize];
	
		int length = 0;
		
		CryptoException cryptoException = null;
		boolean hadException = false;
		
		try
		{
			length = cipher.processBytes(data, 0, data.length, buf, 0);
			
			// doFinal appends after the bytes already written and resets the cipher.
			length += cipher.doFinal(buf, length);
		}
		catch (final CryptoException exception)
		{
			hadException = true;
			cryptoException = exception;
		}
		
		if (hadException)
		{
			// The partial output is wiped before the exception leaves this method.
			CodecUtil.zeroize(buf);
			String message;
			try
			{
				// the accessor is resolved reflectively by its encoded name
				message = (String) CryptoException.class.getMethod(decodeString((byte) -1, (byte) 0, (byte) 0), (Class<?>[]) null).invoke(cryptoException, (Object[]) null);
			}
			catch (final Throwable reflectionFailure)
			{
				// A failed reflective invocation carries the real error as its cause, so that
				// cause is rethrown unwrapped when present.
				final Throwable cause = reflectionFailure.getCause();
				if (cause != null)
				{
					throw ByteCipher.<RuntimeException>sneakyThrow(cause);
				}
				throw ByteCipher.<RuntimeException>sneakyThrow(reflectionFailure);
			}
			throw new WrappedException(message, cryptoException);
		}
		
		// For example, 16 bytes in gives 16 bytes out and no copy; when the bound overshoots, only
		// the first length bytes are kept.
		if (length < buf.length)
		{
			final byte[] tempBuf = new byte[length];
			
			CodecUtil.transferBytes(buf, 0, tempBuf, 0, tempBuf.length);
			
			buf = tempBuf;				
		}
	
		return buf;
	}
	
	@MethodMarker
	public synchronized byte[] encrypt(final byte[] data) throws WrappedException
	{

        // Null and empty input return a fresh empty array without initialising the cipher.
        if (data == null || data.length == 0) return (new byte[0]);
		
		cipher.init(true, key);
		
		return runCipher(data);
	}
	
	@MethodMarker
	public synchronized byte[] decrypt(final byte[] data) throws WrappedException
	{
        if (data == null || data.length == 0) return (new byte[0]);
				
		cipher.init(false, key);
		
		return runCipher(data);
	}
	

    private static byte[] stringTable;
    private static int stringSeed;

    static{
        initStringTable();
        phase = 0;
        index = 1;
    }

    // Rebuilds an encoded string from stringTable.
    private static String decodeString(byte l, short len, final byte ti)
    {
        int position = l + 4;
        int value = 103 - 3 * len;
        int i_l = -1;
        int length_l = 2 * ti;
        length_l+=10;
        byte[] b = stringTable;
        byte[] str_l = new byte[length_l];
        length_l -= 1;
        int ret_l = 0;              //result of the previous iteration
        int delta = 0;
        int k;                      //1: emit the current value, 0: compute the next one
        if(b == null)
        {
            ret_l = length_l;
            delta = position;
            k = 0;
        }
        else
        {
            k = 1;
        }

        for(;;)
        {
            if(k != 0)
            {
                i_l++;
                str_l[i_l] = (byte) value;
                position++;
                if(i_l == length_l) break;     //String is ready, so break...
                ret_l = value;
                delta = b[position];
                k = 0;
                continue;
            }

            value = ret_l  + -delta  - 7;
            k = 1;
        }

        return new String(str_l, 0);
    }

    private static void initStringTable()
    {
        stringTable = new byte[]{};
        stringSeed  = 252;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, escapes undeclared; the
     * RuntimeException return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }


    private static int phase;
    private static int index ;

}
