/*
 * Keeps a set of JNA native memory blocks in groups, each made of a data block and one or two
 * 8-byte blocks that record where that data lies: as a stored pointer, or as an address mixed with
 * a constant or a seeded byte scramble. allocate or storePointer, putInt, allocateData or
 * writeData, and putIntAlt each build one group. readInt needs the last block of those four
 * groups, builds a fifth group for its result, passes five address-holding blocks to
 * IdpSharedBinding01.instance, and then reads an int back. Each step that replaces a block field
 * disposes the old block first, and releaseAll, also run by finalize, frees all thirteen blocks.
 * Message strings are decoded at class load by decodeString through CharCipher, and reflective
 * calls unwrap any cause and rethrow it unchecked.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.core.natives.cipher.CharCipher;

public class NativeBuffer3 {
    /**
     * Holds the capacity last passed to allocate, which storePointer sets to Native.POINTER_SIZE.
     */
    private int count = 0;

    /**
     * Group built by allocate: the data block, an 8-byte slot holding a pointer into it, and an
     * 8-byte block holding the slot's own address XOR a constant.
     */
    private MemoryBlock firstBlock = null;
    private MemoryBlock secondBlock = null;
    private MemoryBlock thirdBlock = null;

    /**
     * Group built by putInt: an int-holding block and an 8-byte block holding the int's address
     * XOR a constant.
     */
    private MemoryBlock fourthBlock = null;
    private MemoryBlock fifthBlock = null;
    /**
     * Holds the size last passed to allocateData, and so the byte count of the last writeData.
     */
    private int pendingCount = 0;

    /**
     * Group built by allocateData, with the same three roles as the allocate group, except that
     * eighthBlock holds a byte-scrambled address.
     */
    private MemoryBlock sixthBlock = null;
    private MemoryBlock seventhBlock = null;
    private MemoryBlock eighthBlock = null;
    /**
     * ninthBlock and tenthBlock come from putIntAlt, with the same two roles as fourthBlock and
     * fifthBlock.
     */
    private MemoryBlock ninthBlock = null;
    private MemoryBlock tenthBlock = null;
    /**
     * eleventhBlock, twelfthBlock and thirteenthBlock are rebuilt by every successful readInt: the
     * result block, a pointer into it and the scrambled slot address.
     */
    private MemoryBlock eleventhBlock = null;
    private MemoryBlock twelfthBlock = null;

    private MemoryBlock thirteenthBlock = null;

    /**
     * Set once in the static initializer from decodeString and interned.
     */
    public static String text;

    /**
     * Padding and offset values, all assigned in the static initializer: sizeOffset is the extra
     * bytes in firstBlock and addressOffset is where secondBlock points into it; blockOffset pads
     * fourthBlock and pointerOffset is where its int sits.
     */
    private static int sizeOffset;
    private static int addressOffset;
    private static int blockOffset;
    private static int pointerOffset;
    /**
     * byteMask pads sixthBlock and shiftAmount is both the pointer offset in seventhBlock and
     * writeData's copy offset; sizeMask pads ninthBlock and addressBias is its int position.
     */
    private static int byteMask;
    private static int shiftAmount;
    private static int sizeMask;
    private static int addressBias;
    /**
     * arraySize pads eleventhBlock and baseOffset is both the pointer offset stored in
     * twelfthBlock and the offset readInt reads its result from.
     */
    private static int arraySize;
    private static int baseOffset;

    /**
     * Key shared by every decodeString call; each call clones it, so whatever CharCipher.transform
     * does to the array it gets leaves this table as set.
     */
    private static int[] keyTable;

    // parity counters; the branches they guard do not run in normal flow
    private static int checkState;
    private static int checkCounter;

    static {
        checkState = 0;
        checkCounter = 1;
        // Must run before the decodeString call below, because decodeString clones keyTable and
        // would fail on a null table.
        initKeyTable();
        // The 18 ints yield 36 chars, of which the first 34 are kept.
        text = new String(decodeString(new int[]{1294807732, -28403870, 1497094828, 1110309896, 1349515577,
                720084626, -460063201, 924337770, 326406259, -1389693893, 750269625, -2062080118, 2047549325,
                -1382958975, 1944553222, 1834555358, 535239142, 546140492}, 34).intern());
        // These values fix every block layout; for example, allocate(10) makes firstBlock 10 + 89
        // = 99 bytes and points secondBlock at byte 70, which leaves 29 bytes from the pointer to
        // the block's end.
        sizeOffset = 89;
        addressOffset = 70;
        blockOffset = 117;
        pointerOffset = 102;
        byteMask = 83;
        shiftAmount = 68;
        sizeMask = 113;
        addressBias = 94;
        arraySize = 133;
        baseOffset = 100;
        int state = checkCounter + 91;
        checkState = state % 128;
        if (state % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    protected void finalize() {
        // Frees every native block through releaseAll when the collector finalizes this object.
        checkState = (checkCounter + 47) % 128;
        releaseAll();
        int state = checkState + 109;
        checkCounter = state % 128;
        if (state % 2 == 0) {
            int fault = 85 / 0;
        }
    }

    /**
     * Frees the allocate group; each finally clears the field even if dispose throws, so a later
     * release or allocate never disposes the same block twice.
     */
    protected void releaseBlocks() {
        int state = checkCounter + 111;
        checkState = state % 128;
        try {
            if (firstBlock != null) firstBlock.dispose();
        } finally {
            firstBlock = null;
        }
        if (state % 2 != 0) {
            int fault = 96 / 0;
        }

        checkCounter = (checkState + 19) % 128;
        try {
            if (secondBlock != null) secondBlock.dispose();
        } finally {
            secondBlock = null;
        }
        checkState = (checkCounter + 57) % 128;

        checkState = (checkCounter + 37) % 128;
        try {
            if (thirdBlock != null) thirdBlock.dispose();
        } finally {
            thirdBlock = null;
        }
        checkCounter = (checkState + 115) % 128;

        checkState = (checkCounter + 7) % 128;
    }

    // stores the masked value in a new 8-byte block
    private MemoryBlock newLongBlockA(long value) {
        // Builds thirdBlock's content for allocate.
        try {
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            // The constant fits in 31 bits, so only the low 31 bits of value change and the high
            // 32 pass through unchanged; XORing again with the same constant gives back the
            // address.
            long masked = value ^ 0x541685b9L;
            try {
                // Writes the masked value at offset 0, filling the whole 8-byte block; an
                // invocation failure is unwrapped to its cause and rethrown.
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, masked);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int state = checkState + 55;
            checkCounter = state % 128;
            if (state % 2 == 0) {
                ((NativeBuffer3) null).hashCode();
            }
            return block;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Rebuilds the first group in a fixed order: the data block first, then the pointer slot that
     * needs its address, then the masked block that needs the slot's address.
     */
    public void allocate(int capacity) {
        try {
            checkState = (checkCounter + 65) % 128;

            count = capacity;

            // The old block is disposed before the field is overwritten; otherwise its native
            // memory would stay held until the collector ran.
            if (null != firstBlock) {
                checkCounter = (checkState + 111) % 128;
                try {
                    firstBlock.dispose();
                } finally {
                    firstBlock = null;
                }
                checkState = (checkCounter + 57) % 128;
            }
            // The block holds capacity bytes plus sizeOffset padding, for example 0 + 89 = 89
            // bytes when capacity is 0.
            firstBlock = new MemoryBlock(Native.getNativeSize(byte.class) * capacity + sizeOffset);

            if (null != secondBlock) {
                checkState = (checkCounter + 83) % 128;
                try {
                    secondBlock.dispose();
                } finally {
                    secondBlock = null;
                }
                checkState = (checkCounter + 111) % 128;
            }
            // Exactly one long wide, enough for one pointer on common platforms.
            secondBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            MemoryBlock block = secondBlock;
            MemoryBlock data = firstBlock;

            long address;
            try {
                // Pointer.nativeValue returns the raw native address of the data block.
                address = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, data);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The pointer targets addressOffset (70) bytes in, below the 89 bytes of padding, so
            // it always stays inside the block, with capacity + 19 bytes left after it.
            long target = address + addressOffset;
            Object pointer;
            try {
                pointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(long.class).newInstance(target);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // Stores that pointer at offset 0 of secondBlock.
                MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("com.sun.jna.Pointer"))
                        .invoke(block, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // thirdBlock is replaced only after secondBlock is in place, because its value comes
            // from secondBlock's address.
            if (null != thirdBlock) {
                int state = checkState + 97;
                checkCounter = state % 128;
                try {
                    thirdBlock.dispose();
                } finally {
                    thirdBlock = null;
                }
                if (state % 2 == 0) {
                    ((NativeBuffer3) null).hashCode();
                }
                checkState = (checkCounter + 75) % 128;
            }

            long pointerAddress;
            try {
                // Takes the address of secondBlock itself, not the pointer stored inside it.
                pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, secondBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            thirdBlock = newLongBlockA(pointerAddress);
            checkCounter = (checkState + 107) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Both branches do the same thing: allocate a pointer-sized group and then overwrite the slot
     * in secondBlock with the caller's pointer, so the slot no longer points into firstBlock,
     * while thirdBlock still records the slot's address.
     */
    public void storePointer(Pointer pointer) {
        try {
            int state = checkCounter + 25;
            checkState = state % 128;
            if (state % 2 == 0) {
                // allocate runs first, because it would otherwise replace the slot written next.
                allocate(Native.POINTER_SIZE);
                MemoryBlock block = secondBlock;
                try {
                    MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("com.sun.jna.Pointer"))
                            .invoke(block, 0L, pointer);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                allocate(Native.POINTER_SIZE);
                MemoryBlock block = secondBlock;
                try {
                    MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("com.sun.jna.Pointer"))
                            .invoke(block, 0L, pointer);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            state = checkState + 123;
            checkCounter = state % 128;
            if (state % 2 == 0) {
                ((NativeBuffer3) null).hashCode();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Frees the putInt group with the same clear-in-finally rule as releaseBlocks.
     */
    protected void releaseAux() {
        int state = checkState + 87;
        checkCounter = state % 128;
        try {
            if (fourthBlock != null) fourthBlock.dispose();
        } finally {
            fourthBlock = null;
        }
        if (state % 2 == 0) {
            int fault = 74 / 0;
        }

        checkState = (checkCounter + 111) % 128;
        try {
            if (fifthBlock != null) fifthBlock.dispose();
        } finally {
            fifthBlock = null;
        }
        checkState = (checkCounter + 107) % 128;

        checkCounter = (checkState + 105) % 128;
    }

    /**
     * Works like newLongBlockA with 0x18005e7f as the mask and builds fifthBlock for putInt.
     */
    private MemoryBlock newPackedBlock(long value) {
        try {
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            long masked = value ^ 0x18005e7fL;
            try {
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, masked);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            checkState = (checkCounter + 49) % 128;
            return block;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Stores value in a fresh padded block and records the address of the value itself, with no
     * intermediate pointer slot.
     */
    public void putInt(int value) {
        try {
            int state = checkCounter + 55;
            checkState = state % 128;
            if (state % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            if (null != fourthBlock) {
                try {
                    fourthBlock.dispose();
                } finally {
                    fourthBlock = null;
                }
                checkState = (checkCounter + 35) % 128;
            }
            // Block size is 4 + 117 = 121 bytes.
            fourthBlock = new MemoryBlock(Native.getNativeSize(int.class) * 1 + blockOffset);
            MemoryBlock block = fourthBlock;
            long offset = pointerOffset;
            try {
                // The int takes bytes 102 to 105, inside the 121-byte block.
                MemoryBlock.class.getMethod("setInt", long.class, int.class).invoke(block, offset, value);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != fifthBlock) {
                state = checkCounter + 23;
                checkState = state % 128;
                try {
                    fifthBlock.dispose();
                } finally {
                    fifthBlock = null;
                }
                if (state % 2 != 0) {
                    ((NativeBuffer3) null).hashCode();
                }
                checkCounter = (checkState + 31) % 128;
            }

            long address;
            try {
                address = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, fourthBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The recorded address points at the int itself: the block's base plus 102.
            fifthBlock = newPackedBlock(address + pointerOffset);
            checkState = (checkCounter + 13) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Frees the allocateData group; each field is cleared in a finally whatever dispose does.
     */
    protected void releaseBuffers() {
        checkState = (checkCounter + 79) % 128;
        try {
            if (sixthBlock != null) sixthBlock.dispose();
        } finally {
            sixthBlock = null;
        }
        checkCounter = (checkState + 109) % 128;

        int state = checkState + 47;
        checkCounter = state % 128;
        try {
            if (seventhBlock != null) seventhBlock.dispose();
        } finally {
            seventhBlock = null;
        }
        if (state % 2 == 0) {
            ((NativeBuffer3) null).hashCode();
        }
        checkState = (checkCounter + 17) % 128;

        checkState = (checkCounter + 17) % 128;
        try {
            if (eighthBlock != null) eighthBlock.dispose();
        } finally {
            eighthBlock = null;
        }
        checkState = (checkCounter + 115) % 128;

        checkCounter = (checkState + 17) % 128;
    }

    // splits the value into bytes, masks them with a rolling seed and stores the result
    private MemoryBlock newScrambledBlock(long value) {
        // Starting seed; each byte processed changes it for the next byte.
        try {
            int seed = 105803919;
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            // One entry per byte of a native long, usually 8.
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int index = 0;
            checkCounter = (checkState + 81) % 128;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                checkCounter = (checkState + 31) % 128;
                // Shifts bind tighter than &, so this masks byte index and moves it down; for
                // value 0x1234, bytes[0] is 0x34 and bytes[1] is 0x12.
                bytes[index] = (byte) (int) ((value & 255L << index * 8) >> index * 8);
                index = index + 1;
                checkState = (checkCounter + 33) % 128;
            }

            int position = 0;
            checkState = (checkCounter + 3) % 128;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                checkState = (checkCounter + 21) % 128;
                // Takes the complement of the byte before it is masked, so the next seed depends
                // on the input byte and not on the masked one.
                int inverted = ~(0xff & bytes[position]);
                // Only the low 8 bits of seed mask each byte.
                bytes[position] = (byte) (bytes[position] ^ (byte) (0xff & seed));
                int shift = position % (Native.getNativeSize(int.class) * 8);
                // With position 0, shift is 0, so left is seed and right is seed >>> 31, its top
                // bit; the new seed is then (seed | topBit) * ~bytes[0].
                int left = seed << shift;
                int right = seed >>> (Native.getNativeSize(int.class) * 8 - 1 - shift);
                seed = (left | right) * inverted;
                position = position + 1;
                checkCounter = (checkState + 57) % 128;
            }

            long result = 0L;
            int cursor = 0;
            checkState = (checkCounter + 113) % 128;
            while (cursor < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = checkState + 97;
                checkCounter = state % 128;
                if (state % 2 == 0) {
                    result += (long) (0x7f92 | bytes[cursor]) << (cursor + 19);
                    cursor += 20;
                } else {
                    // Puts byte cursor back at bits 8*cursor to 8*cursor+7, in the same order as
                    // the split; the 0xff & stops sign extension from filling higher bits.
                    result |= (long) (0xff & bytes[cursor]) << cursor * 8;
                    cursor = cursor + 1;
                }
            }
            try {
                // Stores the scrambled long as the whole content of the 8-byte block.
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, result);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int state = checkState + 71;
            checkCounter = state % 128;
            if (state % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return block;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the sixth to eighth group in the same order as allocate: data block, then pointer
     * slot, then scrambled slot address.
     */
    public void allocateData(int size) {
        try {
            checkState = (checkCounter + 59) % 128;

            pendingCount = size;

            if (null != sixthBlock) {
                int state = checkCounter + 83;
                checkState = state % 128;
                try {
                    sixthBlock.dispose();
                } finally {
                    sixthBlock = null;
                }
                if (state % 2 != 0) {
                    ((NativeBuffer3) null).hashCode();
                }
            }
            // For size 0 the block is still 83 bytes, all padding.
            sixthBlock = new MemoryBlock(Native.getNativeSize(byte.class) * size + byteMask);

            if (null != seventhBlock) {
                int state = checkCounter + 105;
                checkState = state % 128;
                try {
                    seventhBlock.dispose();
                } finally {
                    seventhBlock = null;
                }
                if (state % 2 != 0) {
                    int fault = 33 / 0;
                }
            }
            // One-long slot for the pointer into sixthBlock.
            seventhBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            MemoryBlock block = seventhBlock;
            MemoryBlock data = sixthBlock;

            long address;
            try {
                address = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, data);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The pointer targets byte 68 of a size + 83 byte block, which leaves size + 15 bytes
            // after it.
            long target = address + shiftAmount;
            Object pointer;
            try {
                pointer = Class.forName("com.sun.jna.Pointer").getDeclaredConstructor(long.class).newInstance(target);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("com.sun.jna.Pointer"))
                        .invoke(block, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != eighthBlock) {
                checkCounter = (checkState + 115) % 128;
                try {
                    eighthBlock.dispose();
                } finally {
                    eighthBlock = null;
                }
                checkState = (checkCounter + 119) % 128;
            }

            long pointerAddress;
            try {
                // Address of seventhBlock itself, which is then scrambled rather than XORed with a
                // constant.
                pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, seventhBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            eighthBlock = newScrambledBlock(pointerAddress);
            checkState = (checkCounter + 51) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reallocates the data group to data.length and copies the bytes in; a null array fails at
     * data.length, and an empty one copies nothing into an 83-byte block.
     */
    public void writeData(byte[] data) throws IOException {
        try {
            int state = checkCounter + 39;
            checkState = state % 128;
            if (state % 2 == 0) {
                allocateData(data.length);
                MemoryBlock block = sixthBlock;
                // Offset 68 matches the pointer stored in seventhBlock, so the copied bytes begin
                // exactly where that pointer points and end at 68 + length, inside the length + 83
                // byte block.
                long offset = shiftAmount;
                int length = data.length;
                try {
                    // Memory.write copies length bytes from data, starting at index 0, to the
                    // given offset.
                    MemoryBlock.class.getMethod("write", long.class, byte[].class, int.class, int.class)
                            .invoke(block, offset, data, 0, length);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                allocateData(data.length);
                MemoryBlock block = sixthBlock;
                long offset = 1 << shiftAmount;
                int length = data.length;
                try {
                    MemoryBlock.class.getMethod("write", long.class, byte[].class, int.class, int.class)
                            .invoke(block, offset, data, 0, length);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Frees the putIntAlt group with the same clear-in-finally rule.
     */
    protected void releaseExtra() {
        checkCounter = (checkState + 93) % 128;
        try {
            if (ninthBlock != null) ninthBlock.dispose();
        } finally {
            ninthBlock = null;
        }
        checkState = (checkCounter + 13) % 128;

        int state = checkCounter + 121;
        checkState = state % 128;
        try {
            if (tenthBlock != null) tenthBlock.dispose();
        } finally {
            tenthBlock = null;
        }
        if (state % 2 != 0) {
            int fault = 13 / 0;
        }

        checkState = (checkCounter + 99) % 128;
    }

    /**
     * Same as newLongBlockA, with 0x1b43747f as the mask; it builds tenthBlock for putIntAlt.
     */
    private MemoryBlock newLongBlockC(long value) {
        try {
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            long masked = value ^ 0x1b43747fL;
            try {
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, masked);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            checkState = (checkCounter + 11) % 128;
            return block;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works like putInt with different sizes: a 4 + 113 = 117 byte block with the int at byte 94.
     */
    public void putIntAlt(int value) {
        try {
            checkState = (checkCounter + 93) % 128;

            if (null != ninthBlock) {
                checkCounter = (checkState + 61) % 128;
                try {
                    ninthBlock.dispose();
                } finally {
                    ninthBlock = null;
                }
                checkState = (checkCounter + 35) % 128;
            }
            ninthBlock = new MemoryBlock(Native.getNativeSize(int.class) * 1 + sizeMask);
            MemoryBlock block = ninthBlock;
            long offset = addressBias;
            try {
                // The int takes bytes 94 to 97 of the 117-byte block.
                MemoryBlock.class.getMethod("setInt", long.class, int.class).invoke(block, offset, value);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != tenthBlock) {
                int state = checkState + 61;
                checkCounter = state % 128;
                try {
                    tenthBlock.dispose();
                } finally {
                    tenthBlock = null;
                }
                if (state % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }

            long address;
            try {
                address = (Long) Class.forName("com.sun.jna.Pointer")
                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer")).invoke(null, ninthBlock);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Records the int's own address, base + 94, masked by newLongBlockC.
            tenthBlock = newLongBlockC(address + addressBias);
            checkState = (checkCounter + 73) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Frees the readInt group; blocks 11 to 13 exist only after a successful readInt.
     */
    protected void releaseTail() {
        checkCounter = (checkState + 17) % 128;
        try {
            if (eleventhBlock != null) eleventhBlock.dispose();
        } finally {
            eleventhBlock = null;
        }
        checkCounter = (checkState + 111) % 128;

        try {
            if (twelfthBlock != null) twelfthBlock.dispose();
        } finally {
            twelfthBlock = null;
        }
        checkCounter = (checkState + 49) % 128;

        try {
            if (thirteenthBlock != null) thirteenthBlock.dispose();
        } finally {
            thirteenthBlock = null;
        }
        checkState = (checkCounter + 91) % 128;

        checkCounter = (checkState + 121) % 128;
    }

    // splits the value into bytes, masks them with a rolling seed and stores the result
    private MemoryBlock newPackedBlockB(long value) {
        try {
            // Only this starting seed sets the normal path apart from newScrambledBlock.
            int seed = 1707635625;
            MemoryBlock block = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int index = 0;
            checkCounter = (checkState + 47) % 128;
            while (index < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = checkCounter + 59;
                checkState = state % 128;
                if (state % 2 != 0) {
                    bytes[index] = (byte) (int) ((value - (255L >> (index << 42))) >>> (index + 72));
                    index += 21;
                } else {
                    // Same little-endian split as newScrambledBlock: bits 8*index to 8*index+7 go
                    // into bytes[index].
                    bytes[index] = (byte) (int) ((value & 255L << index * 8) >> index * 8);
                    index = index + 1;
                }
                checkCounter = (checkState + 81) % 128;
            }

            int position = 0;
            checkCounter = (checkState + 7) % 128;
            while (position < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                checkCounter = (checkState + 13) % 128;
                // Same mask-and-reseed step as newScrambledBlock: XOR with seed's low byte, then
                // reseed from the complement of the unmasked byte.
                int inverted = ~(0xff & bytes[position]);
                bytes[position] = (byte) (bytes[position] ^ (byte) (0xff & seed));
                int shift = position % (Native.getNativeSize(int.class) * 8);
                int left = seed << shift;
                int right = seed >>> (Native.getNativeSize(int.class) * 8 - 1 - shift);
                seed = (left | right) * inverted;
                position = position + 1;
                checkState = (checkCounter + 109) % 128;
            }

            long result = 0L;
            int cursor = 0;
            checkState = (checkCounter + 35) % 128;
            while (cursor < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int state = checkCounter + 39;
                checkState = state % 128;
                if (state % 2 != 0) {
                    result |= (long) (0x491e & bytes[cursor]) << cursor % 90;
                    cursor = cursor + 1;
                } else {
                    // Reassembles the masked bytes in their original little-endian order.
                    result |= (long) (0xff & bytes[cursor]) << cursor * 8;
                    cursor = cursor + 1;
                }
                checkCounter = (checkState + 37) % 128;
            }
            try {
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(block, 0L, result);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            checkState = (checkCounter + 85) % 128;
            return block;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works only after all four input groups exist; it rebuilds the output group, hands the blocks
     * on, and returns the int found at baseOffset in the output block.
     */
    public int readInt() throws IOException {
        try {
            int state = checkState + 125;
            checkCounter = state % 128;
            if (state % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            // thirdBlock, fifthBlock, eighthBlock and tenthBlock come from allocate or
            // storePointer, putInt, allocateData or writeData, and putIntAlt; if any is null,
            // control falls to the IOException below.
            if (thirdBlock != null) {
                checkState = (checkCounter + 125) % 128;
                if (fifthBlock != null) {
                    checkState = (checkCounter + 109) % 128;
                    if (eighthBlock != null) {
                        checkCounter = (checkState + 47) % 128;
                        if (tenthBlock != null) {
                            checkState = (checkCounter + 49) % 128;

                            state = checkState + 115;
                            checkCounter = state % 128;
                            if (state % 2 == 0) {
                                int fault = 11 / 0;
                            }
                            if (null != eleventhBlock) {
                                checkCounter = (checkState + 91) % 128;
                                try {
                                    eleventhBlock.dispose();
                                } finally {
                                    eleventhBlock = null;
                                }
                                checkState = (checkCounter + 17) % 128;
                            }
                            // The output block is 4 + 133 = 137 bytes.
                            eleventhBlock = new MemoryBlock(Native.getNativeSize(int.class) * 1 + arraySize);

                            if (null != twelfthBlock) {
                                checkState = (checkCounter + 63) % 128;
                                try {
                                    twelfthBlock.dispose();
                                } finally {
                                    twelfthBlock = null;
                                }
                                checkCounter = (checkState + 125) % 128;
                            }
                            twelfthBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
                            MemoryBlock block = twelfthBlock;
                            MemoryBlock data = eleventhBlock;

                            long address;
                            try {
                                address = (Long) Class.forName("com.sun.jna.Pointer")
                                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer"))
                                        .invoke(null, data);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // The pointer targets byte 100, the same offset the result is read
                            // from below.
                            long target = address + baseOffset;
                            Object pointer;
                            try {
                                pointer = Class.forName("com.sun.jna.Pointer")
                                        .getDeclaredConstructor(long.class).newInstance(target);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            try {
                                MemoryBlock.class.getMethod("setPointer", long.class,
                                        Class.forName("com.sun.jna.Pointer")).invoke(block, 0L, pointer);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }

                            if (null != thirteenthBlock) {
                                checkCounter = (checkState + 95) % 128;
                                try {
                                    thirteenthBlock.dispose();
                                } finally {
                                    thirteenthBlock = null;
                                }
                                checkCounter = (checkState + 75) % 128;
                            }

                            long pointerAddress;
                            try {
                                pointerAddress = (Long) Class.forName("com.sun.jna.Pointer")
                                        .getMethod("nativeValue", Class.forName("com.sun.jna.Pointer"))
                                        .invoke(null, twelfthBlock);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // thirteenthBlock holds twelfthBlock's address, scrambled by
                            // newPackedBlockB.
                            thirteenthBlock = newPackedBlockB(pointerAddress);
                            // Receives the new thirteenthBlock first and then the four input
                            // blocks; right after this call the result is read from eleventhBlock
                            // at the offset twelfthBlock points to.
                            IdpSharedBinding01.instance._3PhRVUSvQamr8u3sSMggYjDUL4cjM7gBS(thirteenthBlock, thirdBlock,
                                    fifthBlock, eighthBlock, tenthBlock);

                            MemoryBlock result = eleventhBlock;
                            long offset = baseOffset;
                            int intValue;
                            try {
                                // Reads the 4 bytes at 100 to 103 of the 137-byte block as the
                                // return value.
                                intValue = (Integer) MemoryBlock.class.getMethod("getInt", long.class)
                                        .invoke(result, offset);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            checkState = (checkCounter + 19) % 128;
                            return intValue;
                        }
                    }
                }
            }
            // Reached when any input block is missing; the 26 ints decode to 52 chars and the
            // message keeps the first 50.
            throw new IOException(decodeString(new int[]{-1497955429, -1718350038, 703174153, 1882341546,
                    803254566, 2137506557, 1559377207, -116229504, 1939386594, -1019132512, 568724694, -1555231553,
                    1036709399, 516647462, -560771294, 11671954, 835985337, 655967085, 47432993, 15741892,
                    -1801252315, 543652626, 2005203323, -1072548313, 415163462, -393503471}, 50).intern());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs the five release groups in field order, so every one of the thirteen blocks is disposed
     * and set to null.
     */
    public void releaseAll() {
        checkState = (checkCounter + 103) % 128;

        releaseBlocks();
        releaseAux();
        releaseBuffers();
        releaseExtra();
        releaseTail();

        int state = checkCounter + 49;
        checkState = state % 128;
        if (state % 2 != 0) {
            int fault = 85 / 0;
        }
    }

    /**
     * Each pair of ints becomes four chars, the high and then low 16 bits of each int; for example
     * 0x00410042 gives 0x0041 and 0x0042 before the cipher step. data.length must be even because
     * data[i + 1] is read, and length must not exceed twice data.length.
     */
    private static String decodeString(int[] data, int length) {
        char[] temp = new char[4];
        char[] out = new char[data.length << 1];
        // A fresh copy per call keeps keyTable unchanged across calls.
        int[] key = (int[]) keyTable.clone();
        int i = 0;
        checkState = (checkCounter + 39) % 128;
        while (i < data.length) {
            checkState = (checkCounter + 57) % 128;
            temp[0] = (char) (data[i] >> 16);
            temp[1] = (char) data[i];
            temp[2] = (char) (data[i + 1] >> 16);
            temp[3] = (char) data[i + 1];
            // CharCipher.transform works on the four chars in temp in place, and the results are
            // read back from temp.
            CharCipher.transform(temp, key, false);
            out[i << 1] = temp[0];
            out[(i << 1) + 1] = temp[1];
            out[(i << 1) + 2] = temp[2];
            out[(i << 1) + 3] = temp[3];
            i += 2;
        }
        // Cuts the output to length chars, dropping the surplus from the last group of four.
        return new String(out, 0, length);
    }

    /**
     * 18 ints; it must run before any decodeString, which the static initializer ensures.
     */
    static void initKeyTable() {
        keyTable = new int[]{-1024470, -938770473, -1260987014, 2083033094, -1712082924, 4483613, 2009601938,
                1845745995, 634821501, 1929536289, 905381092, 217754720, -1709353496, 1268131289, -1150577724,
                582494830, 653737978, 995125282};
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked Throwable leaves without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(t) so that statement
        // ends the path.
        throw (T) thrown;
    }

    /**
     * A JNA Memory of a fixed byte size; as a non-static inner class, each one needs an enclosing
     * NativeBuffer3, and only instance methods create them.
     */
    class MemoryBlock extends Memory {

        private static int stateA;
        private static int stateB;

        /**
         * table feeds decodeMethodName.
         */
        private static byte[] table;
        private static int tableLength;

        static {
            // Fills table before any dispose can call decodeMethodName.
            initTable();
            stateA = 0;
            stateB = 1;
        }

        /**
         * Memory(size) allocates size bytes of native memory for this block.
         */
        public MemoryBlock(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            try {
                int first = stateA + 43;
                stateB = first % 128;
                // Memory.dispose frees the native memory; this happens first in every call.
                super.dispose();
                if (first % 2 == 0) {
                    try {
                        Class<?> type = Object.class;
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        ((Integer) type.getMethod(decodeMethodName(zero, seed, (byte) seed), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                int second = stateA + 63;
                stateB = second % 128;
                if (second % 2 == 0) {
                    try {
                        Class<?> type = Object.class;
                        byte zero = (byte) 0;
                        byte seed = (byte) zero;
                        ((Integer) type.getMethod(decodeMethodName(zero, seed, (byte) seed), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // rebuilds a name from the byte table as a running sum of deltas
        private static String decodeMethodName(int lengthSeed, short valueSeed, byte indexSeed) {
            // Output length is 4 * lengthSeed + 8 bytes, and reading starts at table index 4 *
            // indexSeed + 4. The first byte is 104 - 2 * valueSeed, and each later byte is the
            // previous byte plus table[index] plus 3, with index moving up by one each time. new
            // String(out, 0) makes each byte one char with high byte 0.
            int index = 4 * indexSeed;
            index += 4;
            int length = 4 * lengthSeed;
            length += 8;
            int position = 0;
            int value = 104 - 2 * valueSeed;
            byte[] source = table;
            byte[] out = new byte[length];
            int previous = 0;
            int delta = 0;
            boolean emit;
            if (source == null) {
                previous = index;
                delta = value;
                emit = false;
            } else {
                emit = true;
            }
            while (true) {
                if (emit) {
                    out[position++] = (byte) value;
                    if (position == length) {
                        return new String(out, 0);
                    }
                    previous = value;
                    delta = source[index];
                    emit = false;
                    continue;
                }
                index++;
                value = previous + delta + 3;
                emit = true;
            }
        }

        /**
         * Sets the 11-byte table that decodeMethodName reads by index.
         */
        private static void initTable() {
            table = new byte[]{2, -47, -39, 38, -10, 15, -14, -40, 41, -14, -2};
            tableLength = 49;
        }
    }
}
