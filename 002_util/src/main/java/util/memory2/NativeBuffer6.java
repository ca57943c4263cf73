/*
 * Holds the three pointer arguments of one native call made through IdpSharedBinding06: the
 * header, data and index addresses go in slots 0 to 2. Each setter replaces its slot, and readInt
 * refuses to run until all three are set.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with three pointer arguments, each in its own native
 * block. readInt passes a status block and the three blocks, in the order of the setters, and
 * returns the status.
 */
public class NativeBuffer6 {

    // Seven unused exports of this package take four arguments (status and three slots) and nothing
    // in the tree tells them apart, so this takes the lowest-numbered one, IdpSharedBinding06.
    private final Memory[] slots = new Memory[3];

    public void setHeaderPointer(Pointer p) {
        slots[0] = pointerBlock(p);
    }

    public void setDataPointer(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void setIndexPointer(Pointer p) {
        slots[2] = pointerBlock(p);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(slots);
        // The status block always goes first, then slots 0, 1 and 2; the status reads 0 if the
        // call leaves it unwritten.
        return status(status -> IdpSharedBinding06.instance._3Jgfue26WunuLvAFbZWX25dGbeVtGv75S(status, slots[0],
                slots[1], slots[2]));
    }
}
