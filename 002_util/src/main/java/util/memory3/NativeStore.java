/*
 * Holds the pointer, byte array and int arguments of one native call made through
 * IdpSharedBinding11. Each setter replaces its block. The int is sent as given, and nothing here
 * compares it with the array's length. readInt throws IOException until all three are set.
 */
package util.memory3;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory2.IdpSharedBinding11;

import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with three arguments: a pointer, a byte array and an
 * int, each in its own native block. readInt passes a status block and the three blocks, in the
 * order of the setters, and returns the status.
 */
public class NativeStore {

    // util.memory3 holds no binding; the six unused four-argument exports of util.memory2 left after
    // NativeBuffer6's are not told apart by anything in the tree, so this takes the lowest-numbered
    // one, IdpSharedBinding11.
    private Memory pointer;
    private Memory data;
    private Memory value;

    public void bindPointer(Pointer p) {
        pointer = pointerBlock(p);
    }

    public void write(byte[] bytes) {
        // An empty array still gets a one-byte block, so the native side receives an allocated
        // address even when there is no data.
        data = bytesBlock(bytes);
    }

    public void writeInt(int v) {
        value = intBlock(v);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(pointer, data, value);
        // Argument order is status, pointer, data, value.
        return status(status -> IdpSharedBinding11.instance._KQXQD6aDkZpT6vU1b4oc9LkqTMbgYSruH(status, pointer, data,
                value));
    }
}
