package util.stream;

import android.support.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import util.common.io.crypto.CharCipher;

/**
 * An {@link InputStream} wrapper that counts the bytes read or skipped.
 */
public class CountingInputStream extends FilterInputStream {
    /**
     * The number of bytes read.
     */
    private long byteCount = 0;

    /**
     * The value of <code>byteCount</code> at the point of the most recent mark call.
     */
    private long markedCount = 0;
    private static char key0;
    private static char key1;
    private static char key2;
    private static char key3;
    private static int flowCounter;
    private static int flowParity;
    private static byte[] nameTable;
    private static int nameTableSeed;

    static {
        initNameTable();
        flowCounter = 0;
        flowParity = 1;
        key3 = '\uae2a';
        key1 = '\u042c';
        key0 = '\u16c9';
        key2 = '\u09d3';
    }

    /**
     * Constructs a new {@link CountingInputStream}.
     *
     * @param in {@link InputStream}
     */
    public CountingInputStream(InputStream in) {
        super(in);
    }

    /**
     * @return the number of bytes read.
     */
    public synchronized long getCount() {
        try {
            int junk = 2 % 2;
            int next = flowCounter + 63;
            flowParity = next % 128;
            long count;
            switch (next % 2 == 0 ? 1 : 0) {
                case 0:
                    count = byteCount;
                    break;
                default:
                    count = byteCount;
                    try {
                        int trap = 91 / 0;
                        break;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
            int following = flowParity + 25;
            flowCounter = following % 128;
            switch (following % 2 != 0 ? 0 : 1) {
                case 1:
                    return count;
                default:
                    try {
                        try {
                            Class objectClass = Object.class;
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            ((Integer) objectClass.getMethod(decodeName(first, second, (byte) second), null).invoke(null, null)).intValue();
                            return count;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * This delegates to the base implementation and also increments the counter by the same amount.
     *
     * <p>See the documentation for {@link InputStream#read()} for more information.</p>
     *
     * @return the next byte of data, or -1 if the end of the stream is reached.
     * @throws IOException if an I/O error occurs.
     * @see FilterInputStream#read()
     * @see FilterInputStream#read(byte[])
     * @see InputStream#read()
     * @see InputStream#read(byte[])
     */
    @Override
    public synchronized int read() throws IOException {
        int junk = 2 % 2;
        int read = super.read();
        switch (read >= 0 ? 29 : 2) {
            case 2:
                break;
            default:
                {
                    int next = flowParity + 17;
                    flowCounter = next % 128;
                    if (next % 2 != 0) {}
                    byteCount += 1L;
                    int following = flowParity + 49;
                    flowCounter = following % 128;
                    if (following % 2 != 0) {}
                    int junk2 = 2 % 2;
                    break;
                }
        }
        return read;
    }

    /**
     * This delegates to the base implementation and also increments the counter by the same amount.
     *
     * <p>See the documentation for {@link InputStream#read(byte[], int, int)} for more information.</p>
     *
     * @param b                 the buffer into which the data is read.
     * @param off               the start offset of the data.
     * @param len               the maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the
     * stream has been reached.
     * @throws IOException if the first byte cannot be read for any reason other than the end of the
     * file, if the input stream has been closed, or if some other I/O error occurs.
     * @see FilterInputStream#read()
     * @see FilterInputStream#read(byte[])
     * @see InputStream#read()
     * @see InputStream#read(byte[])
     */
    @Override
    public synchronized int read(@NonNull byte[] b, int off, int len) throws IOException {
        int junk = 2 % 2;
        int next = flowCounter + 5;
        flowParity = next % 128;
        if (next % 2 == 0) {}
        int read = super.read(b, off, len);
        switch (read > 0 ? 1 : 0) {
            case 0:
                break;
            default:
                {
                    int following = flowParity + 1;
                    flowCounter = following % 128;
                    switch (following % 2 != 0 ? 1 : 0) {
                        case 1:
                            byteCount *= (long) read;
                            break;
                        default:
                            byteCount += (long) read;
                            break;
                    }
                    int junk2 = 2 % 2;
                    break;
                }
        }
        return read;
    }

    /**
     * This delegates to the base implementation and also increments the counter by the same amount.
     *
     * <p>See the documentation for {@link InputStream#skip(long)} for more information.</p>
     *
     * @param n the number of bytes to skip.
     * @return the actual number of bytes skipped.
     * @throws IOException if an I/O error occurs.
     * @see FilterInputStream#skip(long)
     * @see InputStream#skip(long)
     */
    @Override
    public synchronized long skip(long n) throws IOException {
        int junk = 2 % 2;
        int next = flowParity + 27;
        flowCounter = next % 128;
        if (next % 2 != 0) {}
        long skipped = super.skip(n);
        switch (skipped > 0L ? 39 : 94) {
            case 39:
                {
                    int following = flowParity + 111;
                    flowCounter = following % 128;
                    switch (following % 2 != 0 ? 0 : 1) {
                        case 0:
                            byteCount *= skipped;
                            break;
                        default:
                            byteCount += skipped;
                            break;
                    }
                    int junk2 = 2 % 2;
                    break;
                }
            default:
                break;
        }
        int last = flowCounter + 125;
        flowParity = last % 128;
        if (last % 2 == 0) {}
        return skipped;
    }

    /**
     * See the documentation for {@link InputStream#mark(int)} for more information.
     *
     * @param readlimit the maximum limit of bytes that can be read before the mark position becomes invalid.
     * @see FilterInputStream#mark(int)
     * @see InputStream#mark(int)
     */
    @Override
    public synchronized void mark(int readlimit) {
        try {
            int junk = 2 % 2;
            int next = flowCounter + 73;
            flowParity = next % 128;
            switch (next % 2 == 0 ? 0 : 1) {
                case 1:
                    super.mark(readlimit);
                    markedCount = byteCount;
                    break;
                default:
                    super.mark(readlimit);
                    markedCount = byteCount;
                    try {
                        try {
                            Class objectClass = Object.class;
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            ((Integer) objectClass.getMethod(decodeName(first, second, (byte) second), null).invoke(null, null)).intValue();
                            break;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
            }
            int following = flowParity + 85;
            flowCounter = following % 128;
            switch (following % 2 != 0 ? 85 : 48) {
                case 85:
                    try {
                        int length = ((Object[]) null).length;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * See the documentation for {@link InputStream#reset()} for more information.
     *
     * @throws IOException if marking is not supported, if the stream has not been marked or if the mark has been
     * invalidated.
     * @see InputStream#reset()
     * @see FilterInputStream#markSupported()
     * @see InputStream#markSupported()
     */
    @Override
    public synchronized void reset() throws IOException {
        try {
            int junk = 2 % 2;
            int next = flowParity + 93;
            flowCounter = next % 128;
            markCheck: {
                switch (next % 2 != 0 ? 79 : 9) {
                    case 9:
                        if (!markSupported()) {
                            break;
                        }
                        break markCheck;
                    default:
                        {
                            boolean markSupported = markSupported();
                            try {
                                try {
                                    Class objectClass = Object.class;
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    ((Integer) objectClass.getMethod(decodeName(first, second, (byte) second), null).invoke(null, null)).intValue();
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                if (!markSupported) {
                                    break;
                                }
                                break markCheck;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                }
                throw new IOException(decodeString("")
                        .intern());
            }
            super.reset();
            byteCount = markedCount;
            int following = flowParity + 53;
            flowCounter = following % 128;
            if (following % 2 != 0) {}
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Deciphers an encoded string two characters at a time; the first deciphered character holds the length.
     */
    private static String decodeString(String s) {
        Object o = s;
        int junk = 2 % 2;
        if (o != null) {
            int next = flowParity + 83;
            flowCounter = next % 128;
            if (next % 2 != 0) {}
            o = ((String) o).toCharArray();
        }
        char[] encoded = (char[]) o;
        char[] decoded = new char[encoded.length];
        int index = 0;
        char[] block = new char[2];
        int following = flowParity + 41;
        flowCounter = following % 128;
        switch (following % 2 != 0 ? 0 : 1) {
            case 0:
                {
                    int shifted = 3 >> 5;
                    break;
                }
            default:
                {
                    int junk2 = 2 % 2;
                    break;
                }
        }
        while (true) {
            switch (index < encoded.length ? 1 : 0) {
                case 1:
                    block[0] = encoded[index];
                    block[1] = encoded[index + 1];
                    CharCipher.decipher(block, key0, key1, key2, key3);
                    decoded[index] = block[0];
                    decoded[index + 1] = block[1];
                    index += 2;
                    continue;
                default:
                    {
                        char length = decoded[0];
                        return new String(decoded, 1, length);
                    }
            }
        }
    }

    /**
     * Builds a name from the byte table, each byte derived from the previous one.
     */
    private static String decodeName(int start, int base, short size) {
        int last = 4 * size;
        last += 8;
        int index = 3 - 4 * start;
        byte[] table = nameTable;
        int value = 3 * base;
        value += 104;
        int pos = 0;
        byte[] out = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = last;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                index++;
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0);
                }
                previous = value;
                delta = table[index];
                pos++;
                emit = 0;
                continue;
            }
            value = previous + delta + 3;
            emit = 1;
        }
    }

    private static void initNameTable() {
        nameTable = new byte[]{};
        nameTableSeed = 82;
    }

    /**
     * Throws any {@link Throwable} without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
