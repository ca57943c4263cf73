/*
 * Passes cipher arguments to native request objects, runs them and copies the results back into
 * arrays the caller supplies. Each public method follows the same path: it fills a fresh
 * NativeBuffer2, NativeBuffer or CipherRequestE in a fixed order, reads the int status, then
 * copies the returned bytes and ints into the caller's arrays. An IOException from any of these
 * steps is returned as status -100 instead of being thrown. Callers reach the methods through
 * INSTANCE because the constructor is private.
 */
package util.oath.settings;

import com.sun.jna.Pointer;

import util.nativemem.CipherRequestE;
import util.nativemem.NativeBuffer;
import util.nativemem.NativeBuffer2;
import util.device.probe.CodecUtil;

import java.io.IOException;

public class SoftOathCrypto {

    /**
     * Shared instance; the private constructor below stops other code from creating another one.
     */
    public static SoftOathCrypto INSTANCE = new SoftOathCrypto();

    private SoftOathCrypto() {
    }

    /**
     * keyData and ivData are both input and output: the returned bytes overwrite the start of
     * keyData and the returned ints overwrite the start of ivData. If a returned array is longer
     * than its target, System.arraycopy throws IndexOutOfBoundsException, which this method does
     * not catch.
     */
    public int transform(final Pointer inReq, final Pointer dataIn,
            final Pointer inIntData, final int inVectorInt, final int blockMac, final byte[] keyData, final int[] ivData) {
        int ret;
        try {
            NativeBuffer2 nb = new NativeBuffer2();
            nb.bindPointer(inReq);
            nb.bindPointer2(dataIn);
            nb.storePointer(inIntData);
            nb.storeInt2(inVectorInt);
            nb.storeInt(blockMac);
            nb.write(keyData);
            nb.writeBuffer(ivData);
            // The status is read only after every input above has been stored in the buffer.
            ret = nb.readValue();
            byte[] p = nb.read();
            System.arraycopy(p, 0, keyData, 0, p.length);
            // Scrambling runs after the copy, so keyData keeps the returned bytes and only the
            // local array p is changed.
            CodecUtil.scrambleBytes(p);
            int[] z = nb.readInts();
            System.arraycopy(z, 0, ivData, 0, z.length);
        } catch (final IOException ios) {
            // Any IOException from the buffer calls is reported to the caller as -100.
            ret = -100;
        }
        return ret;
    }

    /**
     * Uses the same flow as transform, but on a NativeBuffer. inIntData is only written, and the
     * results come back in outReq and blockMac.
     */
    public int transformAt(final Pointer cIn, final Pointer cVect, final Pointer cInData, final int macBlock,
            final int dataIn, final byte[] inIntData,
            final int inVectorInt, final byte[] outReq,
            final int[] blockMac) {
        int ret;
        try {
            NativeBuffer nb = new NativeBuffer();
            nb.bindPointer(cIn);
            nb.bindPointer2(cVect);
            nb.storePointer(cInData);
            nb.storeInt2(macBlock);
            nb.storeInt(dataIn);
            nb.write(inIntData);
            nb.storeInt3(inVectorInt);
            nb.writeOutput(outReq);
            nb.writeBuffer(blockMac);
            ret = nb.readValue();
            byte[] p = nb.read();
            System.arraycopy(p, 0, outReq, 0, p.length);
            CodecUtil.scrambleBytes(p);
            int[] z = nb.readInts();
            System.arraycopy(z, 0, blockMac, 0, z.length);
        } catch (final IOException ios) {
            ret = -100;
        }
        return ret;
    }

    /**
     * Uses the same copy-back flow, with each field of a CipherRequestE set one by one; outputData
     * and outputInts receive the results.
     */
    public int transformFull(final Pointer requestPtr, final Pointer inputPtr, final Pointer outputPtr,
            final int mode, final int flags, final int options, final byte[] keyData, final int keyLength,
            final byte[] ivData, final int ivLength, final int blockSize, final int macLength,
            final byte[] optionalData, final int optionalLength, final int tagLength,
            final byte[] extraData, final int extraLength, final byte[] inputData, final int inputLength,
            final int offset, final int count, final byte[] outputData, final int[] outputInts) {
        int retq;
        try {
            CipherRequestE cr = new CipherRequestE();
            cr.setRequestPointer(requestPtr);
            cr.setInputPointer(inputPtr);
            cr.setOutputPointer(outputPtr);
            cr.setMode(mode);
            cr.setFlags(flags);
            cr.setOptions(options);
            cr.setKeyData(keyData);
            cr.setKeyLength(keyLength);
            cr.setIvData(ivData);
            cr.setIvLength(ivLength);
            cr.setBlockSize(blockSize);
            cr.setMacLength(macLength);
            // With null optionalData the optional pointer is set in place of the optional data;
            // optionalLength is applied in both branches.
            if (optionalData == null) {
                // a native pointer at address 0 stands in for the missing buffer
                Pointer nullPointer;
                try {
                    nullPointer = (Pointer) Class.forName("com.sun.jna.Pointer")
                            .getDeclaredConstructor(long.class).newInstance(0L);
                } catch (Throwable e) {
                    // Reflection wraps a constructor failure in InvocationTargetException, so its
                    // cause is rethrown when there is one; otherwise the caught throwable itself
                    // is rethrown, unwrapped and unchecked.
                    Throwable cause = e.getCause();
                    throw sneakyThrow(cause != null ? cause : e);
                }
                cr.setOptionalPointer(nullPointer);
            } else {
                cr.setOptionalData(optionalData);
            }
            cr.setOptionalLength(optionalLength);
            cr.setTagLength(tagLength);
            cr.setExtraData(extraData);
            cr.setExtraLength(extraLength);
            cr.setInputData(inputData);
            cr.setInputLength(inputLength);
            cr.setOffset(offset);
            cr.setCount(count);
            cr.setOutputData(outputData);
            cr.setOutputInts(outputInts);
            retq = cr.execute();
            byte[] p = cr.getOutputData();
            System.arraycopy(p, 0, outputData, 0, p.length);
            CodecUtil.scrambleBytes(p);
            int[] z = cr.getOutputInts();
            System.arraycopy(z, 0, outputInts, 0, z.length);
        } catch (final IOException ios) {
            retq = -100;
        }
        return retq;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
        // return type is never produced and only lets callers write throw.
        throw (T) thrown;
    }
}
