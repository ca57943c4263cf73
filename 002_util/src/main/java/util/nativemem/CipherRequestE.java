/*
 * Gathers the twenty-three arguments of one native transform in a fixed array of JNA memory
 * blocks, one index per setter, and passes them in index order to a single "idp-shared" export. A
 * caller fills every slot, calls execute, and then reads the two output slots back. The array
 * lengths recorded by setOutputData and setOutputInts decide how many elements are read. Setting a
 * slot again replaces its block, and one instance serves one call.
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
 * Request object of one "idp-shared" call with twenty-three arguments, each in its own native
 * block. execute passes a status block and the twenty-three blocks, in the order of the setters,
 * and returns the status; getOutputData and getOutputInts then give back the output bytes and ints
 * as the call left them.
 */
public class CipherRequestE {

    /**
     * No binding in the tree takes twenty-four arguments (status and twenty-three slots), so the
     * export is declared here. Its name is not in the tree: the method is named for its caller
     * (SoftOathCrypto.transformFull), and the lookup fails until the export's name stands here.
     */
    interface IdpSharedCipherLibrary extends Library {
        /**
         * Native.load opens the library when the interface is first initialized, and JNA resolves
         * each function by name only when it is first invoked.
         */
        IdpSharedCipherLibrary INSTANCE = Native.load("idp-shared", IdpSharedCipherLibrary.class);

        int transformFull(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6,
                Object arg7, Object arg8, Object arg9, Object arg10, Object arg11, Object arg12, Object arg13,
                Object arg14, Object arg15, Object arg16, Object arg17, Object arg18, Object arg19, Object arg20,
                Object arg21, Object arg22, Object arg23);
    }

    /**
     * Index i holds the block for the i-th argument after status, and an entry stays null until
     * its setter runs.
     */
    private final Memory[] slots = new Memory[23];
    /**
     * Lengths of the arrays last given to setOutputData and setOutputInts, kept so the getters
     * read back exactly that many elements; both stay 0 until those setters run.
     */
    private int outputCount;
    private int intCount;

    public void setRequestPointer(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void setInputPointer(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void setOutputPointer(Pointer p) {
        slots[2] = pointerBlock(p);
    }

    public void setMode(int v) {
        slots[3] = intBlock(v);
    }

    public void setFlags(int v) {
        slots[4] = intBlock(v);
    }

    public void setOptions(int v) {
        slots[5] = intBlock(v);
    }

    public void setKeyData(byte[] data) {
        slots[6] = bytesBlock(data);
    }

    public void setKeyLength(int v) {
        slots[7] = intBlock(v);
    }

    public void setIvData(byte[] data) {
        slots[8] = bytesBlock(data);
    }

    public void setIvLength(int v) {
        slots[9] = intBlock(v);
    }

    public void setBlockSize(int v) {
        slots[10] = intBlock(v);
    }

    public void setMacLength(int v) {
        slots[11] = intBlock(v);
    }

    /**
     * Fills the optional-data slot with a pointer instead of bytes (the caller passes address 0
     * when it has no optional data).
     */
    public void setOptionalPointer(Pointer p) {
        // Slot 12 is shared with setOptionalData, so whichever of the two is called last decides
        // the argument.
        slots[12] = pointerBlock(p);
    }

    public void setOptionalData(byte[] data) {
        slots[12] = bytesBlock(data);
    }

    public void setOptionalLength(int v) {
        slots[13] = intBlock(v);
    }

    public void setTagLength(int v) {
        slots[14] = intBlock(v);
    }

    public void setExtraData(byte[] data) {
        slots[15] = bytesBlock(data);
    }

    public void setExtraLength(int v) {
        slots[16] = intBlock(v);
    }

    public void setInputData(byte[] data) {
        slots[17] = bytesBlock(data);
    }

    public void setInputLength(int v) {
        slots[18] = intBlock(v);
    }

    public void setOffset(int v) {
        slots[19] = intBlock(v);
    }

    public void setCount(int v) {
        slots[20] = intBlock(v);
    }

    public void setOutputData(byte[] data) {
        // The length is read before the block is built, so a null array throws
        // NullPointerException here and leaves slot 21 unchanged.
        outputCount = data.length;
        slots[21] = bytesBlock(data);
    }

    public void setOutputInts(int[] data) {
        intCount = data.length;
        slots[22] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int execute() throws IOException {
        requireAll(slots);
        // The export receives status followed by slots 0 to 22, so the index each setter writes is
        // the argument position the native side sees.
        return status(status -> IdpSharedCipherLibrary.INSTANCE.transformFull(status, slots[0], slots[1], slots[2],
                slots[3], slots[4], slots[5], slots[6], slots[7], slots[8], slots[9], slots[10], slots[11], slots[12],
                slots[13], slots[14], slots[15], slots[16], slots[17], slots[18], slots[19], slots[20], slots[21],
                slots[22]));
    }

    public byte[] getOutputData() {
        // Reads outputCount bytes from the start of slot 21, so a 32-byte array given to
        // setOutputData comes back as 32 bytes. Before setOutputData the slot is null and this
        // throws NullPointerException.
        return slots[21].getByteArray(0, outputCount);
    }

    public int[] getOutputInts() {
        // An int[4] given to setOutputInts comes back as four ints, read from slot 22 in the
        // platform's native byte order.
        return slots[22].getIntArray(0, intCount);
    }
}
