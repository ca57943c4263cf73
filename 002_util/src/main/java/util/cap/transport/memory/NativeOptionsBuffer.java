/*
 * Builds the ten arguments of one native call, each in its own JNA native block, runs the call
 * through an interface declared in this class, and reads back the two output blocks. The two extra
 * inputs can each be given either as bytes or as a pointer, and both forms share one slot. All ten
 * slots must be set before readInt; the outputs are meaningful only after it.
 */
package util.cap.transport.memory;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.intsBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with ten arguments: two pointers, the input bytes and
 * length, two extra byte arrays (or a pointer in place of each) with their lengths, the output
 * bytes and the output length array, each in its own native block. readInt passes a status block
 * and the ten blocks, in that order, and returns the status; readBytes and readInts then give back
 * the output bytes and lengths as the call left them.
 */
public class NativeOptionsBuffer {

    /**
     * No binding in the tree takes eleven arguments (status and ten slots) with this caller's shape,
     * so the export is declared here, named after util.memory's, whose exports the other CAP request
     * objects bind. Its name is not in the tree: the method is named for its caller
     * (NativeCipher.processExtended), and the lookup fails until the export's name stands here.
     */
    interface IdpNativeW extends Library {
        /**
         * Native.load runs when the interface is first initialized, which happens on the first
         * readInt, not when a buffer is created; a load failure surfaces there.
         */
        IdpNativeW INSTANCE = Native.load("idp-shared", IdpNativeW.class);

        /**
         * JNA resolves the export by this method name; the eleven parameters take the status block
         * followed by slots 0 to 9.
         */
        int processExtended(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7,
                Object p8, Object p9, Object p10);
    }

    /**
     * Layout: 0 and 1 pointers, 2 and 3 input and length, 4 and 5 first extra and length, 6 and 7
     * second extra and length, 8 output, 9 output lengths.
     */
    private final Memory[] slots = new Memory[10];
    private int outputCount;
    private int intCount;

    public void attach(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void attachSecondary(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void writeBytes(byte[] data) {
        slots[2] = bytesBlock(data);
    }

    public void writeLength(int v) {
        slots[3] = intBlock(v);
    }

    /**
     * Shares slot 4 with writeFirstExtra, so whichever of the two runs last decides whether the
     * call sees a pointer block or a byte block.
     */
    public void writeFirstExtraPointer(Pointer p) {
        slots[4] = pointerBlock(p);
    }

    public void writeFirstExtra(byte[] data) {
        slots[4] = bytesBlock(data);
    }

    public void writeFirstExtraLength(int v) {
        slots[5] = intBlock(v);
    }

    /**
     * Shares slot 6 with writeSecondExtra; the later call replaces the earlier block.
     */
    public void writeSecondExtraPointer(Pointer p) {
        slots[6] = pointerBlock(p);
    }

    public void writeSecondExtra(byte[] data) {
        slots[6] = bytesBlock(data);
    }

    public void writeSecondExtraLength(int v) {
        slots[7] = intBlock(v);
    }

    public void writeOutput(byte[] data) {
        // Recorded from the caller's array so that readBytes returns exactly data.length bytes
        // from slot 8.
        outputCount = data.length;
        slots[8] = bytesBlock(data);
    }

    public void writeOutputLength(int[] data) {
        intCount = data.length;
        slots[9] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(slots);
        return status(status -> IdpNativeW.INSTANCE.processExtended(status, slots[0], slots[1], slots[2], slots[3],
                slots[4], slots[5], slots[6], slots[7], slots[8], slots[9]));
    }

    public byte[] readBytes() {
        // Throws NullPointerException if writeOutput was not called, since slot 8 is then null.
        return slots[8].getByteArray(0, outputCount);
    }

    public int[] readInts() {
        return slots[9].getIntArray(0, intCount);
    }
}
