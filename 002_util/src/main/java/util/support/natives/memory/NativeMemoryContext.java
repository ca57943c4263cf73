/*
 * Allocates three groups of off-heap JNA memory blocks and hands them to a native binding to get
 * back an int. initBuffers builds the key group: a block, a second block holding a pointer to a
 * fixed offset inside the first, and a third holding the second block's address in XOR-masked
 * form. setLength, reached through writeString, builds the string group the same way but masks
 * byte by byte. readInt builds the result group, passes the three masked-address blocks to
 * IdpSharedBinding09, then reads an int at a fixed offset of the result block. readInt needs both
 * the key group and the string group to exist, and releaseResources frees every group.
 */
package util.support.natives.memory;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.charset.Charset;
import util.memory2.IdpSharedBinding09;
import util.support.natives.text.CharPairCipher;

public class NativeMemoryContext {

    /**
     * Static and set once, in the static initializer, from a decodeString result.
     */
    public static String label;
    /**
     * Key group: keyBuffer is the data block, dataBuffer points into it at baseOffset, and
     * tempBuffer holds dataBuffer's masked address.
     */
    private MemoryBlock keyBuffer = null;
    private MemoryBlock dataBuffer = null;
    private MemoryBlock tempBuffer = null;
    /**
     * Extra bytes added to the pointer size when keyBuffer is sized.
     */
    private static final int bufferSize = 123;
    private static final int baseOffset = 98;
    /**
     * Last length passed to setLength; it is only stored here, and sizing uses the argument
     * directly.
     */
    private int length = 0;
    private MemoryBlock stringBuffer = null;
    private MemoryBlock stringPointerBuffer = null;
    private MemoryBlock stringKeyBuffer = null;
    /**
     * Extra bytes added to the string length when stringBuffer is sized.
     */
    private static final int maxLength = 131;
    /**
     * Offset in stringBuffer where the encoded string bytes start, and where stringPointerBuffer
     * points.
     */
    private static final int stringOffset = 92;
    private MemoryBlock resultBuffer = null;
    private MemoryBlock resultPointerBuffer = null;
    private MemoryBlock resultKeyBuffer = null;
    /**
     * resultBuffer gets intSize bytes beyond one int, and the int is written and read at
     * intOffset.
     */
    private static final int intSize = 111, intOffset = 78;
    /**
     * Keys read by decodeString; they must be set before any string is decoded.
     */
    private static char keyPart1, keyPart2, keyPart3, keyPart4;

    static {
        // Has to run before decodeString on the next line, because decoding reads the key fields
        // this sets.
        initKeys();
        label = new String(decodeString("").intern());
    }

    /**
     * Frees any native blocks still held when the object is collected, unless releaseResources
     * already nulled them.
     */
    @Override
    protected void finalize() {
        releaseResources();
    }

    /**
     * Frees the key group. Each field is nulled in a finally block, so a failing dispose still
     * drops the reference and a later call will not dispose the same block twice.
     */
    protected void freeAll() {
        if (null != keyBuffer) {
            try {
                keyBuffer.dispose();
            } finally {
                keyBuffer = null;
            }
        }

        if (null != dataBuffer) {
            try {
                dataBuffer.dispose();
            } finally {
                dataBuffer = null;
            }
        }

        if (null != tempBuffer) {
            try {
                tempBuffer.dispose();
            } finally {
                tempBuffer = null;
            }
        }
    }

    /**
     * Returns a block one native long wide holding value XOR 629543910, the masked form that
     * initBuffers stores for dataBuffer's address.
     */
    private MemoryBlock allocateBlock(long value) {
        try {
            MemoryBlock bBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            value ^= 629543910L;
            try {
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(bBlock, 0L, value);
            } catch (Throwable e) {
                // A reflective call wraps the invoked method's exception, so its cause is rethrown
                // to surface the real error; a Throwable with no cause is rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return bBlock;
        } catch (Throwable t) {
            // rethrow lets checked throwables leave this method without a throws clause.
            throw rethrow(t);
        }
    }

    /**
     * Rebuilds the key group in dependency order: keyBuffer, then dataBuffer pointing into it,
     * then tempBuffer derived from dataBuffer's address. Each old block is disposed before it is
     * replaced.
     */
    public void initBuffers() {
        try {
            if (null != keyBuffer) {
                try {
                    keyBuffer.dispose();
                } finally {
                    keyBuffer = null;
                }
            }

            // Since -~x - 1 equals x, the size is POINTER_SIZE + 123, for example 8 + 123 = 131
            // bytes with 8-byte pointers.
            keyBuffer = new MemoryBlock(Native.POINTER_SIZE * 1 - ~bufferSize - 1);

            if (null != dataBuffer) {
                try {
                    dataBuffer.dispose();
                } finally {
                    dataBuffer = null;
                }
            }

            dataBuffer = new MemoryBlock(Native.getNativeSize(long.class) * 1);

            // dataBuffer holds a pointer into keyBuffer at baseOffset
            long keyAddress;
            try {
                // Obtains keyBuffer's raw native address as a long through a reflective static
                // call.
                keyAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, keyBuffer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // If keyBuffer starts at address A, the stored pointer targets A + 98, leaving 33
            // bytes of the 131-byte block after it on an 8-byte-pointer platform.
            long address = keyAddress + baseOffset;
            Object pointer;
            try {
                // Wraps the computed address in an object built through a constructor that takes a
                // long.
                pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(address);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                // Writes that pointer at offset 0 of dataBuffer, which is exactly one native long
                // wide.
                MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(dataBuffer, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != tempBuffer) {
                try {
                    tempBuffer.dispose();
                } finally {
                    tempBuffer = null;
                }
            }

            long dataAddress;
            try {
                dataAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, dataBuffer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // tempBuffer gets dataBuffer's address masked by allocateBlock, so dataBuffer must
            // already exist at this point.
            tempBuffer = allocateBlock(dataAddress);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Lazily builds the key group on first use. It then returns the pointer-sized value stored at
     * offset 98 of keyBuffer, not the address keyBuffer + 98 itself.
     */
    public Pointer getKeyPointer() {
        try {
            if (this.keyBuffer == null) {
                this.initBuffers();
            }

            Pointer pointer;
            try {
                pointer = (Pointer) MemoryBlock.class.getMethod("getPointer", long.class).invoke(keyBuffer, (long) baseOffset);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return pointer;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Frees the string group with the same null-and-clear pattern as freeAll.
     */
    protected void freeStreams() {
        if (null != this.stringBuffer) {
            try {
                this.stringBuffer.dispose();
            } finally {
                this.stringBuffer = null;
            }
        }

        if (null != this.stringPointerBuffer) {
            try {
                this.stringPointerBuffer.dispose();
            } finally {
                this.stringPointerBuffer = null;
            }
        }

        if (null != this.stringKeyBuffer) {
            try {
                this.stringKeyBuffer.dispose();
            } finally {
                this.stringKeyBuffer = null;
            }
        }
    }

    /**
     * Returns a native long block holding value with each byte XOR-masked by a running key. That
     * key starts from a fixed seed and changes after each byte.
     */
    private MemoryBlock allocateBytesBlock(long value) {
        try {
            MemoryBlock bBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            byte[] dataBytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];

            // split the value into its bytes, lowest first
            int currentByte = 0;
            while (currentByte < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                // Picks out byte n by masking with 0xff shifted left by 8n and shifting back; for
                // n = 1 the mask is 0xff00. The byte cast keeps the correct low 8 bits even where
                // the signed shift brings in sign bits.
                dataBytes[currentByte] = (byte) ((value & 0xffL << currentByte * 8) >> currentByte * 8);
                currentByte += 1;
            }

            // mask each byte with a key that evolves from the seed and the original byte
            int calculatedVal = 1254051955;
            int checkIndex = 0;
            while (checkIndex < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                // The complement of the unmasked byte is kept, so each later key depends on the
                // preceding input bytes.
                int checkVal = ~(0xff & dataBytes[checkIndex]);
                // Only the key's low byte masks the data; for byte 0 that is 0x73, the low byte of
                // the seed 0x4ABF5073.
                byte secOp = (byte) (0xff & calculatedVal);
                dataBytes[checkIndex] = (byte) (dataBytes[checkIndex] ^ secOp);
                int intBits = Native.getNativeSize(int.class) * 8;
                int shift = checkIndex % intBits;
                // Shifts the key left by the byte index, ORs in the key shifted right unsigned by
                // 31 minus that index, then multiplies by checkVal. At index 0 this ORs the key's
                // top bit into bit 0.
                calculatedVal = ((calculatedVal << shift) | (calculatedVal >>> (intBits - 1 - shift))) * checkVal;
                checkIndex += 1;
            }

            // Reassembles the masked bytes lowest first, matching the order in which they were
            // split.
            long res = 0;
            int ind = 0;
            while (ind < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                res |= (long) (0xff & dataBytes[ind]) << ind * 8;
                ind += 1;
            }

            try {
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(bBlock, 0L, res);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return bBlock;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rebuilds the string group for a string of the given byte length. stringBuffer gets length +
     * 131 bytes, because -~x - 1 equals x and a byte is 1 byte wide.
     */
    public void setLength(int length) {
        try {
            this.length = length;

            if (null != this.stringBuffer) {
                try {
                    this.stringBuffer.dispose();
                } finally {
                    this.stringBuffer = null;
                }
            }

            this.stringBuffer = new MemoryBlock(Native.getNativeSize(byte.class) * length - ~maxLength - 1);

            if (null != this.stringPointerBuffer) {
                try {
                    this.stringPointerBuffer.dispose();
                } finally {
                    this.stringPointerBuffer = null;
                }
            }

            // stringPointerBuffer is one native long wide and holds a single pointer.
            this.stringPointerBuffer = new MemoryBlock(Native.getNativeSize(long.class) * 1);

            // stringPointerBuffer holds a pointer into stringBuffer at stringOffset
            long stringAddress;
            try {
                stringAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.stringBuffer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // For "abc", setLength(4) gives a 135-byte block; the pointer targets offset 92, the
            // bytes fill 92 to 94, and writeStringEncoded puts the zero at 95.
            long address = stringAddress + stringOffset;
            Object pointer;
            try {
                pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(address);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            try {
                MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.stringPointerBuffer, 0L, pointer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (null != this.stringKeyBuffer) {
                try {
                    this.stringKeyBuffer.dispose();
                } finally {
                    this.stringKeyBuffer = null;
                }
            }

            long pointerAddress;
            try {
                pointerAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.stringPointerBuffer);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // stringKeyBuffer holds stringPointerBuffer's address masked byte by byte, so it must
            // be built after stringPointerBuffer.
            this.stringKeyBuffer = allocateBytesBlock(pointerAddress);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Encodes with the platform default charset, so the bytes written vary with the JVM's
     * settings.
     */
    public void writeString(String s) throws IOException {
        this.writeStringEncoded(s, Charset.defaultCharset());
    }

    protected void writeStringEncoded(String s, Charset charset) throws IOException {
        try {
            // A null s fails here, before any block is replaced.
            byte[] dataBytes = s.getBytes(charset);

            // room for the bytes plus a terminating zero
            this.setLength(dataBytes.length + 1);
            try {
                MemoryBlock.class.getMethod("write", long.class, byte[].class, int.class, int.class)
                        .invoke(this.stringBuffer, (long) stringOffset, dataBytes, 0, dataBytes.length);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Places the zero right after the last string byte, relative to stringOffset.
            long endOffset = dataBytes.length + stringOffset;
            try {
                MemoryBlock.class.getMethod("setByte", long.class, byte.class).invoke(this.stringBuffer, endOffset, (byte) 0);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Frees the result group created by readInt.
     */
    protected void freeBuffers() {
        if (null != this.resultBuffer) {
            try {
                this.resultBuffer.dispose();
            } finally {
                this.resultBuffer = null;
            }
        }

        if (null != this.resultPointerBuffer) {
            try {
                this.resultPointerBuffer.dispose();
            } finally {
                this.resultPointerBuffer = null;
            }
        }

        if (null != this.resultKeyBuffer) {
            try {
                this.resultKeyBuffer.dispose();
            } finally {
                this.resultKeyBuffer = null;
            }
        }
    }

    /**
     * Same byte masking as allocateBytesBlock, but the running key starts from the seed
     * 1390728219.
     */
    private MemoryBlock allocateLongBlock(long value) {
        try {
            MemoryBlock bBlock = new MemoryBlock(Native.getNativeSize(long.class) * 1);
            byte[] dataBytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];

            // split the value into its bytes, lowest first
            int currentByte = 0;
            while (currentByte < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                dataBytes[currentByte] = (byte) ((value & 0xffL << currentByte * 8) >> currentByte * 8);
                currentByte += 1;
            }

            // mask each byte with a key that evolves from the seed and the original byte
            int calculatedVal = 1390728219;
            int checkIndex = 0;
            while (checkIndex < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                int checkVal = ~(0xff & dataBytes[checkIndex]);
                byte secOp = (byte) (0xff & calculatedVal);
                dataBytes[checkIndex] = (byte) (dataBytes[checkIndex] ^ secOp);
                int intBits = Native.getNativeSize(int.class) * 8;
                int shift = checkIndex % intBits;
                calculatedVal = ((calculatedVal << shift) | (calculatedVal >>> (intBits - 1 - shift))) * checkVal;
                checkIndex += 1;
            }

            long res = 0;
            int ind = 0;
            while (ind < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                res |= (long) (0xff & dataBytes[ind]) << ind * 8;
                ind += 1;
            }

            try {
                MemoryBlock.class.getMethod("setLong", long.class, long.class).invoke(bBlock, 0L, res);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return bBlock;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Needs tempBuffer from initBuffers and stringKeyBuffer from setLength; otherwise it throws an
     * IOException whose message is decoded at run time. Each call rebuilds the result group, which
     * stays allocated until the next call or releaseResources.
     */
    public int readInt() throws IOException {
        try {
            if (this.tempBuffer != null && this.stringKeyBuffer != null) {
                if (null != this.resultBuffer) {
                    try {
                        this.resultBuffer.dispose();
                    } finally {
                        this.resultBuffer = null;
                    }
                }

                // 4 + 111 = 115 bytes, so the int at offset 78 occupies bytes 78 to 81.
                this.resultBuffer = new MemoryBlock(Native.getNativeSize(int.class) * 1 + intSize);

                if (null != this.resultPointerBuffer) {
                    try {
                        this.resultPointerBuffer.dispose();
                    } finally {
                        this.resultPointerBuffer = null;
                    }
                }

                this.resultPointerBuffer = new MemoryBlock(Native.getNativeSize(long.class) * 1);

                // resultPointerBuffer holds a pointer into resultBuffer at intOffset
                long resultAddress;
                try {
                    resultAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.resultBuffer);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The stored pointer targets resultAddress + 78, the same offset from which the
                // int is read below.
                long address = resultAddress + intOffset;
                Object pointer;
                try {
                    pointer = Class.forName("").getDeclaredConstructor(long.class).newInstance(address);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    MemoryBlock.class.getMethod("setPointer", long.class, Class.forName("")).invoke(this.resultPointerBuffer, 0L, pointer);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                if (null != this.resultKeyBuffer) {
                    try {
                        this.resultKeyBuffer.dispose();
                    } finally {
                        this.resultKeyBuffer = null;
                    }
                }

                long pointerAddress;
                try {
                    pointerAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, this.resultPointerBuffer);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Masks resultPointerBuffer's address with the second seed, after
                // resultPointerBuffer holds its pointer.
                this.resultKeyBuffer = allocateLongBlock(pointerAddress);

                // The native call receives only the three masked-address blocks: result, key and
                // string.
                IdpSharedBinding09.instance._KtGpiBpRci1thW7QcBtvPcMNLNZhRkDpdqyaL49ARDSyEpSWuMuxUK(this.resultKeyBuffer, this.tempBuffer, this.stringKeyBuffer);

                int result;
                try {
                    // Reads the int from resultBuffer at intOffset once the native call has
                    // returned.
                    result = (Integer) MemoryBlock.class.getMethod("getInt", long.class).invoke(this.resultBuffer, (long) intOffset);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                return result;
            }
            throw new IOException(decodeString("").intern());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Frees the key, string and result groups in turn. A second call finds every field null and
     * does nothing.
     */
    public void releaseResources() {
        this.freeAll();
        this.freeStreams();
        this.freeBuffers();
    }

    /**
     * Takes the characters in pairs and passes each pair through CharPairCipher with the four key
     * parts. An odd-length input throws ArrayIndexOutOfBoundsException when it reaches the last
     * pair.
     */
    private static String decodeString(String string) {
        char[] dataChars = string.toCharArray();
        char[] outputString = new char[dataChars.length];
        int charOffset = 0;
        char[] chr = new char[2];

        // the characters are decoded two at a time
        while (charOffset < dataChars.length) {
            chr[0] = dataChars[charOffset];
            chr[1] = dataChars[charOffset + 1];
            CharPairCipher.transformPair(chr, keyPart1, keyPart2, keyPart3, keyPart4);
            outputString[charOffset] = chr[0];
            outputString[charOffset + 1] = chr[1];
            charOffset += 2;
        }

        // the first decoded character holds the length
        return new String(outputString, 1, outputString[0]);
    }

    /**
     * Sets the four key characters that decodeString passes to CharPairCipher.
     */
    static void initKeys() {
        keyPart4 = '\u0620';
        keyPart2 = '\u7f06';
        keyPart1 = '\u37de';
        keyPart3 = '\ud8c1';
    }

    /**
     * Throws x unchanged. The call sites infer T as an unchecked type, so checked exceptions pass
     * without a throws clause. Its RuntimeException return type lets callers write throw
     * rethrow(t), and it never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    /**
     * An inner class, so each block keeps a reference to the NativeMemoryContext that created it.
     * dispose is public here and delegates to Memory.dispose, which frees the native allocation.
     */
    class MemoryBlock extends Memory {

        public MemoryBlock(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            super.dispose();
        }
    }
}
