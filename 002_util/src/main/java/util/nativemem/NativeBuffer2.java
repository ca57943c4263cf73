/*
 * Gathers the seven arguments of one native call as JNA memory blocks indexed by argument
 * position. A caller fills every slot, calls readValue, and then reads slots 5 and 6 back. The
 * write slot serves as both input and output, and its length comes from write.
 */
package util.nativemem;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.intsBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with seven arguments: three pointers, two ints, a byte
 * array and an int array, each in its own native block. readValue passes a status block and the
 * seven blocks, in the order of the setters, and returns the status; read and readInts then give
 * back the byte and int arrays as the call left them. Binds IdpSharedLibrary, the only export of
 * this package that takes eight arguments (status and seven slots).
 */
public class NativeBuffer2 {

    /**
     * storeInt2 fills index 3 and storeInt fills index 4, so the index, not the name, fixes the
     * argument position.
     */
    private final Memory[] slots = new Memory[7];
    private int byteCount;
    private int intCount;

    public void bindPointer(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void bindPointer2(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void storePointer(Pointer p) {
        slots[2] = pointerBlock(p);
    }

    public void storeInt2(int v) {
        slots[3] = intBlock(v);
    }

    public void storeInt(int v) {
        slots[4] = intBlock(v);
    }

    public void write(byte[] data) {
        byteCount = data.length;
        slots[5] = bytesBlock(data);
    }

    public void writeBuffer(int[] data) {
        intCount = data.length;
        slots[6] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readValue() throws IOException {
        requireAll(slots);
        return status(status -> IdpSharedLibrary.INSTANCE._3HGi4QCmHN7ogtzC4U3gw1(status, slots[0], slots[1], slots[2],
                slots[3], slots[4], slots[5], slots[6]));
    }

    public byte[] read() {
        // Returns byteCount bytes, the length of the array last passed to write, as the call left
        // them in slot 5. Before write the slot is null and this throws NullPointerException.
        return slots[5].getByteArray(0, byteCount);
    }

    public int[] readInts() {
        return slots[6].getIntArray(0, intCount);
    }
}
