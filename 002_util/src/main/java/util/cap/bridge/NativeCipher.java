/*
 * Forwards calls to native cipher routines through JNA pointers. Each method loads its arguments
 * into its own native buffer object and reads back an int status. The processing methods also copy
 * the bytes and ints that come back into the caller's arrays. The private constructor means the
 * static initializer makes the only instance, which is published through instance. Each method is
 * package-private and turns an IOException into the status -100 instead of throwing it. The static
 * counters flagA and flagB are shared by all methods and threads without synchronization.
 */
package util.cap.bridge;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

import util.memory.NativeBuffer4;
import util.cap.transport.memory.NativeIndexedBuffer;
import util.cap.transport.memory.NativeLengthBuffer;
import util.cap.transport.memory.NativeOptionsBuffer;
import util.memory.NativeResource;

public class NativeCipher {
    /**
     * The one instance, set during class initialization; callers in this package reach the methods
     * through it.
     */
    public static NativeCipher instance;
    // counters stepped on every call; they do not change the results
    private static int flagA;
    private static int flagB;

    static {
        flagA = 0;
        flagB = 1;
        instance = new NativeCipher();
        int value = flagB;
        int negated = -21;
        int doubled = (value | -negated) << 1;
        int positive = -negated;
        int exclusive = -(value & ~positive | positive & ~value);
        int next = ((doubled | exclusive) << 1) - (doubled ^ exclusive);
        // With flagB at 1, the arithmetic reduces to 2*(1|21) - (1^21) = 42 - 20 = 22, so flagA
        // starts at 22.
        flagA = next % 128;
        if (next % 2 != 0) {}
    }

    private NativeCipher() {
    }

    /**
     * Puts pointer into a fresh NativeResource, reads the resulting status, and places the
     * resource's pointer into handle for the caller. The return value is that status, or -100 on
     * IOException.
     */
    int openHandle(Pointer pointer, PointerByReference handle) {
        int filler = 2 % 2;
        int sendVar;
        try {
            NativeResource resource = new NativeResource();
            resource.initPointers();
            resource.storePointer(pointer);
            // The status is read before handle is set. If an IOException comes at or before this
            // read, setValue never runs and handle keeps whatever it held before.
            sendVar = resource.readInt();
            handle.setValue(resource.getPointer());
            int value = flagA;
            int next = ((value | 0x61) << 1) - (value ^ 0x61);
            flagB = next % 128;
            if (next % 2 == 0) {}
            int remainder = 2 % 2;
        }
        catch (IOException e) {
            // -100 reports a failed native call
            sendVar = -100;
        }
        int code = sendVar;
        int value = flagA;
        int increment = -~1;
        int sum = (value & increment) + (value | increment);
        int next = (sum & -1) + (sum | -1);
        flagB = next % 128;
        if (next % 2 == 0) {}
        return code;
    }

    /**
     * Writes every argument into a NativeOptionsBuffer in a fixed order: the two pointers, input
     * and its length, each extra array and its length, then output and outputLength. It then reads
     * the status and copies the returned bytes and lengths back into output and outputLength.
     */
    int processExtended(Pointer pointer, Pointer secondary, byte[] input, int inputLength, byte[] firstExtra,
            int firstExtraLength, byte[] secondExtra, int secondExtraLength, byte[] output, int[] outputLength) {
        int filler = 2 % 2;
        int status;
        try {
            NativeOptionsBuffer buffer = new NativeOptionsBuffer();
            buffer.attach(pointer);
            buffer.attachSecondary(secondary);
            buffer.writeBytes(input);
            buffer.writeLength(inputLength);
            if (firstExtra == null) {
                // a missing array is passed as a pointer to address 0
                buffer.writeFirstExtraPointer(new Pointer(0));
                int value = flagA;
                int addend = -(-111);
                int next = value - (~(addend & ~0) & (addend | 0xffffffff)) - ~-1 - 1;
                flagB = next % 128;
                if (next % 2 == 0) {
                    int spare = 2 * 4;
                } else {
                    int spare = 2 % 2;
                }
            } else {
                buffer.writeFirstExtra(firstExtra);
                int next = flagA + 77;
                flagB = next % 128;
                if (next % 2 == 0) {
                    int negated = -3;
                    int positive = -negated;
                    int doubled = (5 ^ positive | 5 & positive) << 1;
                    int again = -negated;
                    int exclusive = -(~(5 & again) & (5 | again));
                    int sum = (doubled & exclusive) + (doubled | exclusive);
                } else {
                    int spare = 2 % 2;
                }
            }
            // The length is written as given even when firstExtra was null; nothing here checks
            // that it is zero in that case.
            buffer.writeFirstExtraLength(firstExtraLength);
            if (secondExtra == null) {
                buffer.writeSecondExtraPointer(new Pointer(0));
                int value = flagA;
                int addend = -(0x65 & ~-1 | ~0 & ~101);
                int sum = ((value | addend) << 1) - (value ^ addend);
                int next = (sum ^ -1) + ((sum & -1) << 1);
                flagB = next % 128;
                if (next % 2 == 0) {
                    int spare = 3 % 3;
                } else {
                    int spare = 2 % 2;
                }
            } else {
                buffer.writeSecondExtra(secondExtra);
                int value = flagB;
                int negated = -53;
                int next = (value ^ -negated) + ((value & -negated) << 1);
                flagA = next % 128;
                if (next % 2 != 0) {}
                int spare = 2 % 2;
            }
            buffer.writeSecondExtraLength(secondExtraLength);
            buffer.writeOutput(output);
            buffer.writeOutputLength(outputLength);
            // Reading happens only after every write. The status comes first, then the output
            // bytes, then the output lengths.
            status = buffer.readInt();
            byte[] result = buffer.readBytes();
            // Only result.length bytes are copied. If the result is shorter, the rest of output
            // keeps its old contents; if it is longer than output, arraycopy throws
            // IndexOutOfBoundsException, which the IOException handler does not catch.
            System.arraycopy(result, 0, output, 0, result.length);
            int[] lengths = buffer.readInts();
            // The lengths array is copied under the same rule, and outputLength must be at least
            // as long as the array read back.
            System.arraycopy(lengths, 0, outputLength, 0, lengths.length);
            int next = flagB + 13;
            flagA = next % 128;
            if (next % 2 != 0) {}
            int spare = 2 % 2;
        } catch (IOException e) {
            status = -100;
        }
        int code = status;
        int value = flagB;
        // Adding the xor to the shifted and equals a sum, so this is flagB + 81.
        int next = (value ^ 0x51) + ((value & 0x51) << 1);
        flagA = next % 128;
        if (next % 2 != 0) {}
        return code;
    }

    /**
     * Works in place: block and lengths are sent to a NativeBuffer4 as inputs, and the arrays that
     * come back are copied over them. The caller's arrays therefore hold the results afterwards.
     */
    int processChunk(Pointer pointer, Pointer part, byte[] block, int[] lengths) {
        int filler = 2 % 2;
        int sendVar;
        try {
            NativeBuffer4 buffer = new NativeBuffer4();
            buffer.attach(pointer);
            buffer.attachSecondary(part);
            buffer.writeBytes(block);
            buffer.writeInts(lengths);
            sendVar = buffer.readInt();
            byte[] readBytes = buffer.readBytes();
            // As with the other methods, a result longer than block makes arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(readBytes, 0, block, 0, readBytes.length);
            int[] ints = buffer.readInts();
            System.arraycopy(ints, 0, lengths, 0, ints.length);
            int value = flagB;
            int negated = -23;
            int positive = -negated;
            int spare = value ^ ~positive;
            int again = -negated;
            int next = (value & positive) - ~(value ^ again | value & again) - 1;
            flagA = next % 128;
            if (next % 2 != 0) {}
            int remainder = 2 % 2;
        }
        catch (IOException e) {
            sendVar = -100;
        }
        int code = sendVar;
        int value = flagB;
        int offset = -(~(0x19 & ~0) & (0x19 | 0xffffffff));
        // offset works out to 26, so next is flagB + 25.
        int next = (value ^ offset) + ((value & offset) << 1) - 1;
        flagA = next % 128;
        if (next % 2 != 0) {}
        return code;
    }

    /**
     * Like processSized, except that the input lengths go in as an int array and count is written
     * as a separate single length. The returned bytes and lengths land in output and outputLength.
     */
    int processIndexed(Pointer pointer, Pointer secondary, byte[] input, int[] inputLengths, int count,
            byte[] output, int[] outputLength) {
        int filler = 2 % 2;
        int status;
        try {
            NativeIndexedBuffer buffer = new NativeIndexedBuffer();
            buffer.attach(pointer);
            buffer.attachSecondary(secondary);
            buffer.writeBytes(input);
            buffer.writeInts(inputLengths);
            buffer.writeLength(count);
            buffer.writeOutput(output);
            buffer.writeOutputLength(outputLength);
            status = buffer.readInt();
            byte[] result = buffer.readBytes();
            System.arraycopy(result, 0, output, 0, result.length);
            int[] lengths = buffer.readInts();
            System.arraycopy(lengths, 0, outputLength, 0, lengths.length);
            int value = flagA;
            int exclusive = value & ~119 | 0x77 & ~value;
            int spare = value ^ ~119;
            int carry = -((value & 0x77) << 1);
            int next = ((exclusive | -carry) << 1) - (exclusive ^ -carry);
            flagB = next % 128;
            if (next % 2 == 0) {}
            int remainder = 2 % 2;
        } catch (IOException e) {
            status = -100;
        }
        int code = status;
        int value = flagB;
        int negated = -11;
        // Reduces to flagB + 11.
        int next = (value ^ -negated) + ((value & -negated) << 1);
        flagA = next % 128;
        if (next % 2 != 0) {
            ((NativeCipher) null).superHashCode();
        }
        return code;
    }

    /**
     * The simplest form: both pointers, input with one length, and the output array and its length
     * array go into a NativeLengthBuffer. The status is read, and output and outputLength are then
     * overwritten in place with what the buffer returns.
     */
    int processSized(Pointer pointer, Pointer secondary, byte[] input, int inputLength, byte[] output,
            int[] outputLength) {
        int filler = 2 % 2;
        int status;
        try {
            NativeLengthBuffer buffer = new NativeLengthBuffer();
            buffer.attach(pointer);
            buffer.attachSecondary(secondary);
            buffer.writeBytes(input);
            buffer.writeLength(inputLength);
            buffer.writeOutput(output);
            buffer.writeOutputLength(outputLength);
            status = buffer.readInt();
            byte[] result = buffer.readBytes();
            System.arraycopy(result, 0, output, 0, result.length);
            int[] lengths = buffer.readInts();
            // The same partial-copy and IndexOutOfBoundsException rules as processExtended apply
            // to output and outputLength.
            System.arraycopy(lengths, 0, outputLength, 0, lengths.length);
            int value = flagB;
            int offset = -(~(0x47 & ~0) & (0x47 | 0xffffffff));
            int sum = (value ^ offset) + ((value & offset) << 1);
            int minusOne = -1;
            int next = (sum & minusOne) + (sum | minusOne);
            flagA = next % 128;
            if (next % 2 != 0) {
                int negated = -2;
                int spare = ((3 ^ negated | 3 & negated) << 1) - (3 ^ negated);
            } else {
                int spare = 2 % 2;
            }
        } catch (IOException e) {
            status = -100;
        }
        int code = status;
        int value = flagA;
        int positive = -(-41);
        int inverted = -(~(positive & ~0) & (positive | 0xffffffff));
        int sum = (value & inverted) + (value | inverted);
        int minusOne = -1;
        int next = (sum & minusOne) + (sum | minusOne);
        flagB = next % 128;
        if (next % 2 == 0) {
            int spare = 18 / 0;
        }
        return code;
    }

    /**
     * Returns Object's identity hash, going straight to super.hashCode().
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
