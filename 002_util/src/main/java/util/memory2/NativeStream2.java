package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import util.core.natives.cipher.CharPairCipher;

import java.io.IOException;

public class NativeStream2 {

    private int count;
    private Chunk dataBuffer;
    private Chunk pointerSlot;
    private Chunk wrapper;
    private static int sizeFactor;
    private static int addressOffset;
    private Chunk intBuffer;
    private Chunk pointerBuffer;
    private Chunk valueBuffer;
    private static int intOffset;
    private static int longOffset;
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;
    private static int stateA;
    private static int stateB;
    public static String decodedText;

    static {
        stateA = 0;
        stateB = 1;
        initKeys();
        decodedText = new String(decodeString("").intern());
        sizeFactor = 123;
        addressOffset = 88;
        intOffset = 135;
        longOffset = 82;
        int i = stateB;
        int x = -111;
        int y = -x;
        int z = (i & ~y | y & ~i) - ~((i & -x) << 1) - 1;
        stateA = z % 128;
        switch (z % 2 != 0 ? 1 : 0) {
        case 0:
            break;
        default:
            ((NativeStream2) null).hashCode();
            break;
        }
    }

    public NativeStream2() {
        count = 0;
        dataBuffer = null;
        pointerSlot = null;
        wrapper = null;
        intBuffer = null;
        pointerBuffer = null;
        valueBuffer = null;
    }

    @Override
    protected void finalize() {
        int j = stateB;
        int x = 0x63 & ~-1 | ~0 & ~99;
        int y = (j & -x) + (j | -x);
        int z = (y & -1) + (y | -1);
        stateA = z % 128;
        if (z % 2 != 0) {
        }
        close();
        j = stateA;
        x = (j ^ 0x57 | j & 0x57) << 1;
        y = ~(j & 0x57) & (j | 0x57);
        z = ((x | -y) << 1) - (x ^ -y);
        stateB = z % 128;
        switch (z % 2 == 0 ? 0 : 1) {
        default:
            break;
        case 0:
            ((NativeStream2) null).hashCode();
            break;
        }
        return;
    }

    protected void releaseBuffers() {
        int j = stateA;
        int x = -69;
        int y = j & -x;
        int z = -x;
        int w = -(j ^ z | j & z);
        int v = (y ^ -w) + ((y & -w) << 1);
        stateB = v % 128;
        try {
            if (dataBuffer != null) dataBuffer.dispose();
        } finally {
            dataBuffer = null;
        }
        if (v % 2 == 0) {
            int trap = 41 / 0;
        }
        j = stateB;
        x = -95;
        y = j ^ -x;
        z = (j & -x) << 1;
        v = (y & z) + (y | z);
        stateA = v % 128;
        j = stateA;
        x = (j ^ 0x2f | j & 0x2f) << 1;
        y = -(~(j & 0x2f) & (j | 0x2f));
        v = (x ^ y) + ((x & y) << 1);
        stateB = v % 128;
        try {
            if (pointerSlot != null) pointerSlot.dispose();
        } finally {
            pointerSlot = null;
        }
        j = stateB;
        x = -39;
        y = -x;
        v = (j & y) - ~(j ^ y | j & y) - 1;
        stateA = v % 128;
        j = stateA;
        v = ((j | 0x35) << 1) - (j ^ 0x35);
        stateB = v % 128;
        try {
            if (wrapper != null) wrapper.dispose();
        } finally {
            wrapper = null;
        }
        j = stateB;
        x = -(-81);
        v = j - ~-(x & ~-1 | ~0 & ~x) - 1 - 1;
        stateA = v % 128;
        j = stateB;
        v = ((j | 0x5d) << 1) - (j & ~93 | 0x5d & ~j);
        stateA = v % 128;
        if (v % 2 != 0) {
            int trap = 29 / 0;
        }
    }

    // Stores value into a new chunk with each of its bytes XOR-ed against a rolling key.
    private Chunk wrapAddress(long value) {
        try {
            int rollingKey = 2131673027;
            Chunk chunk = new Chunk(Native.getNativeSize(long.class) * 1);
            byte[] bytes = new byte[Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)];
            int i = 0;
            int j = stateB + 21;
            stateA = j % 128;
            int x;
            int y;
            int z;
            int w;
            while (i < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                j = stateB;
                x = ~(0x1d & ~0) & (0x1d | 0xffffffff);
                y = ((j | -x) << 1) - (j ^ -x);
                y = (y & -1) + (y | -1);
                stateA = y % 128;
                bytes[i] = (byte) (int) ((value & 255L << i * 8) >> i * 8);
                x = i & ~-89 | ~0x58 & ~i;
                y = -((i & ~0x58) << 1);
                z = (x & -y) + (x | -y);
                w = -(-90);
                w = -(w & ~-1 | ~0 & ~w);
                z = (z ^ w) + ((z & w) << 1);
                i = (z & -1) + (z | -1);
                j = stateB;
                x = j & ~37 | 0x25 & ~j;
                y = -((j & 0x25) << 1);
                z = (x & -y) + (x | -y);
                stateA = z % 128;
            }
            int k = 0;
            j = stateA;
            x = (j ^ 0x51 | j & 0x51) << 1;
            y = j & ~81 | 0x51 & ~j;
            z = (x ^ -y) + ((x & -y) << 1);
            stateB = z % 128;
            while (k < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                j = stateA;
                z = ((j | 9) << 1) - (j ^ 9);
                stateB = z % 128;
                byte current = bytes[k];
                x = 0xff & current;
                y = ~(~0 & ~0) & (0xffffffff | 0xffffffff);
                z = x & y;
                w = ~0 & ~x;
                int factor = z ^ w | z & w;
                byte original = bytes[k];
                byte keyByte = (byte) (0xff & rollingKey);
                z = original & keyByte;
                w = z & ~-1 | ~0 & ~z;
                y = original ^ keyByte | original & keyByte;
                bytes[k] = (byte) (w & y);
                x = rollingKey << k % (Native.getNativeSize(int.class) * 8);
                y = Native.getNativeSize(int.class) * 8;
                y = ((y | -1) << 1) - (y ^ -1);
                z = -(k % (Native.getNativeSize(int.class) * 8));
                z = rollingKey >>> ((y | z) << 1) - (y ^ z);
                w = x & ~z | z & ~x;
                y = x & z;
                rollingKey = (w ^ y | w & y) * factor;
                k = k - ~1 - 1;
                j = stateB;
                x = -(~(0x45 & ~0) & (0x45 | 0xffffffff));
                y = (j ^ x) + ((j & x) << 1);
                y = (y & -1) + (y | -1);
                stateA = y % 128;
            }
            long result = 0L;
            int p = 0;
            j = stateB;
            z = ((j ^ 0x3d | j & 0x3d) << 1) - ~-(j & ~61 | 0x3d & ~j) - 1;
            stateA = z % 128;
            while (p < Native.getNativeSize(long.class) / Native.getNativeSize(byte.class)) {
                j = stateB;
                z = ((j | 7) << 1) - (j ^ 7);
                stateA = z % 128;
                if (z % 2 != 0) {
                    byte current = bytes[p];
                    x = 0x56b1 & ~current;
                    y = current & (~(0x56b1 & ~0) & (0x56b1 | 0xffffffff));
                    result |= (long) (x ^ y | x & y) >> p / 84;
                    p = ((p | 0x5f) << 1) - (p ^ 0x5f);
                } else {
                    byte current = bytes[p];
                    result |= (long) (0xff & current) << p * 8;
                    p++;
                }
                j = stateA;
                x = -29;
                y = -x;
                z = ((j ^ y | j & y) << 1) - (~(j & y) & (j | y));
                stateB = z % 128;
            }
            try {
                Object[] args = new Object[2];
                args[1] = result;
                args[0] = 0L;
                Chunk.class.getMethod("setLong", long.class, long.class).invoke(chunk, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            j = stateA;
            x = -45;
            y = (j | -x) << 1;
            z = -x;
            w = -(~(j & z) & (j | z));
            w = ((y | w) << 1) - (y ^ w);
            stateB = w % 128;
            return chunk;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void allocate(int size) {
        try {
            int j = stateA;
            int x = -103;
            int y = -x;
            int z = (j ^ y | j & y) << 1;
            int w = j & ~y | y & ~j;
            int v = (z & -w) + (z | -w);
            stateB = v % 128;
            count = size;
            if (dataBuffer != null) {
                j = stateB;
                x = -115;
                y = -x;
                z = j & y;
                w = j | -x;
                v = (z & w) + (z | w);
                stateA = v % 128;
                try {
                    dataBuffer.dispose();
                } finally {
                    dataBuffer = null;
                }
                if (v % 2 != 0) {
                    int trap = ((Object[]) null).length;
                }
                j = stateB;
                x = ~(0x61 & ~0) & (0x61 | 0xffffffff);
                v = (j ^ -x) + ((j & -x) << 1) - 1;
                stateA = v % 128;
            }
            int requested = Native.getNativeSize(byte.class) * size;
            x = -sizeFactor;
            y = -x;
            z = -x;
            dataBuffer = new Chunk(((requested ^ y | requested & y) << 1) - (requested & ~z | z & ~requested));
            if (pointerSlot != null) {
                j = stateA;
                v = (j & 0x55) + (j | 0x55);
                stateB = v % 128;
                try {
                    pointerSlot.dispose();
                } finally {
                    pointerSlot = null;
                }
                if (v % 2 == 0) {
                    int trap = ((Object[]) null).length;
                }
            }
            pointerSlot = new Chunk(Native.getNativeSize(long.class) * 1);
            Chunk target = pointerSlot;
            Chunk source = dataBuffer;
            long address;
            try {
                Object[] args = {source};
                address = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            long pointerValue = address + addressOffset;
            Object pointerObject;
            try {
                Object[] args = {pointerValue};
                pointerObject = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointerObject;
                args[0] = 0L;
                Chunk.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            if (wrapper != null) {
                j = stateB;
                x = -(0x79 & ~-1 | ~0 & ~121);
                y = (j ^ x) + ((j & x) << 1);
                y = (y & -1) + (y | -1);
                stateA = y % 128;
                try {
                    wrapper.dispose();
                } finally {
                    wrapper = null;
                }
                j = stateB + 75;
                stateA = j % 128;
            }
            Chunk slot = pointerSlot;
            long slotAddress;
            try {
                Object[] args = {slot};
                slotAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            wrapper = wrapAddress(slotAddress);
            j = stateA + 109;
            stateB = j % 128;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void writePointer(Pointer pointer) {
        try {
            int j = stateB;
            int x = -59;
            int y = -x;
            int z = j & ~y | y & ~j;
            int w = (j & y) << 1;
            int v = (z & w) + (z | w);
            stateA = v % 128;
            switch (v % 2 != 0 ? 81 : 83) {
            case 83: {
                allocate(Native.POINTER_SIZE);
                Chunk target = pointerSlot;
                try {
                    Object[] args = new Object[2];
                    args[1] = pointer;
                    args[0] = 0L;
                    Chunk.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                break;
            }
            default: {
                allocate(Native.POINTER_SIZE);
                Chunk target = pointerSlot;
                try {
                    Object[] args = new Object[2];
                    args[1] = pointer;
                    args[0] = 0L;
                    Chunk.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                break;
            }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected void releaseTempBuffers() {
        int j = stateB;
        int x = -49;
        int y = -x;
        int v = ((j ^ y | j & y) << 1) - (~(j & y) & (j | y));
        stateA = v % 128;
        try {
            if (intBuffer != null) intBuffer.dispose();
        } finally {
            intBuffer = null;
        }
        if (v % 2 != 0) {
            ((NativeStream2) null).hashCode();
        }
        j = stateA;
        v = (j & 0x77) + (j | 0x77);
        stateB = v % 128;
        try {
            if (pointerBuffer != null) pointerBuffer.dispose();
        } finally {
            pointerBuffer = null;
        }
        if (v % 2 == 0) {
            ((NativeStream2) null).hashCode();
        }
        j = stateB;
        x = -27;
        v = (j ^ -x) + ((j & -x) << 1);
        stateA = v % 128;
        try {
            if (valueBuffer != null) valueBuffer.dispose();
        } finally {
            valueBuffer = null;
        }
        j = stateA;
        x = -121;
        y = -x;
        int z = j & y;
        int w = j ^ y | j & y;
        v = (z & w) + (z | w);
        stateB = v % 128;
        j = stateB;
        x = -(-95);
        y = -(x & ~-1 | ~0 & ~x);
        v = ((j | y) << 1) - (j ^ y);
        v = (v ^ -1) + ((v & -1) << 1);
        stateA = v % 128;
        if (v % 2 != 0) {
            ((NativeStream2) null).hashCode();
        }
    }

    private Chunk wrapValue(long value) {
        try {
            Chunk chunk = new Chunk(Native.getNativeSize(long.class) * 1);
            long masked = value ^ 0x3bb77a1dL;
            try {
                Object[] args = new Object[2];
                args[1] = masked;
                args[0] = 0L;
                Chunk.class.getMethod("setLong", long.class, long.class).invoke(chunk, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            int j = stateA;
            int v = ((j ^ 0x4b | j & 0x4b) << 1) - ~-(j & ~75 | 0x4b & ~j) - 1;
            stateB = v % 128;
            if (v % 2 == 0) {
                ((NativeStream2) null).hashCode();
            }
            return chunk;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public int read() throws IOException {
        try {
            int j = stateA;
            int v = (j ^ 0x33) + ((j & 0x33) << 1);
            stateB = v % 128;
            if (v % 2 == 0) {
                Chunk current = wrapper;
                int trap = ((Object[]) null).length;
                if (current == null) {
                    throw new IOException(decodeString("").intern());
                }
            } else if (wrapper == null) {
                throw new IOException(decodeString("").intern());
            }
            v = stateB - (0x7b & ~-1 | ~0 & ~123);
            v = (v & -1) + (v | -1);
            stateA = v % 128;
            j = stateA;
            v = (j & 0x5f) + (j | 0x5f);
            stateB = v % 128;
            int x;
            int y;
            int z;
            int w;
            if (intBuffer != null) {
                j = stateB;
                x = -27;
                v = (j ^ -x) - ~-(-((j & -x) << 1)) - 1;
                stateA = v % 128;
                try {
                    intBuffer.dispose();
                } finally {
                    intBuffer = null;
                }
                if (v % 2 != 0) {
                    ((NativeStream2) null).hashCode();
                }
            }
            int requested = Native.getNativeSize(int.class) * 1;
            x = -intOffset;
            y = -x;
            z = requested & y;
            w = requested | -x;
            intBuffer = new Chunk((z & w) + (z | w));
            if (pointerBuffer != null) {
                j = stateB;
                z = j & 0x21;
                w = -(j ^ 0x21 | j & 0x21);
                v = (z ^ -w) + ((z & -w) << 1);
                stateA = v % 128;
                try {
                    pointerBuffer.dispose();
                } finally {
                    pointerBuffer = null;
                }
                if (v % 2 != 0) {
                    int trap = ((Object[]) null).length;
                }
            }
            pointerBuffer = new Chunk(Native.getNativeSize(long.class) * 1);
            Chunk target = pointerBuffer;
            Chunk source = intBuffer;
            long address;
            try {
                Object[] args = {source};
                address = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            long pointerValue = address + longOffset;
            Object pointerObject;
            try {
                Object[] args = {pointerValue};
                pointerObject = Class.forName("").getDeclaredConstructor(long.class).newInstance(args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            try {
                Object[] args = new Object[2];
                args[1] = pointerObject;
                args[0] = 0L;
                Chunk.class.getMethod("setPointer", long.class, Class.forName("")).invoke(target, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            if (valueBuffer != null) {
                j = stateB + 37;
                stateA = j % 128;
                try {
                    valueBuffer.dispose();
                } finally {
                    valueBuffer = null;
                }
                if (j % 2 != 0) {
                    int trap = ((Object[]) null).length;
                }
            }
            Chunk slot = pointerBuffer;
            long slotAddress;
            try {
                Object[] args = {slot};
                slotAddress = (Long) Class.forName("").getMethod("nativeValue", Class.forName("")).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            valueBuffer = wrapValue(slotAddress);
            NativeBridge.instance.exchange(valueBuffer, wrapper);
            Chunk values = intBuffer;
            long offset = longOffset;
            int result;
            try {
                Object[] args = {offset};
                result = (Integer) Chunk.class.getMethod("getInt", long.class).invoke(values, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            j = stateA;
            v = (j ^ 0x11) + ((j & 0x11) << 1);
            stateB = v % 128;
            if (v % 2 == 0) {
                int trap = 76 / 0;
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void close() {
        int j = stateB;
        int x = (j ^ 0xb | j & 0xb) << 1;
        int y = -(j ^ 0xb);
        int v = ((x | y) << 1) - (x ^ y);
        stateA = v % 128;
        releaseBuffers();
        releaseTempBuffers();
        if (v % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        j = stateB;
        x = -103;
        y = -x;
        v = ((j ^ y | j & y) << 1) - (j & ~y | y & ~j);
        stateA = v % 128;
    }

    // Decodes the string two chars at a time; the first decoded char holds the length.
    private static String decodeString(String s) {
        Object source = s;
        if (source != null) {
            int j = stateB + 45;
            stateA = j % 128;
            source = ((String) source).toCharArray();
        }
        char[] chars = (char[]) source;
        char[] decoded = new char[chars.length];
        int i = 0;
        char[] pair = new char[2];
        while (i < chars.length) {
            int j = stateA + 95;
            stateB = j % 128;
            pair[0] = chars[i];
            pair[1] = chars[i + 1];
            CharPairCipher.decipherPair(pair, keyA, keyB, keyC, keyD);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
            i += 2;
        }
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

    static void initKeys()
    {
        keyD = '\ua6b6';
        keyB = '\u2a59';
        keyA = '\ucd91';
        keyC = '\u4429';
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class Chunk extends Memory {

        private static int stateA;
        private static int stateB;
        private static byte[] data;
        private static int seed;

        static {
            initTable();
            stateA = 0;
            stateB = 1;
        }

        public Chunk(long size) {
            super(size);
        }

        @Override
        public void dispose() {
            try {
                int j = stateB;
                int x = -(-111);
                int y = ~(x & ~0) & (x | 0xffffffff);
                int z = ((j | -y) << 1) - (j ^ -y);
                int v = (z & -1) + (z | -1);
                stateA = v % 128;
                switch (v % 2 != 0 ? 71 : 88) {
                case 71:
                    super.dispose();
                    try {
                        Object result = Object.class.getMethod(decodeMethodName((byte) 0, (byte) -1, (byte) 0), new Class[0]).invoke(null, new Object[0]);
                        ((Integer) result).intValue();
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    break;

                default:
                    super.dispose();
                    break;
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        private static String decodeMethodName(int lengthStep, byte start, int charBase)
        {
            int index = start;
            index += 4;
            int length = 8 - 2 * lengthStep;
            byte[] table = data;
            int current = 3 * charBase;
            current += 104;
            int pos = 0;
            byte[] out = new byte[length];
            int previous = 0;
            int delta = 0;
            int emit;
            if (table == null) {
                previous = index;
                delta = length;
                emit = 0;
            } else {
                emit = 1;
            }
            while (true) {
                if (emit != 0) {
                    out[pos++] = (byte) current;
                    index++;
                    if (pos == length) {
                        return new String(out, 0);
                    }
                    previous = current;
                    delta = table[index];
                    emit = 0;
                    continue;
                }
                current = previous + -delta + 3;
                emit = 1;
            }
        }

        private static void initTable()
        {
            data = new byte[] {};
            seed = 0xbb;
        }
    }

}
