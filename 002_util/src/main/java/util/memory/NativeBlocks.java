/*
 * Copies Java values into newly allocated JNA Memory blocks, one block per value, and runs a
 * native call around a scratch status or result block. Blocks from the builders belong to the
 * caller and live as long as the caller holds them. status and result close their scratch block as
 * soon as its value is read, so the called code must not keep that address.
 */
package util.memory;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * The native blocks the request objects of the "idp-shared" calls pass, one per argument, and the
 * status or result block each call writes its outcome into.
 */
public final class NativeBlocks {

    private NativeBlocks() {
    }

    public static Memory pointerBlock(Pointer p) {
        // Native.POINTER_SIZE is 4 or 8 bytes depending on the process, so the block fits exactly
        // one address either way.
        Memory block = new Memory(Native.POINTER_SIZE);
        block.setPointer(0, p);
        return block;
    }

    public static Memory callbackBlock(Callback cb) {
        // CallbackReference turns the Java callback into a native function pointer, which is then
        // stored like any other address.
        return pointerBlock(CallbackReference.getFunctionPointer(cb));
    }

    public static Memory intBlock(int v) {
        Memory block = new Memory(Integer.BYTES);
        block.setInt(0, v);
        return block;
    }

    public static Memory byteBlock(byte v) {
        Memory block = new Memory(1);
        block.setByte(0, v);
        return block;
    }

    // JNA allocates no empty block, so an empty array still gets one element
    public static Memory bytesBlock(byte[] data) {
        // With 3 bytes of data the block is 3 bytes and all of them are written; with an empty
        // array the block is 1 byte and write copies nothing.
        Memory block = new Memory(Math.max(1, data.length));
        block.write(0, data, 0, data.length);
        return block;
    }

    public static Memory intsBlock(int[] data) {
        // The count is cast to long before the multiply, so 600,000,000 ints give 2,400,000,000
        // bytes instead of overflowing int.
        Memory block = new Memory((long) Math.max(1, data.length) * Integer.BYTES);
        block.write(0, data, 0, data.length);
        return block;
    }

    /** Throws IOException when a slot of the request was not set. */
    public static void requireAll(Memory... slots) throws IOException {
        for (Memory slot : slots) {
            if (slot == null) {
                // The first null slot ends the scan; the exception carries no message, so a caller
                // cannot tell which slot was missing.
                throw new IOException();
            }
        }
    }

    /** Runs call with a cleared int status block and returns the status it left. */
    public static int status(Consumer<Memory> call) {
        try (Memory status = new Memory(Integer.BYTES)) {
            // Cleared so that a call which never writes its status returns 0.
            status.clear();
            call.accept(status);
            return status.getInt(0);
        }
    }

    /** Runs call with a cleared one-byte result block and answers whether it set the byte. */
    public static boolean result(Consumer<Memory> call) {
        try (Memory result = new Memory(1)) {
            result.clear();
            call.accept(result);
            // Any non-zero byte counts as set, not only 1.
            return result.getByte(0) != 0;
        }
    }
}
