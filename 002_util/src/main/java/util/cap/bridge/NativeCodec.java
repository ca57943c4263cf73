/*
 * Bridges native codec routines through JNA. Each method writes its arguments into a native buffer
 * or CipherUpdater, reads an int status, and copies returned arrays back into the caller's arrays
 * where it has them. The static initializer creates the one shared instance, and each method
 * returns -100 when an IOException occurs. Unlike NativeCipher, these methods are public.
 */
package util.cap.bridge;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

import util.memory.CipherUpdater;
import util.memory.NativeBuffer;
import util.memory.NativeBuffer3;

public class NativeCodec {
    /**
     * Set during class initialization, so it is non-null before any caller can use it.
     */
    public static NativeCodec instance;
    // counters stepped on every call; they do not change the results
    private static int flagA = 0;
    private static int flagB;

    static {
        flagB = 1;
        instance = new NativeCodec();
        int value = flagA;
        int addend = -(-67);
        int inverted = ~(addend & ~0) & (addend | 0xffffffff);
        int sum = (value ^ -inverted) + ((value & -inverted) << 1);
        int next = (sum ^ -1) + ((sum & -1) << 1);
        flagB = next % 128;
        if (next % 2 == 0) {}
    }

    public int openHandle(Pointer pointer, PointerByReference pointerByReference) {
        int filler = 2 % 2;
        int status;
        try {
            NativeBuffer buff = new NativeBuffer();
            buff.initialize();
            buff.storePointer(pointer);
            status = buff.readInt();
            pointerByReference.setValue(buff.getPointer());
            int value = flagA;
            int negated = -95;
            int positive = -negated;
            int spare = value ^ ~positive;
            int common = value & positive;
            int again = -negated;
            int either = -(value ^ again | value & again);
            int next = (common & -either) + (common | -either);
            flagB = next % 128;
            if (next % 2 == 0) {}
            int remainder = 2 % 2;
        }
        catch (IOException fin) {
            // -100 reports a failed native call
            status = -100;
        }
        int code = status;
        // Adding 125 wraps through the modulus; with flagA at 3, next is 128 and flagB becomes 0.
        int next = flagA + 125;
        flagB = next % 128;
        if (next % 2 == 0) {}
        return code;
    }

    /**
     * Sends block and lengths through a NativeBuffer3 and copies the returned arrays back over
     * them, so both arrays act as input and output. A returned array longer than the caller's
     * makes arraycopy throw IndexOutOfBoundsException.
     */
    public int processChunk(Pointer pointer, Pointer secondary, byte[] block, int[] lengths) {
        int filler = 2 % 2;
        int status;
        try {
            NativeBuffer3 buff = new NativeBuffer3();
            buff.writePointer(pointer);
            buff.writeAltPointer(secondary);
            buff.writeBytes(block);
            buff.writeInts(lengths);
            status = buff.readInt();
            byte[] readBytes = buff.read();
            System.arraycopy(readBytes, 0, block, 0, readBytes.length);
            int[] ints = buff.readInts();
            System.arraycopy(ints, 0, lengths, 0, ints.length);
            // ~-(-111) is ~111, which is -112, so next is flagA + 111.
            int next = flagA - ~-(-111) - 1;
            flagB = next % 128;
            if (next % 2 == 0) {}
            int remainder = 2 % 2;
        }
        catch (IOException e) {
            status = -100;
        }
        int code = status;
        int value = flagB;
        int next = (value & 0x69) + (value | 0x69);
        flagA = next % 128;
        if (next % 2 != 0) {
            int spare = 45 / 0;
        }
        return code;
    }

    /**
     * Loads a CipherUpdater, runs update() for the status, and copies the returned bytes into
     * output and the returned ints into outputLengths. counts, iv, outCounts and length are only
     * passed in and never read back.
     */
    public int encryptBlocks(Pointer pointer, Pointer secondary, byte[] keyBytes, byte[] extra, int[] counts, byte[] iv, int[] outCounts, int length, byte[] output, int[] outputLengths) {
        int filler = 2 % 2;
        int status;
        try {
            CipherUpdater update = new CipherUpdater();
            update.setKey(pointer);
            update.setData(secondary);
            // setKey and setData are each called twice here, first with a Pointer and later with
            // an array.
            update.setKey(keyBytes);
            // A null extra array is sent as a pointer to address 0 rather than skipped.
            if (extra == null) {
                // a missing array is passed as a pointer to address 0
                update.setExtraPointer(new Pointer(0));
                int value = flagB;
                int doubled = (value ^ 0x13 | value & 0x13) << 1;
                int difference = -(value ^ 0x13);
                int next = (doubled & difference) + (doubled | difference);
                flagA = next % 128;
                if (next % 2 == 0) {
                    int spare = 2 % 2;
                } else {
                    int negated = -3;
                    int spare = 3 ^ ~negated;
                    int common = 3 & negated;
                    int either = -(3 | negated);
                    int sum = (common & -either) + (common | -either);
                }
            } else {
                update.setExtra(extra);
                int value = flagB;
                int spare = value ^ ~5;
                int common = value & 5;
                int either = -(value ^ 5 | value & 5);
                int next = (common & -either) + (common | -either);
                flagA = next % 128;
                if (next % 2 != 0) {}
                int remainder = 2 % 2;
            }
            update.setCounts(counts);
            update.setIv(iv);
            update.setOut(outCounts);
            update.setLength(length);
            update.setOutput(output);
            update.setData(outputLengths);
            // The status comes from update(), and the arrays are read only after it returns. If
            // they are read and copied before an IOException, output may already be changed when
            // -100 is returned.
            status = update.update();
            byte[] readBytes = update.readBytes();
            System.arraycopy(readBytes, 0, output, 0, readBytes.length);
            int[] ints = update.readInts();
            System.arraycopy(ints, 0, outputLengths, 0, ints.length);
            int value = flagB;
            int doubled = (value ^ 0x2b | value & 0x2b) << 1;
            int exclusive = ~(value & 0x2b) & (value | 0x2b);
            int next = (doubled ^ -exclusive) + ((doubled & -exclusive) << 1);
            flagA = next % 128;
            if (next % 2 == 0) {
                int spare = 2 % 2;
            } else {
                int spare = ((2 | 4) << 1) - ~-(2 & ~4 | 4 & ~2) - 1;
            }
        }
        catch (IOException e) {
            status = -100;
        }
        int code = status;
        int value = flagB;
        int negated = -65;
        int positive = -negated;
        int spare = value ^ ~positive;
        int next = (value ^ -negated) - ~-(-((value & positive) << 1)) - 1;
        flagA = next % 128;
        if (next % 2 != 0) {}
        return code;
    }
}
