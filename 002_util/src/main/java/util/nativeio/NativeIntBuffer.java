package util.nativeio;

import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;

import util.core.lib.strings.ArrayMixer;

/** Warning: the allocate() call allocates native memory which must be freed! */
public class NativeIntBuffer {
    /** Decoded when the class is loaded. */
    public static String text;

    /** The number of int (4 byte) elements contained by the buffer. */
    private int count = 0;

    /** the memory block for storing integer values. */
    private MemoryBlock dataBlock = null;

    /** the memory block for storing pointer values. */
    private MemoryBlock pointerBlock = null;

    /** the memory block for storing the packed pointer to the pointerBlock. */
    private MemoryBlock indexBlock = null;

    /** Extra bytes allocated for the dataBlock. */
    private static int dataPadding;

    /** Offset of the integer values inside the dataBlock. */
    private static int dataOffset;

    private MemoryBlock tempBlock = null;
    private MemoryBlock tempPointerBlock = null;
    private MemoryBlock valueBlock = null;

    /** Extra bytes allocated for the tempBlock. */
    private static int valuePadding;

    /** Offset of the result value inside the tempBlock. */
    private static int valueOffset;

    private static long keyLong;
    private static int keyInt;
    private static char keyChar;

    static {
        initKeys();
        text = new String(decodeString(0, "", '\0', "", "").intern());
        dataPadding = 139;
        dataOffset = 100;
        valuePadding = 125;
        valueOffset = 76;
    }

    /**
     * Called to release native resources like memory pointers.
     *
     */
    @Override
    protected void finalize() {
        close();
    }

    /** Called to release the data, pointer and index blocks. */
    protected void releaseBlocks() {
        if (dataBlock != null)
            try {
                dataBlock.dispose();

            } finally {
                dataBlock = null;
            }

        if (pointerBlock != null)
            try {
                pointerBlock.dispose();

            } finally {
                pointerBlock = null;
            }

        if (indexBlock != null)
            try {
                indexBlock.dispose();

            } finally {
                indexBlock = null;
            }
    }

    /** This only releases the temp blocks. */
    protected void releaseTemps() {
        if (tempBlock != null)
            try {
                tempBlock.dispose();

            } finally {
                tempBlock = null;
            }

        if (tempPointerBlock != null)
            try {
                tempPointerBlock.dispose();

            } finally {
                tempPointerBlock = null;
            }

        if (valueBlock != null)
            try {
                valueBlock.dispose();

            } finally {
                valueBlock = null;
            }
    }

    /**
     * Splits the long into bytes, scrambles them with a rolling key and packs the result
     * into a new native long block.
     *
     * @param l the long integer to be converted
     *
     * @return the new memory block containing the packed long number
     */
    private MemoryBlock packLong(long l) {
        int key = 297029845;

        MemoryBlock memoryBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
        byte[] b = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];

        for (int f = 0; f < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);
                f++) {
            b[f] = (byte) ((l & 255L << f * 8) >> f * 8);
        }

        for (int c = 0; c < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);
                c++) {
            int factor = ~(b[c] & 0xFF);
            b[c] = (byte) (b[c] ^ (byte) (0xFF & key));
            key = (key << c % (Native.getNativeSize(int.class) * 8)
                    | key >>> Native.getNativeSize(int.class) * 8 - 1
                            - c % (Native.getNativeSize(int.class) * 8)) * factor;
        }

        long n = 0;

        for (int a = 0; a < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); a++) {
            n |= (long) (b[a] & 0xFF) << a * 8;
        }

        memoryBlock.setLong(0, n);

        return memoryBlock;
    }

    /**
     * Same as {@link #packLong(long)} but with the rolling key used for the temp blocks.
     *
     * @param l the long integer to be converted
     *
     * @return the new memory block containing the packed long number
     */
    private MemoryBlock packTempLong(long l) {
        int key = 949508970;

        MemoryBlock memoryBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
        byte[] b = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];

        for (int f = 0; f < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);
                f++) {
            b[f] = (byte) ((l & 255L << f * 8) >> f * 8);
        }

        for (int c = 0; c < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class);
                c++) {
            int factor = ~(b[c] & 0xFF);
            b[c] = (byte) (b[c] ^ (byte) (0xFF & key));
            key = (key << c % (Native.getNativeSize(int.class) * 8)
                    | key >>> Native.getNativeSize(int.class) * 8 - 1
                            - c % (Native.getNativeSize(int.class) * 8)) * factor;
        }

        long n = 0;

        for (int a = 0; a < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class); a++) {
            n |= (long) (b[a] & 0xFF) << a * 8;
        }

        memoryBlock.setLong(0, n);

        return memoryBlock;
    }

    /**
     * Allocates memory for the buffer to hold the specified number of integer elements.
     *
     * @param c the count of elements to buffer
     */
    public void allocate(int c) {
        try {
            count = c;

            if (null != dataBlock) {
                try {
                    dataBlock.dispose();
                } finally {
                    dataBlock = null;
                }
            }

            dataBlock = new MemoryBlock(Native.getNativeSize(int.class) * c + dataPadding);

            if (null != pointerBlock) {
                try {
                    pointerBlock.dispose();
                } finally {
                    pointerBlock = null;
                }
            }

            pointerBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);

            long l;
            try {
                l = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {dataBlock});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Object pointer;
            try {
                pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(l + dataOffset);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                MemoryBlock.class.getMethod("setPointer", long.class, Class.forName(""))
                        .invoke(pointerBlock, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != indexBlock) {
                try {
                    indexBlock.dispose();
                } finally {
                    indexBlock = null;
                }
            }

            long l2;
            try {
                l2 = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {pointerBlock});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            indexBlock = packLong(l2);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads a native memory block into Java.
     *
     * @return the Java array containing values read
     *
     * @throws IOException if the memory has not been allocated
     */
    public int[] readInts() throws IOException {
        if (null == dataBlock) {
            throw new IOException(decodeString(0, "", '\uc989', "", "").intern());
        }

        int[] b = new int[count];

        dataBlock.read(dataOffset, b, 0, count);

        return b;
    }

    /**
     * Writes a Java integer array into native memory.
     *
     * @param buffer the Java array to write
     *
     * @throws IOException if the memory has not been allocated
     */
    public void writeInts(int[] buffer) throws IOException {
        allocate(buffer.length);

        dataBlock.write(dataOffset,
            buffer,
            0, buffer.length);
    }

    /**
     * Passes the packed value and index blocks to the native bridge and reads back the
     * resulting int.
     *
     * @return the int value written by the native call
     *
     * @throws IOException when the memory is not allocated
     */
    public int readValue() throws IOException {
        try {
            if (indexBlock == null) {
                throw new IOException(decodeString(0, "", '\0', "", "").intern());
            }

            if (null != tempBlock) {
                try {
                    tempBlock.dispose();
                } finally {
                    tempBlock = null;
                }
            }

            tempBlock = new MemoryBlock(Native.getNativeSize(int.class) * 1 + valuePadding);

            if (null != tempPointerBlock) {
                try {
                    tempPointerBlock.dispose();
                } finally {
                    tempPointerBlock = null;
                }
            }

            tempPointerBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);

            long l3;
            try {
                l3 = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {tempBlock});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Object pointer;
            try {
                pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(l3 + valueOffset);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                MemoryBlock.class.getMethod("setPointer", long.class, Class.forName(""))
                        .invoke(tempPointerBlock, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != valueBlock) {
                try {
                    valueBlock.dispose();
                } finally {
                    valueBlock = null;
                }
            }

            long l4;
            try {
                l4 = (Long) Class.forName("")
                        .getMethod("nativeValue", Class.forName("")).invoke(null, new Object[] {tempPointerBlock});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            valueBlock = packTempLong(l4);

            NativeBridge.instance._3UUsfCGDQCBiXJ6nDeYJvEB979qbPNSgi(valueBlock, indexBlock);

            return tempBlock.getInt(valueOffset);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Calls <code>releaseBlocks()</code> then <code>releaseTemps()</code>.
     *
     * @see #releaseBlocks()
     * @see #releaseTemps()
     */
    public void close() {
        releaseBlocks();

        releaseTemps();
    }

    /**
     * A utility to decode a String.
     *
     * @param key added to the third character of the mixer key
     * @param resStr the initial mixing state
     * @param k0 xored into the first character of the mixing state
     * @param resKey the encoded characters
     * @param inst the mixer key
     *
     * @return the decoded String
     */
    private static String decodeString(int key, String resStr, char k0, String resKey, String inst) {
        char[] instChars = (inst != null) ? inst.toCharArray() : null;
        char[] resKeyChars = (resKey != null) ? resKey.toCharArray() : null;
        char[] resStrChars = (resStr != null) ? resStr.toCharArray() : null;

        char[] dec = new char[resKeyChars.length];
        int n = dec.length;
        char[] state = (char[]) resStrChars.clone();
        char[] mixKey = (char[]) instChars.clone();
        state[0] ^= k0;
        mixKey[2] += key;

        for (int i = 0; i < n; i++) {
            ArrayMixer.mix(state, mixKey, i);
            dec[i] = (char) (int) (resKeyChars[i] ^ state[(i + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }

        return new String(dec);
    }

    /**
     * Initialize key fields.
     *
     */
    static void initKeys() {
        keyChar = '\0';
        keyLong = 3588529313045255619L;
        keyInt = 0;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class MemoryBlock extends Memory {
        public MemoryBlock(long l) {
            super(l);
        }

        @Override
        public void dispose() {
            super.dispose();
        }
    }
}
