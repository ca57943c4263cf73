/*
 * Holds the four pointer arguments of one native call made through IdpSharedBinding02, primary to
 * quaternary in slots 0 to 3. Each setter replaces its slot, so only the last address given for
 * each slot is sent. readAuxiliaryInt fails with IOException until all four are set.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with four pointer arguments, each in its own native
 * block. readAuxiliaryInt passes a status block and the four blocks, in the order of the setters,
 * and returns the status.
 */
public class NativeBufferPool {

    // Five unused exports of this package take five arguments (status and four slots) and nothing in
    // the tree tells them apart, so this takes the lowest-numbered one, IdpSharedBinding02.
    private final Memory[] slots = new Memory[4];

    public void setPrimaryPointer(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void setSecondaryPointer(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void setTertiaryPointer(Pointer p) {
        slots[2] = pointerBlock(p);
    }

    public void setQuaternaryPointer(Pointer p) {
        slots[3] = pointerBlock(p);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readAuxiliaryInt() throws IOException {
        requireAll(slots);
        // The order is the status block, then slots 0 to 3, fixed by index; a status the call
        // leaves unwritten reads 0.
        return status(status -> IdpSharedBinding02.instance._R2KnDcxvFjGUaR1cTGK1yk(status, slots[0], slots[1],
                slots[2], slots[3]));
    }
}
