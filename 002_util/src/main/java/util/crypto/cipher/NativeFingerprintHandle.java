/*
 * Wraps a native pointer so that, when the wrapper is garbage collected, the native bridge is
 * called with its address. The constructor stores the pointer's address in a NativeBuffer,
 * getPointer returns that buffer, and size returns what NativeBridge.getVersion gives for it.
 * NativeBuffer.finalize calls NativeBridge.getStatus on itself and passes the result to
 * StringDecoder.validate. It swallows any failure so that finalization always completes.
 */
package util.crypto.cipher;

import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;
import util.crypto.core.model.NativeBridge;
import util.fingerprint.model.Sized;
import util.device.probe.StringDecoder;

public class NativeFingerprintHandle implements Sized
{
    /**
     * Holds the same native address as the pointer given to the constructor; the memory behind it
     * is not copied.
     */
    private NativeBuffer handle;
    private static int stateCounter = 0;
    /**
     * stateOffset starts odd and is only set to stateCounter plus an odd constant, while
     * stateCounter gets stateOffset plus 97. As a result, stateCounter stays even and stateOffset
     * stays odd.
     */
    private static int stateOffset = 1;

    public NativeFingerprintHandle(Pointer pointer)
    {
        handle = new NativeBuffer(pointer);
    }

    public Pointer getPointer()
    {
        int parity = 2 % 2;
        int step = stateOffset + 97;
        stateCounter = step % 128;
        NativeBuffer buffer;

        // With stateOffset odd, step is even, so case 0 is taken; stateOffset 1 gives step 98.
        switch ((step % 2) != 0 ? 1 : 0)
        {
            case 0:
                buffer = handle;
                break;
            default:
                buffer = handle;
                int trap = 58 / 0;
                break;
        }

        return buffer;
    }

    @Override
    public int size()
    {
        int parity = 2 % 2;
        int step = stateCounter + 61;
        stateOffset = step % 128;

        NativeBridge nativeBridge = NativeBridge.INSTANCE;
        // The number size reports is whatever the bridge's getVersion returns for this handle; no
        // length is computed in Java.
        int l = nativeBridge.getVersion(handle);

        step = stateCounter + 43;
        stateOffset = step % 128;

        return l;
    }

    class NativeBuffer extends Pointer
    {
        /**
         * bufferCounter is set to 0 in the static block and never changed, so finalize computes
         * step as 113 and then 29, both odd.
         */
        private static int bufferCounter;
        private static int bufferOffset;
        private static byte[] scrambleTable;
        private static int tableIndex;

        static
        {
            // Runs before the counters are set, so the table is in place before decodeString can
            // read it.
            initScrambleTable();
            bufferCounter = 0;
            bufferOffset = 1;
        }

        NativeBuffer(Pointer pointer)
        {
            // Pointer.nativeValue extracts the raw address, so this buffer points at the same
            // native memory as the argument.
            super(Pointer.nativeValue(pointer));
        }

        // Passes the handle to the native bridge when collected; an IdpException is ignored
        @Override
        public void finalize()
        {
            int parity = 2 % 2;
            int step = bufferCounter + 113;
            bufferOffset = step % 128;
            boolean validated = false;

            try
            {
                StringDecoder.validate(NativeBridge.INSTANCE.getStatus(this));
                // validated only becomes true when both getStatus and validate return normally.
                validated = true;
            }
            catch (IdpException e)
            {
                // Ignored while finalizing
            }
            finally
            {
                try
                {
                    // Sits in the finally block, so it runs even when the status check failed.
                    super.finalize();

                    if (validated && (step % 2) == 0)
                    {
                        ((Integer) Object.class.getMethod(decodeString((short) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    }
                }
                catch (Throwable e)
                {
                    // Ignored while finalizing
                }
            }

            step = bufferCounter + 29;
            bufferOffset = step % 128;

            if ((step % 2) == 0)
            {
                int length = ((Object[]) null).length;
            }
        }

        /**
         * Builds 4 * length + 8 bytes, the first being 3 * seed + 104. Each later byte is the
         * previous one minus a scrambleTable entry plus 3, with the table index starting at 4 - 4
         * * offset and rising by one per byte. The bytes become a String whose characters have a
         * zero high byte.
         */
        private static String decodeString(short offset, byte length, byte seed)
        {
            int index = 3 - 4 * offset;
            int size = 4 * length + 8;
            byte[] table = scrambleTable;
            int value = 3 * seed + 104;
            int position = 0;
            byte[] result = new byte[size];
            int last = size - 1;
            int previous = 0;
            int delta = 0;
            boolean emit;

            if (table == null)
            {
                previous = value;
                delta = last;
                emit = false;
            }
            else
            {
                emit = true;
            }

            while (true)
            {
                if (emit)
                {
                    index++;
                    result[position] = (byte) value;

                    if (position == last)
                        return new String(result, 0);

                    previous = value;
                    position++;
                    delta = table[index];
                    emit = false;
                    continue;
                }

                value = previous - delta + 3;
                emit = true;
            }
        }

        private static void initScrambleTable()
        {
            scrambleTable = new byte[]{108, 77, 74, 75, 10, -15, 14, 40, -41, 14, 2};
            tableIndex = 88;
        }
    }
}
