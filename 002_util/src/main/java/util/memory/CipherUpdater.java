/*
 * Collects the ten argument blocks of one native encryptBlocks call in a fixed slot array, runs
 * the call, and copies two of the blocks back into Java arrays. Setters may run in any order, and
 * a repeated setter replaces its block. setExtra and setExtraPointer both fill slot 3, so
 * whichever ran last is the one sent. update needs all ten slots, and readBytes and readInts show
 * the call's effect only after update has run.
 */
package util.memory;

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
 * Request object of one "idp-shared" call with ten arguments, each in its own native block: the
 * pointer forms of setKey and setData, the key bytes, the extra bytes (or a pointer in their place),
 * the counts, the iv, the out ints, the length, the output bytes and the int array form of setData.
 * update passes a status block and the ten blocks, in that order, and returns the status; readBytes
 * and readInts then give back the output bytes and the setData ints as the call left them.
 */
public class CipherUpdater {

    /**
     * No binding in the tree takes eleven arguments (status and ten slots) with this caller's
     * shape, so the export is declared here. Its name is not in the tree: the method is named for
     * its caller (NativeCodec.encryptBlocks), and the lookup fails until the export's name stands
     * here.
     */
    interface IdpNativeV extends Library {
        /**
         * The library loads when IdpNativeV is first initialized, which is the first update of any
         * CipherUpdater, so a load failure surfaces there and not at construction.
         */
        IdpNativeV INSTANCE = Native.load("idp-shared", IdpNativeV.class);

        int encryptBlocks(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7,
                Object p8, Object p9, Object p10);
    }

    /**
     * Slot i is argument i + 1 of encryptBlocks, because argument 0 is the status block; each slot
     * stays null until its setter runs.
     */
    private final Memory[] slots = new Memory[10];
    /**
     * Kept apart from the block because an empty output array still gets a one-byte block: after
     * setOutput(new byte[0]) this is 0, and readBytes returns an empty array.
     */
    private int outputCount;
    private int intCount;

    public void setKey(Pointer p) {
        // The two setKey overloads fill different arguments: the pointer goes to slot 0 and the
        // bytes go to slot 2.
        slots[0] = pointerBlock(p);
    }

    public void setData(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void setKey(byte[] data) {
        slots[2] = bytesBlock(data);
    }

    /**
     * Fills the extra slot with a pointer instead of bytes (the caller passes address 0 when it has
     * no extra bytes).
     */
    public void setExtraPointer(Pointer p) {
        slots[3] = pointerBlock(p);
    }

    public void setExtra(byte[] data) {
        slots[3] = bytesBlock(data);
    }

    public void setCounts(int[] data) {
        slots[4] = intsBlock(data);
    }

    public void setIv(byte[] data) {
        slots[5] = bytesBlock(data);
    }

    public void setOut(int[] data) {
        slots[6] = intsBlock(data);
    }

    public void setLength(int v) {
        slots[7] = intBlock(v);
    }

    public void setOutput(byte[] data) {
        outputCount = data.length;
        slots[8] = bytesBlock(data);
    }

    public void setData(int[] data) {
        intCount = data.length;
        slots[9] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int update() throws IOException {
        // Any null slot stops the call here with IOException, before the status block is allocated
        // or the native call runs.
        requireAll(slots);
        return status(status -> IdpNativeV.INSTANCE.encryptBlocks(status, slots[0], slots[1], slots[2], slots[3],
                slots[4], slots[5], slots[6], slots[7], slots[8], slots[9]));
    }

    /**
     * The output bytes (the array given to setOutput) as the call left them.
     */
    public byte[] readBytes() {
        // Reads exactly outputCount bytes from the start of slot 8; if setOutput never ran,
        // slots[8] is null and this throws NullPointerException.
        return slots[8].getByteArray(0, outputCount);
    }

    /**
     * The ints of setData(int[]) as the call left them.
     */
    public int[] readInts() {
        return slots[9].getIntArray(0, intCount);
    }
}
