/*
 * Holds the three arguments of one native call in JNA memory blocks: a pointer-sized out slot, a
 * pointer and an int. A caller runs allocate, storePointer and allocateInt in any order, then
 * readInt, and then getPointer to fetch what the call wrote.
 */
package util.nativemem;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call: a slot the call writes a pointer into, a pointer and an
 * int, each in its own native block. readInt passes a status block and the three blocks, in the
 * order they were set, and returns the status. Binds IdpSharedVerifierLibrary, the only export of
 * this package that takes four arguments (status and three slots).
 */
public class NativeBlock {

    private Memory handle;
    private Memory pointer;
    private Memory value;

    /**
     * Allocates the slot the native call writes a pointer into.
     */
    public void allocate() {
        handle = new Memory(Native.POINTER_SIZE);
        // JNA Memory is not zeroed on allocation, so clearing makes the slot read as a null
        // pointer if the call never writes it.
        handle.clear();
    }

    public void storePointer(Pointer p) {
        pointer = pointerBlock(p);
    }

    public void allocateInt(int v) {
        value = intBlock(v);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(handle, pointer, value);
        return status(status -> IdpSharedVerifierLibrary.INSTANCE._83GRp1fHQTXy9Q7iUzAdaaGFGjTe5rTuz(status, handle,
                pointer, value));
    }

    /**
     * The pointer the native call wrote into the slot made by allocate.
     */
    public Pointer getPointer() {
        // Before allocate, handle is null and this throws NullPointerException. After allocate,
        // and before the call writes the slot, it returns null because of the clear.
        return handle.getPointer(0);
    }
}
