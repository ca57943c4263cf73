/*
 * Gathers the nine arguments of one native transform as JNA memory blocks in a fixed array indexed
 * by argument position, and passes them to a single "idp-shared" export. A caller fills all nine
 * slots, calls readValue, and then reads the output bytes and ints back with read and readInts.
 * The lengths they read come from writeOutput and writeBuffer.
 */
package util.nativemem;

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
 * Request object of one "idp-shared" call with nine arguments: three pointers, two ints, an input
 * byte array, an int, an output byte array and an int array, each in its own native block.
 * readValue passes a status block and the nine blocks, in the order of the setters, and returns the
 * status; read and readInts then give back the output bytes and the int array as the call left
 * them.
 */
public class NativeBuffer {

    /**
     * No binding in the tree takes ten arguments (status and nine slots), so the export is declared
     * here. Its name is not in the tree: the method is named for its caller
     * (SoftOathCrypto.transformAt), and the lookup fails until the export's name stands here.
     */
    interface IdpSharedTransformLibrary extends Library {
        /**
         * The library opens when the interface is first initialized, and JNA resolves transformAt
         * by name only on its first invocation.
         */
        IdpSharedTransformLibrary INSTANCE = Native.load("idp-shared", IdpSharedTransformLibrary.class);

        int transformAt(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
                Object arg7, Object arg8, Object arg9);
    }

    /**
     * The index is the argument position after status, and the setter names do not follow it:
     * storeInt2 fills index 3 ahead of storeInt at index 4. Go by the index when changing the
     * order.
     */
    private final Memory[] slots = new Memory[9];
    /**
     * Set only by writeOutput and writeBuffer, and 0 before them, so read and readInts return the
     * same count that was passed in.
     */
    private int outputCount;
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
        slots[5] = bytesBlock(data);
    }

    public void storeInt3(int v) {
        slots[6] = intBlock(v);
    }

    public void writeOutput(byte[] data) {
        outputCount = data.length;
        slots[7] = bytesBlock(data);
    }

    public void writeBuffer(int[] data) {
        intCount = data.length;
        slots[8] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readValue() throws IOException {
        requireAll(slots);
        return status(status -> IdpSharedTransformLibrary.INSTANCE.transformAt(status, slots[0], slots[1], slots[2],
                slots[3], slots[4], slots[5], slots[6], slots[7], slots[8]));
    }

    /**
     * The output bytes (the array given to writeOutput) as the call left them.
     */
    public byte[] read() {
        // For a 16-byte array given to writeOutput this returns 16 bytes from slot 7. Before
        // writeOutput the slot is null and this throws NullPointerException.
        return slots[7].getByteArray(0, outputCount);
    }

    public int[] readInts() {
        return slots[8].getIntArray(0, intCount);
    }
}
