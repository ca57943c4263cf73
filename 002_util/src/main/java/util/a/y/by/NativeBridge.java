/*
 * Moves Java values in and out of native memory through JNA Memory blocks, each kept reachable
 * through a chain of blocks. An int array is written into a padded block at a fixed offset. A
 * second block holds a pointer to that offset, and a third holds the second block's address,
 * masked. allocateBuffers and setPointer build a similar chain for a pointer-sized byte area.
 * readInt builds a third chain and hands the three chain heads to a native binding, then reads one
 * int back from the value block. Each allocate call disposes the blocks it replaces, and the
 * dispose methods or finalize free whatever is left.
 */
package util.a.y.by;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory2.IdpSharedBinding38;

/**
 * Bridge between Java primitives and native memory blocks.
 */
public class NativeBridge
{
    private int length;

    /**
     * Chain built by allocateBuffers: the data block, a block holding a pointer sizeB bytes into
     * it, and a block holding the second block's address scrambled by wrapLong.
     */
    private MemoryBlock primaryBuffer;
    private MemoryBlock secondaryBuffer;
    private MemoryBlock tertiaryBuffer;

    /**
     * Element count set by allocateIntBuffers; readInts sizes its result array and its read length
     * from it.
     */
    private int arrayLength;

    /**
     * Int chain built by allocateIntBuffers: ints stored at offsetC, a block pointing at that
     * offset, and a block holding that block's address XOR-masked by wrapValue.
     */
    private MemoryBlock intBuffer;
    private MemoryBlock pointerBuffer;
    private MemoryBlock auxBuffer;

    /**
     * Chain rebuilt by every readInt: the int slot at offsetD, a block pointing at it, and that
     * block's address masked by wrapPointerValue.
     */
    private MemoryBlock valueBuffer;
    private MemoryBlock outputBuffer;
    private MemoryBlock resultBuffer;

    /**
     * Filled once by the static initializer from decodeString.
     */
    public static String decodedText;
    /**
     * Byte paddings and offsets for the three data blocks, and each offset lies inside its
     * padding: the primary block has size+153 bytes and its pointer lands at +104, leaving size+49
     * bytes; the int block has 4*size+109 bytes read from +86, leaving 4*size+23; the value block
     * has 4+135 bytes read at +84.
     */
    private static int sizeA = 153, sizeB = 104, headerSize = 109;
    private static int offsetC = 86, valueSize = 135, offsetD = 84;
    /**
     * Source characters that decodeString slices from.
     */
    private static char[] charTable;

    /**
     * initCharTable must run first because decodeString copies out of charTable.
     */
    static
    {
        initCharTable();
        decodedText = new String(decodeString(true,"",new int[]{}).intern());
    }

    static void initCharTable()
    {
        charTable = new char[]{};
    }

    /**
     * Builds a string by copying count chars of charTable from startIndex, then optionally
     * rebuilding them with a bit per char from input, rotating, reversing and shifting down, in
     * that fixed order. params must hold at least four entries: start, count, shift and tail
     * count.
     */
    private static String decodeString(boolean reverse, String input, int[] params)
    {
        byte[] marks = null == input ? null : input.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        final boolean reverseFlag = reverse;
        final byte[] marksCopy = marks;
        final int[] paramsCopy = params;
        final int startIndex = paramsCopy[0];
        final int count = paramsCopy[1];
        final int shiftCount = paramsCopy[2];
        final int tailCount = paramsCopy[3];
        char[] table = charTable;
        char[] chars = new char[count];
        // Throws if startIndex+count runs past the table.
        System.arraycopy(table,startIndex,chars,0,count);
        if(null != marksCopy)
        {
            char[] decoded = new char[count];
            char carry = 0;
            // Each output char is the source char doubled, plus the mark bit, minus the previous
            // output char; for example 5 with mark 1 after a previous output of 3 gives 10+1-3 =
            // 8. A non-null input must therefore supply at least count bytes.
            for(int i = 0; i < count; i++)
            {
                if(marksCopy[i] == (byte)1)
                {
                    decoded[i] = (char)((chars[i] << 1) + 1 - carry);
                }
                else
                {
                    decoded[i] = (char)((chars[i] << 1) - carry);
                }
                carry = decoded[i];
            }
            chars = decoded;
        }
        // Moves the first tailCount chars to the end; with count 5 and tailCount 2, "abcde"
        // becomes "cdeab".
        if(tailCount > 0)
        {
            char[] rotated = new char[count];
            System.arraycopy(chars, 0, rotated, 0, count);
            System.arraycopy(rotated, 0, chars, count - tailCount, tailCount);
            System.arraycopy(rotated, tailCount, chars, 0, count - tailCount);
        }
        if(reverseFlag)
        {
            char[] reversed = new char[count];
            for(int i = 0; i < count; i++)
            {
                reversed[i] = chars[count - i - 1];
            }
            chars = reversed;
        }
        if(shiftCount > 0)
        {
            for(int start = 0; start < count; start++)
            {
                // Subtracts paramsCopy[2], the same value as shiftCount, from every char.
                chars[start] -= paramsCopy[2];
            }
        }
        return new String(chars);
    }

    /**
     * JNA Memory block of a fixed size; dispose only defers to Memory.
     */
    class MemoryBlock extends Memory
    {
        private static byte[] keyBytes;
        private static int keyLength;

        static
        {
            initKey();
        }

        public MemoryBlock(long size)
        {
            super(size);
        }

        @Override
        public void dispose()
        {
            super.dispose();
        }

        private static String decodeKey(int a, int b, byte c)
        {
            int index = 0;
            int value = 104 - (4 * a);
            byte[] src = keyBytes;
            int dstLen = 8 - (4 * c);
            byte[] dst = new byte[dstLen];
            int tmp = 4 - (4 * b);
            int last = 0;
            int flag = 0;
            boolean state;
            if(null == src)
            {
                last = tmp;
                flag = dstLen;
                state = false;
            }
            else
            {
                state = true;
            }
            while(true)
            {
                if(state)
                {
                    dst[index++] = (byte)value;
                    if (index == dstLen) break;
                    last = value;
                    flag = src[tmp];
                }
                else
                {
                    value = last + -flag + 3;
                    tmp++;
                }
                state = !state;
            }
            return new String(dst, 0);
        }

        private static void initKey()
        {
            keyBytes = new byte[]{};
            keyLength = 93;
        }
    }

    // Stores the value with its bytes scrambled by a rolling key
    private MemoryBlock wrapLong(long value)
    {
        try
        {
            int key = 35813290;
            // Splits the value into little-endian bytes, XORs each with the low byte of a key that
            // is remixed after every byte, then packs them back into one long.
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            byte[] bytes = new byte[(Native.getNativeSize(long.class) / Native.getNativeSize(byte.class))];
            for(int idx = 0; idx < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); idx++)
            {
                bytes[idx] = ((byte)((value & ((255L) << (idx * 8)))
                                >> (idx*8)));
            }
            for(int j = 0; j < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); j++)
            {
                // mix is taken from the byte before it is masked, so the key sequence depends on
                // the original value; moving this below the XOR would change every later byte.
                int mix = ~(0xff & bytes[j]);
                // The first byte is XORed with 35813290 & 0xff = 170.
                bytes[j] = (byte)(bytes[j] ^ (byte)(0xff & key));
                int bits = Native.getNativeSize(int.class) * 8;
                int shift = j % bits;
                // The key is shifted left by j, ORed with itself shifted right by 31-j, then
                // multiplied by mix, so byte j's mask depends on every earlier byte.
                key = ((key << shift) | (key >>> (bits - 1 - shift))) * mix;
            }
            long packed = 0L;
            for(int k = 0; k < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); k++)
            {
                packed |= (long)(0xff & bytes[k]) << (k * 8);
            }
            try
            {
                // Method.invoke wraps anything the target throws; the catch below rethrows the
                // wrapped cause so callers see the original exception. The outer catch passes it
                // on unchecked through rethrow.
                MemoryBlock.class.getMethod("setLong",long.class,long.class).invoke(block,new Object[]{0L,packed});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            return block;
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public void allocateBuffers(int size)
    {
        try
        {
            // Each call replaces all three blocks of this chain. The old ones are disposed first,
            // and each field is nulled in a finally so a failed dispose leaves no reference to a
            // freed block.
            length = size;
            if(null != primaryBuffer)
            {
                try
                {
                    primaryBuffer.dispose();
                }
                finally
                {
                    primaryBuffer = null;
                }
            }
            // The data block gets sizeA bytes beyond size so that the region starting at sizeB
            // still holds size bytes plus 49.
            primaryBuffer = new MemoryBlock(Native.getNativeSize(byte.class) * size + sizeA);
            if(null != secondaryBuffer)
            {
                try
                {
                    secondaryBuffer.dispose();
                }
                finally
                {
                    secondaryBuffer = null;
                }
            }
            secondaryBuffer = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            long address;
            try
            {
                // Takes the raw native address of the primary block through a reflective static
                // nativeValue call.
                address = (Long) Class.forName("").getMethod("nativeValue",Class.forName("")).invoke(null,new Object[]{primaryBuffer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            Object target;
            try
            {
                // Wraps address+sizeB in an object built by a long constructor; that object is
                // what the secondary block stores as its pointer.
                target = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[]{address + sizeB});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            try
            {
                MemoryBlock.class.getMethod("setPointer",long.class,Class.forName("")).invoke(secondaryBuffer, new Object[]{0L,target});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            if(null != tertiaryBuffer)
            {
                try
                {
                    tertiaryBuffer.dispose();
                }
                finally
                {
                    tertiaryBuffer = null;
                }
            }
            long secondaryAddress;
            try
            {
                // The secondary block's address is read only after it holds its pointer, and it is
                // stored masked in the tertiary block.
                secondaryAddress = (Long) Class.forName("").getMethod("nativeValue",Class.forName("")).invoke(null,new Object[]{secondaryBuffer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            tertiaryBuffer = wrapLong(secondaryAddress);
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Rebuilds the whole chain with a pointer-sized data area and then overwrites the secondary
     * block's pointer with the caller's. The order matters because allocateBuffers recreates
     * secondaryBuffer and would discard a pointer set earlier. primaryBuffer stays allocated but
     * is no longer the pointer's target.
     */
    public void setPointer(Pointer pointer)
    {
        try
        {
            allocateBuffers(Native.POINTER_SIZE);
            try
            {
                MemoryBlock.class.getMethod("setPointer",long.class,Class.forName("")).invoke(secondaryBuffer, new Object[]{0L,pointer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Each field is nulled in its finally even when dispose throws, but such an exception still
     * propagates and the later blocks are not reached.
     */
    protected void disposeIntBuffers()
    {
        try
        {
            if (null != intBuffer) intBuffer.dispose();
        }
        finally
        {
            intBuffer = null;
        }
        try
        {
            if (null != pointerBuffer) pointerBuffer.dispose();
        }
        finally
        {
            pointerBuffer = null;
        }
        try
        {
            if (null != auxBuffer) auxBuffer.dispose();
        }
        finally
        {
            auxBuffer = null;
        }
    }

    // Stores the value XOR-masked with a fixed constant
    private MemoryBlock wrapValue(long value)
    {
        try
        {
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            try
            {
                MemoryBlock.class.getMethod("setLong",long.class,long.class).invoke(block,new Object[]{0L,value ^ 0xf54fb9fL});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            return block;
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Same chain layout as allocateBuffers, sized for size ints plus headerSize bytes, with the
     * stored pointer aimed at offsetC.
     */
    public void allocateIntBuffers(int size)
    {
        try
        {
            // Set before any allocation, so readInts uses this length even if a later step here
            // throws.
            arrayLength = size;
            if(null != intBuffer)
            {
                try
                {
                    intBuffer.dispose();
                }
                finally
                {
                    intBuffer = null;
                }
            }
            intBuffer = new MemoryBlock(Native.getNativeSize(int.class) * size + headerSize);
            if(null != pointerBuffer)
            {
                try
                {
                    pointerBuffer.dispose();
                }
                finally
                {
                    pointerBuffer = null;
                }
            }
            pointerBuffer = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            long address;
            try
            {
                address = (Long) Class.forName("").getMethod("nativeValue",Class.forName("")).invoke(null,new Object[]{intBuffer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            Object target;
            try
            {
                target = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[]{address + offsetC});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            try
            {
                MemoryBlock.class.getMethod("setPointer",long.class,Class.forName("")).invoke(pointerBuffer, new Object[]{0L,target});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            if(null != auxBuffer)
            {
                try
                {
                    auxBuffer.dispose();
                }
                finally
                {
                    auxBuffer = null;
                }
            }
            long pointerAddress;
            try
            {
                pointerAddress = (Long) Class.forName("").getMethod("nativeValue",Class.forName("")).invoke(null,new Object[]{pointerBuffer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            // auxBuffer holds the masked address of pointerBuffer; readInt requires it to be
            // non-null.
            auxBuffer = wrapValue(pointerAddress);
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Requires an earlier allocateIntBuffers or writeInts, and otherwise throws IOException.
     * Returns arrayLength ints read from offsetC; after writeInts(new int[]{1,2,3}) it reads three
     * ints from where they were written.
     */
    public int[] readInts() throws IOException
    {
        try
        {
            if(null == intBuffer)
                throw new IOException(decodeString(false,"",new int[]{}).intern());
            int[] result = new int[arrayLength];
            try
            {
                MemoryBlock.class.getMethod("read",long.class,int[].class,int.class,int.class).invoke(intBuffer,new Object[]{(long)offsetC,result,0,arrayLength});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            return result;
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reallocates the int chain for data.length elements before writing, so earlier contents are
     * discarded. A null array fails at data.length before any allocation. An empty array gets a
     * 109-byte block and nothing is written.
     */
    public void writeInts(int[] data) throws IOException
    {
        try
        {
            allocateIntBuffers(data.length);
            try
            {
                MemoryBlock.class.getMethod("write",long.class,int[].class,int.class,int.class).invoke(intBuffer,new Object[]{(long)offsetC,data,0,data.length});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Same dispose-then-null pattern as disposeIntBuffers, for the chain readInt builds.
     */
    protected void disposeValueBuffers()
    {
        try
        {
            if (null != valueBuffer) valueBuffer.dispose();
        }
        finally
        {
            valueBuffer = null;
        }
        try
        {
            if (null != outputBuffer) outputBuffer.dispose();
        }
        finally
        {
            outputBuffer = null;
        }
        try
        {
            if (null != resultBuffer) resultBuffer.dispose();
        }
        finally
        {
            resultBuffer = null;
        }
    }

    // Stores the value XOR-masked with a fixed constant
    private MemoryBlock wrapPointerValue(long value)
    {
        try
        {
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            try
            {
                MemoryBlock.class.getMethod("setLong",long.class,long.class).invoke(block,new Object[]{0L,value ^ 0x5b3e6d14L});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            return block;
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Needs tertiaryBuffer, from allocateBuffers or setPointer, and auxBuffer, from
     * allocateIntBuffers or writeInts, otherwise it throws IOException. Every call rebuilds the
     * value chain, so a value read earlier is not kept.
     */
    public int readInt() throws IOException
    {
        try
        {
            if(null == tertiaryBuffer || null == auxBuffer)
                throw new IOException(decodeString(false,"",new int[]{}).intern());
            if(null != valueBuffer)
            {
                try
                {
                    valueBuffer.dispose();
                }
                finally
                {
                    valueBuffer = null;
                }
            }
            // The value block has valueSize spare bytes so the int at offsetD (84) fits within its
            // 139 bytes.
            valueBuffer = new MemoryBlock(Native.getNativeSize(int.class) * 1 + valueSize);
            if(null != outputBuffer)
            {
                try
                {
                    outputBuffer.dispose();
                }
                finally
                {
                    outputBuffer = null;
                }
            }
            outputBuffer = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            long address;
            try
            {
                address = (Long) Class.forName("").getMethod("nativeValue",Class.forName("")).invoke(null,new Object[]{valueBuffer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            Object target;
            try
            {
                target = Class.forName("").getDeclaredConstructor(long.class).newInstance(new Object[]{address + offsetD});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            try
            {
                MemoryBlock.class.getMethod("setPointer",long.class,Class.forName("")).invoke(outputBuffer, new Object[]{0L,target});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            if(null != resultBuffer)
            {
                try
                {
                    resultBuffer.dispose();
                }
                finally
                {
                    resultBuffer = null;
                }
            }
            long outputAddress;
            try
            {
                outputAddress = (Long) Class.forName("").getMethod("nativeValue",Class.forName("")).invoke(null,new Object[]{outputBuffer});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            resultBuffer = wrapPointerValue(outputAddress);
            // Must come after resultBuffer is set and before the getInt below. The three chain
            // heads are passed in the order result, pointer chain, int chain.
            IdpSharedBinding38.instance._BCa6c5bEgPt8FaA93VAuS5QHGmxP1iuvw(resultBuffer, tertiaryBuffer, auxBuffer);
            int value;
            try
            {
                // Returns whatever int sits at offsetD once the native call has returned.
                value = (Integer) MemoryBlock.class.getMethod("getInt",long.class).invoke(valueBuffer,new Object[]{(long)offsetD});
            }
            catch(Throwable e)
            {
                Throwable cause = e.getCause();
                if(null != cause)
                    throw cause;
                else throw e;
            }
            return value;
        }
        catch(Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Frees all three chains; a second call finds every field null and disposes nothing.
     */
    public void disposeAll()
    {
        disposeBuffers();
        disposeIntBuffers();
        disposeValueBuffers();
    }

    protected void disposeBuffers()
    {
        try
        {
            if (null != primaryBuffer) primaryBuffer.dispose();
        }
        finally
        {
            primaryBuffer = null;
        }
        try
        {
            if (null != secondaryBuffer) secondaryBuffer.dispose();
        }
        finally
        {
            secondaryBuffer = null;
        }
        try
        {
            if (null != tertiaryBuffer) tertiaryBuffer.dispose();
        }
        finally
        {
            tertiaryBuffer = null;
        }
    }

    /**
     * Lets the garbage collector release native blocks that were never disposed explicitly.
     */
    @Override
    protected void finalize()
    {
        disposeAll();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
