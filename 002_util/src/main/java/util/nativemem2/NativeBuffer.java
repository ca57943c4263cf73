/*
 * Stages bytes, a pointer and an int result in JNA native memory, keeping each value at a fixed
 * offset inside a padded block rather than at the block's start. Each of three groups owns three
 * blocks: a padded data block, a long-sized holder storing the address of the data offset, and a
 * third block storing the holder's own address after masking. allocate or writeBytes builds the
 * first group, allocateExtended or bindPointer builds the second, and readInt builds the third and
 * passes one masked block from each group to a native library call, so it needs both earlier
 * groups to exist. Method lookups and pointer creation go through reflection, and the allocation,
 * read and write methods rethrow failures unchecked through sneakyThrow.
 */
package util.nativemem2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.common.protect.codec.ArrayMixer;

import java.io.IOException;

/**
 * A buffer for temporarily storing native data during JNA operations.
 */
public class NativeBuffer {

    /**
     * Byte count from the last allocate; readBytes returns exactly this many bytes.
     */
    private int requestedSize = 0;
    /**
     * First group's data block of requestedSize plus offsetA bytes; caller bytes sit at offset
     * offsetB inside it.
     */
    private NativeMemory primaryBlock = null;
    /**
     * Long-sized holder whose slot 0 points at primaryBlock plus offsetB.
     */
    private NativeMemory secondaryBlock = null;
    /**
     * Holds the address of secondaryBlock, XOR-masked by createMemory; readInt passes it as the
     * second native argument.
     */
    private NativeMemory tertiaryBlock = null;

    /**
     * Padding added to the primary block; offsetB must not exceed it or data would run past the
     * end. For size 10 the block is 159 bytes and the data spans offsets 94 to 103.
     */
    private static int offsetA;
    /**
     * Start of the caller's bytes in primaryBlock, shared by allocate, readBytes and writeBytes so
     * reads and writes land in the same place.
     */
    private static int offsetB;

    /**
     * Result of decodeText, computed once in the static block.
     */
    public static String decodedText;
    private int pendingSize = 0;
    /**
     * Second group's data block of pendingSize plus extraSize bytes.
     */
    private NativeMemory extendedBlock = null;
    /**
     * Holder that allocateExtended points at extendedBlock plus pointerBias; bindPointer then
     * overwrites that slot with the caller's pointer.
     */
    private NativeMemory extendedPtrBlock = null;
    /**
     * Masked address of extendedPtrBlock from createMemoryAlt; readInt passes it as the third
     * native argument.
     */
    private NativeMemory pointerBlock = null;

    /**
     * Padding for extendedBlock; with an 8-byte pointer, bindPointer gets 8 + 85 = 93 bytes, and
     * offset 66 plus 8 stays inside that.
     */
    private static int extraSize;
    private static int pointerBias;
    /**
     * Third group's int block; the result is read at intOffset within it.
     */
    private NativeMemory chainBlockOne = null;
    /**
     * Holder pointing at chainBlockOne plus intOffset.
     */
    private NativeMemory chainBlockTwo = null;
    /**
     * Byte-masked address of chainBlockTwo; readInt passes it as the first native argument.
     */
    private NativeMemory chainBlockThree = null;

    /**
     * Padding for chainBlockOne: 4 + 95 = 99 bytes, so the int at offset 72 ends at 76, inside the
     * block.
     */
    private static int stride;
    private static int intOffset;
    /**
     * XORed, with keyInt and keyChar, into every char decodeText produces.
     */
    private static long keyLong;
    private static int keyInt;
    private static char keyChar;

    static {
        // initKeys must run before decodeText, which reads the keys; the offsets are assigned
        // afterwards, which is fine because decodeText never reads them.
        initKeys();
        decodedText = new String(decodeText('\0', "", "", 0, "\0\0\0\0").intern());
        offsetA = 149;
        offsetB = 94;
        extraSize = 85;
        pointerBias = 66;
        stride = 95;
        intOffset = 72;
    }

    /**
     * Frees all nine blocks when the collector finalizes this object; when that happens depends on
     * the garbage collector.
     */
    @Override
    protected void finalize() {
        releaseAllBlocks();
    }

    /**
     * Each finally nulls its field even if dispose throws, so a later allocate never disposes the
     * same block twice.
     */
    protected void releaseAll() {
        try {
            if (primaryBlock != null) primaryBlock.dispose();
        } finally {
            primaryBlock = null;
        }
        try {
            if (secondaryBlock != null) secondaryBlock.dispose();
        } finally {
            secondaryBlock = null;
        }
        try {
            if (tertiaryBlock != null) tertiaryBlock.dispose();
        } finally {
            tertiaryBlock = null;
        }
    }

    /**
     * Stores seedValue XORed with a fixed constant in a new long-sized block; allocate passes the
     * holder address here to build tertiaryBlock.
     */
    private NativeMemory createMemory(long seedValue) {
        try {
            NativeMemory block = new NativeMemory(Native.getNativeSize(long.class) * 1);
            long masked = seedValue ^ 0x6dc692c1L;
            try {
                // JNA's setLong is looked up by name and invoked reflectively.
                NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, masked);
            } catch (Throwable e) {
                // Reflective invoke wraps the callee's exception in InvocationTargetException, so
                // its cause is rethrown to surface the original; a failure with no cause, such as
                // a missing method, is rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return block;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Allocates the primary buffer of the specified size.
     */
    public void allocate(int size) {
        try {
            // Recorded first so readBytes later knows how many bytes to copy.
            requestedSize = size;
            // Each block is disposed before being replaced, so earlier content is lost and all
            // three first-group blocks are rebuilt in order.
            if (primaryBlock != null) {
                try {
                    primaryBlock.dispose();
                } finally {
                    primaryBlock = null;
                }
            }
            // For size 10 this is 1 * 10 + 149 = 159 bytes.
            primaryBlock = new NativeMemory(Native.getNativeSize(byte.class) * size + offsetA);
            if (secondaryBlock != null) {
                try {
                    secondaryBlock.dispose();
                } finally {
                    secondaryBlock = null;
                }
            }
            secondaryBlock = new NativeMemory(Native.getNativeSize(long.class) * 1);
            NativeMemory holder = secondaryBlock;
            NativeMemory dataBlock = primaryBlock;
            long dataAddress;
            try {
                // The data block's raw address is fetched reflectively as a long.
                dataAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, dataBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Points into the block at offsetB, the same offset readBytes and writeBytes use.
            long target = dataAddress + offsetB;
            Object targetPointer;
            try {
                targetPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(target);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The holder's slot 0 now holds the pointer to the data offset.
            try {
                NativeMemory.class.getMethod("setPointer", long.class, Class.forName(""))
                        .invoke(holder, 0L, targetPointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (tertiaryBlock != null) {
                try {
                    tertiaryBlock.dispose();
                } finally {
                    tertiaryBlock = null;
                }
            }
            NativeMemory holderBlock = secondaryBlock;
            long holderAddress;
            try {
                holderAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, holderBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The holder's address, masked, becomes tertiaryBlock, so the holder must exist before
            // this step.
            tertiaryBlock = createMemory(holderAddress);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public byte[] readBytes() throws IOException {
        try {
            // With no prior allocate or writeBytes there is nothing to read, so an IOException is
            // thrown.
            if (primaryBlock == null) {
                throw new IOException(decodeText('\0', "", "", -1181287562, "\0\0\0\0").intern());
            }
            // Length follows requestedSize, so after allocate(0) this returns an empty array.
            byte[] buffer = new byte[requestedSize];
            NativeMemory block = primaryBlock;
            long offset = offsetB;
            int length = requestedSize;
            try {
                // Copies from offsetB, skipping the leading padding.
                NativeMemory.class.getMethod("read", long.class, byte[].class, int.class, int.class)
                        .invoke(block, offset, buffer, 0, length);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return buffer;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writeBytes(byte[] data) throws IOException {
        try {
            // Every write reallocates all three first-group blocks to the data's length, so an
            // earlier tertiaryBlock no longer exists after this call.
            allocate(data.length);
            NativeMemory block = primaryBlock;
            long offset = offsetB;
            int length = data.length;
            try {
                // Copies the whole array to offsetB, where readBytes will find it.
                NativeMemory.class.getMethod("write", long.class, byte[].class, int.class, int.class)
                        .invoke(block, offset, data, 0, length);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees the second group with the same null-on-finally pattern as releaseAll.
     */
    protected void releaseBlocksB() {
        try {
            if (extendedBlock != null) extendedBlock.dispose();
        } finally {
            extendedBlock = null;
        }
        try {
            if (extendedPtrBlock != null) extendedPtrBlock.dispose();
        } finally {
            extendedPtrBlock = null;
        }
        try {
            if (pointerBlock != null) pointerBlock.dispose();
        } finally {
            pointerBlock = null;
        }
    }

    /**
     * Same masking as createMemory but with a different constant, used for the second group's
     * pointerBlock.
     */
    private NativeMemory createMemoryAlt(long seedValue) {
        try {
            NativeMemory block = new NativeMemory(Native.getNativeSize(long.class) * 1);
            long masked = seedValue ^ 0x3294d0c3L;
            try {
                NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, masked);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return block;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the second group as allocate builds the first: extendedPtrBlock points at
     * extendedBlock plus pointerBias, and pointerBlock holds its masked address.
     */
    public void allocateExtended(int size) {
        try {
            pendingSize = size;
            if (extendedBlock != null) {
                try {
                    extendedBlock.dispose();
                } finally {
                    extendedBlock = null;
                }
            }
            extendedBlock = new NativeMemory(Native.getNativeSize(byte.class) * size + extraSize);
            if (extendedPtrBlock != null) {
                try {
                    extendedPtrBlock.dispose();
                } finally {
                    extendedPtrBlock = null;
                }
            }
            extendedPtrBlock = new NativeMemory(Native.getNativeSize(long.class) * 1);
            NativeMemory holder = extendedPtrBlock;
            NativeMemory dataBlock = extendedBlock;
            long dataAddress;
            try {
                dataAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, dataBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Offset pointerBias inside the padded extended block.
            long target = dataAddress + pointerBias;
            Object targetPointer;
            try {
                targetPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(target);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                NativeMemory.class.getMethod("setPointer", long.class, Class.forName(""))
                        .invoke(holder, 0L, targetPointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (pointerBlock != null) {
                try {
                    pointerBlock.dispose();
                } finally {
                    pointerBlock = null;
                }
            }
            NativeMemory holderBlock = extendedPtrBlock;
            long holderAddress;
            try {
                holderAddress = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, holderBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Masked holder address stored last, after the holder is filled.
            pointerBlock = createMemoryAlt(holderAddress);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Allocates a pointer-sized extended group, then replaces the holder's slot with the caller's
     * pointer, so the chain behind pointerBlock now leads to that pointer instead of
     * extendedBlock; only the address is stored, not the memory it points to.
     */
    public void bindPointer(Pointer pointer) {
        try {
            allocateExtended(Native.POINTER_SIZE);
            NativeMemory holder = extendedPtrBlock;
            try {
                NativeMemory.class.getMethod("setPointer", long.class, Class.forName(""))
                        .invoke(holder, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Frees the third group that readInt builds.
     */
    protected void releaseBlocksC() {
        try {
            if (chainBlockOne != null) chainBlockOne.dispose();
        } finally {
            chainBlockOne = null;
        }
        try {
            if (chainBlockTwo != null) chainBlockTwo.dispose();
        } finally {
            chainBlockTwo = null;
        }
        try {
            if (chainBlockThree != null) chainBlockThree.dispose();
        } finally {
            chainBlockThree = null;
        }
    }

    /**
     * Masks byte by byte instead of with one XOR: the long is split into bytes, each byte is
     * masked with a running key, and the bytes are reassembled.
     */
    private NativeMemory createMemoryFromLong(long value) {
        try {
            int key = 711937307;
            NativeMemory block = new NativeMemory(Native.getNativeSize(long.class) * 1);
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            // split the value into bytes, lowest first
            for (int index = 0; index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); index++) {
                // Shift binds tighter than &, so this is value & (255L << 8 * index), shifted back
                // down; the byte cast keeps the low 8 bits. For value 0x1234 at index 1 this
                // yields 0x12.
                bytes[index] = (byte) ((value & 255L << index * 8) >> index * 8);
            }
            // mask each byte with a key that changes after every byte
            for (int index = 0; index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); index++) {
                int original = 0xff & bytes[index];
                // XOR with the low byte of the current key.
                bytes[index] = (byte) (bytes[index] ^ (byte) (0xff & key));
                int shift = index % (Native.getNativeSize(int.class) * 8);
                // The next key depends on the unmasked byte, so each later mask depends on every
                // earlier byte; at index 0 the shift is 0 and key is combined with key >>> 31.
                key = (key << shift | key >>> (Native.getNativeSize(int.class) * 8 - 1 - shift)) * ~original;
            }
            long masked = 0L;
            for (int index = 0; index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); index++) {
                // Reassembled lowest byte first, matching the split order.
                masked |= (long) (0xff & bytes[index]) << index * 8;
            }
            try {
                NativeMemory.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, masked);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return block;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public int readInt() throws IOException {
        try {
            // Needs a prior allocate or writeBytes and a prior allocateExtended or bindPointer;
            // otherwise an IOException is thrown. The third group is rebuilt on every call.
            if (tertiaryBlock != null && pointerBlock != null) {
                if (chainBlockOne != null) {
                    try {
                        chainBlockOne.dispose();
                    } finally {
                        chainBlockOne = null;
                    }
                }
                // 4 + 95 = 99 bytes, with the result slot at offset 72.
                chainBlockOne = new NativeMemory(Native.getNativeSize(int.class) * 1 + stride);
                if (chainBlockTwo != null) {
                    try {
                        chainBlockTwo.dispose();
                    } finally {
                        chainBlockTwo = null;
                    }
                }
                chainBlockTwo = new NativeMemory(Native.getNativeSize(long.class) * 1);
                NativeMemory holder = chainBlockTwo;
                NativeMemory intBlock = chainBlockOne;
                long intAddress;
                try {
                    intAddress = (Long) Class.forName("")
                            .getMethod("nativeValue", Class.forName("")).invoke(null, intBlock);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The address the holder points at, and the offset the result is read from after
                // the native call.
                long target = intAddress + intOffset;
                Object targetPointer;
                try {
                    targetPointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(target);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    NativeMemory.class.getMethod("setPointer", long.class, Class.forName(""))
                            .invoke(holder, 0L, targetPointer);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                if (chainBlockThree != null) {
                    try {
                        chainBlockThree.dispose();
                    } finally {
                        chainBlockThree = null;
                    }
                }
                NativeMemory holderBlock = chainBlockTwo;
                long holderAddress;
                try {
                    holderAddress = (Long) Class.forName("")
                            .getMethod("nativeValue", Class.forName("")).invoke(null, holderBlock);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Built after chainBlockTwo is filled, because it stores that holder's masked
                // address.
                chainBlockThree = createMemoryFromLong(holderAddress);
                // hand the blocks to the native library, then read the result from the int block
                IdpSharedLibraryTwo.instance._En6k5KydLHFyJbVN7safAw1wpppcVUa8Q(chainBlockThree, tertiaryBlock, pointerBlock);
                // After the native call, the int is read from chainBlockOne at intOffset, the slot
                // chainBlockTwo points at.
                NativeMemory resultBlock = chainBlockOne;
                long resultOffset = intOffset;
                int result;
                try {
                    result = (Integer) NativeMemory.class.getMethod("getInt", long.class).invoke(resultBlock, resultOffset);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                return result;
            }
            // Reached when tertiaryBlock or pointerBlock is missing.
            throw new IOException(decodeText('\0', "", "", 0, "\0\0\0\0").intern());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void releaseAllBlocks() {
        // Frees the first, second and third groups in that order.
        releaseAll();
        releaseBlocksB();
        releaseBlocksC();
    }

    /**
     * Builds a string by mixing a four-char state with a counter and XORing each encoded char with
     * one state char and the static keys.
     */
    private static String decodeText(char seed, String stateText, String encoded, int offset, String counterText) {
        char[] counterChars = counterText != null ? counterText.toCharArray() : null;
        char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
        char[] stateChars = stateText != null ? stateText.toCharArray() : null;
        // Mixing works on copies of the char arrays.
        char[] state = stateChars.clone();
        char[] counter = counterChars.clone();
        // The seed changes only the first state char; offset is added to the third counter char.
        state[0] ^= seed;
        counter[2] += (char) offset;
        int length = encodedChars.length;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            // ArrayMixer.mix is called with the index before each char is produced.
            ArrayMixer.mix(state, counter, index);
            // XOR with keyLong promotes to long and the char cast keeps the low 16 bits, so higher
            // bits of keyLong do not affect the output.
            decoded[index] = (char) (encodedChars[index] ^ state[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(decoded);
    }

    /**
     * Sets the three keys that decodeText reads; the static block calls it first.
     */
    static void initKeys() {
        keyChar = '\ucc38';
        keyLong = 0L;
        keyInt = 0;
    }

    // rethrows checked exceptions from the reflective calls without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner, non-static class, so each block keeps a reference to its NativeBuffer; dispose
     * delegates to JNA Memory.dispose, which frees the native allocation.
     */
    class NativeMemory extends Memory {

        public NativeMemory(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            super.dispose();
        }
    }
}
