package util.memory3;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory2.IdpSharedBinding11;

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
        pointer = new Memory(Native.POINTER_SIZE);
        pointer.setPointer(0, p);
    }

    public void write(byte[] bytes) {
        // JNA allocates no empty block, so an empty array still gets one byte
        data = new Memory(Math.max(1, bytes.length));
        data.write(0, bytes, 0, bytes.length);
    }

    public void writeInt(int v) {
        value = new Memory(Integer.BYTES);
        value.setInt(0, v);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        if (pointer == null || data == null || value == null) {
            throw new IOException();
        }
        try (Memory status = new Memory(Integer.BYTES)) {
            status.clear();
            IdpSharedBinding11.instance._KQXQD6aDkZpT6vU1b4oc9LkqTMbgYSruH(status, pointer, data, value);
            return status.getInt(0);
        }
    }
}
