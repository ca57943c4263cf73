/*
 * Holds the one pointer argument of a native yes-or-no query. setPointer copies the address into a
 * block and replaces any earlier one. isReady needs that block and reads the answer from a cleared
 * one-byte result, so a call that writes nothing answers false.
 */
package util.memory2;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.result;

/**
 * Request object of one "idp-shared" call with one pointer argument in a native block. isReady
 * passes a one-byte result block and the pointer block, and answers whether the call set the
 * result byte.
 */
public class NativeBuffer10 {

    // Eight unused exports of this package take two arguments (result and one slot) and nothing in
    // the tree tells them apart, so this takes the lowest-numbered one, IdpSharedBinding16.
    private Memory pointer;

    public void setPointer(Pointer p) {
        pointer = pointerBlock(p);
    }

    /**
     * Runs the native call; throws IOException when the pointer was not set.
     */
    public boolean isReady() throws IOException {
        requireAll(pointer);
        // The result block goes first and the pointer block second.
        return result(result -> IdpSharedBinding16.instance._AUFaEesvDbAeKJowwBEmRfBb91RAYfd1D(result, pointer));
    }
}
