/*
 * Holds the six arguments of one native call, each in its own JNA native block, runs the call and
 * reads back its two output blocks. Setters fill fixed slots in any order, and a repeated call
 * replaces the earlier block. readInt must follow all six setters. readBytes and readInts reflect
 * the call only after readInt has run.
 */
package util.cap.transport.memory;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory.IdpNativeK;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.intsBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with six arguments: two pointers, the input bytes and
 * their length, the output bytes and the output length array, each in its own native block.
 * readInt passes a status block and the six blocks, in that order, and returns the status;
 * readBytes and readInts then give back the output bytes and lengths as the call left them.
 * Binds util.memory.IdpNativeK: the CAP request objects bind the exports of util.memory, and K is
 * its only one with seven arguments (status and six slots).
 */
public class NativeLengthBuffer {

    /**
     * Slot i is argument i + 1 of the native call, because the status block comes first.
     */
    private final Memory[] slots = new Memory[6];
    /**
     * Byte count of the caller's output array, used by readBytes as the length to read from slot
     * 4.
     */
    private int outputCount;
    /**
     * Int count of the caller's output length array, used by readInts with slot 5.
     */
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

    public void writeOutput(byte[] data) {
        outputCount = data.length;
        slots[4] = bytesBlock(data);
    }

    public void writeOutputLength(int[] data) {
        intCount = data.length;
        slots[5] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(slots);
        return status(status -> IdpNativeK.INSTANCE._Smm1KwaVWWLSo81Qs6rKSN(status, slots[0], slots[1], slots[2],
                slots[3], slots[4], slots[5]));
    }

    public byte[] readBytes() {
        // Fails with NullPointerException when writeOutput was never called and slot 4 is null.
        return slots[4].getByteArray(0, outputCount);
    }

    public int[] readInts() {
        return slots[5].getIntArray(0, intCount);
    }
}
