package util.cryptoops;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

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
        Memory block = new Memory((long) Math.max(1, data.length) * Integer.BYTES);
        block.write(0, data, 0, data.length);
        slots[5] = block;
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        for (Memory slot : slots) {
            if (slot == null) {
                throw new IOException();
            }
        }
        try (Memory status = new Memory(Integer.BYTES)) {
            status.clear();
            IdpSharedLibA.INSTANCE._5CiaHm3ZgJ695YdWeYfpQvu3HNdnKpr7U(status, slots[0], slots[1], slots[2], slots[3],
                    slots[4], slots[5]);
            return status.getInt(0);
        }
    }

    public int[] readInts() {
        return slots[5].getIntArray(0, intCount);
    }

    private static Memory pointerBlock(Pointer p) {
        Memory block = new Memory(Native.POINTER_SIZE);
        block.setPointer(0, p);
        return block;
    }

    // JNA allocates no empty block, so an empty array still gets one element
    private static Memory bytesBlock(byte[] data) {
        Memory block = new Memory(Math.max(1, data.length));
        block.write(0, data, 0, data.length);
        return block;
    }
}
