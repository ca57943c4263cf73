/*
 * Holds the four argument blocks of the native _Smm1KwaVWWL8a8yK54meBx call made through
 * IdpNativeX. attach and attachSecondary put addresses in slots 0 and 1, while writeBytes and
 * writeInts put array copies in slots 2 and 3. A repeated setter replaces its block, and readInt
 * needs all four slots. readBytes and readInts reflect the call only once readInt has returned.
 */
package util.memory;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intsBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with four arguments: two pointers, a byte array and an
 * int array, each in its own native block. readInt passes a status block and the four blocks, in
 * the order of the setters, and returns the status; read and readInts then give back both arrays
 * as the call left them (the call works in place).
 */
public class NativeBuffer4 {

    // IdpNativeM and IdpNativeX are this package's only five-argument exports; X shares its name
    // stem with IdpNativeK, which NativeCipher reaches, so X goes to this one, NativeCipher's, and M
    // to NativeCodec's NativeBuffer3.
    private final Memory[] slots = new Memory[4];
    /**
     * The counts are kept apart from the blocks because an empty array gets a one-element block,
     * yet readBytes must return zero bytes for it.
     */
    private int byteCount;
    private int intCount;

    public void attach(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void attachSecondary(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void writeBytes(byte[] data) {
        byteCount = data.length;
        slots[2] = bytesBlock(data);
    }

    public void writeInts(int[] data) {
        intCount = data.length;
        slots[3] = intsBlock(data);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(slots);
        return status(status -> IdpNativeX.INSTANCE._Smm1KwaVWWL8a8yK54meBx(status, slots[0], slots[1], slots[2],
                slots[3]));
    }

    public byte[] readBytes() {
        // Throws NullPointerException if writeBytes never ran, since slot 2 is then null.
        return slots[2].getByteArray(0, byteCount);
    }

    public int[] readInts() {
        return slots[3].getIntArray(0, intCount);
    }
}
