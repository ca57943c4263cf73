/*
 * Copies six arguments into separate native memory blocks and passes them with a status block to a
 * single library export. The setters may run in any order, but all six must run before readInt.
 * readInts then reads the int block back, so it only makes sense after writeInts and the call.
 */
package util.cryptoops;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intsBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with six arguments: three pointers, two byte arrays and
 * an int array, each in its own native block. readInt passes a status block and the six blocks, in
 * the order of the setters, and returns the status; readInts then gives back the int array as the
 * call left it.
 */
public class NativeStream {

    // IdpSharedLibA is this package's only seven-argument export (status and six slots); its
    // parameter names do not describe these slots, but all are Object and nothing else fits here.
    private final Memory[] slots = new Memory[6];
    /**
     * Saved by writeInts so that readInts reads back exactly as many ints as were written.
     */
    private int intCount;

    public void setFirstPointer(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void setSecondPointer(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void setThirdPointer(Pointer p) {
        slots[2] = pointerBlock(p);
    }

    public void writeFourthBytes(byte[] data) {
        slots[3] = bytesBlock(data);
    }

    public void writeFifthBytes(byte[] data) {
        slots[4] = bytesBlock(data);
    }

    public void writeInts(int[] data) {
        intCount = data.length;
        slots[5] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        // Every slot is checked before the call, so an unset argument never reaches the library.
        requireAll(slots);
        return status(status -> IdpSharedLibA.INSTANCE._5CiaHm3ZgJ695YdWeYfpQvu3HNdnKpr7U(status, slots[0], slots[1],
                slots[2], slots[3], slots[4], slots[5]));
    }

    public int[] readInts() {
        // Reads the same native block the library received, so values the library wrote in place
        // are returned. Before writeInts, slots[5] is null and this throws NullPointerException.
        return slots[5].getIntArray(0, intCount);
    }
}
