/*
 * Pairs an int with a RootPolicyCallback for one native call made through IdpSharedBinding03.
 * writeInt copies the value and registerCallback stores the callback's function pointer, each
 * replacing its earlier block. readInt refuses to run until both blocks exist.
 */
package util.memory2;

import com.sun.jna.Memory;

import java.io.IOException;

import util.idp.token.policy.RootPolicyCallback;

import static util.memory.NativeBlocks.callbackBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with two arguments: an int and the callback through
 * which the native library reports the outcome, each in its own native block (the callback as its
 * function pointer). readInt passes a status block and the two blocks, in the order they were set,
 * and returns the status.
 */
public class NativeSession {

    // Twenty-one unused exports of this package take three arguments (status and two slots) and
    // nothing in the tree tells them apart, so this takes the lowest-numbered one, IdpSharedBinding03.
    private Memory value;
    private Memory callbackSlot;

    public void writeInt(int v) {
        value = intBlock(v);
    }

    public void registerCallback(RootPolicyCallback cb) {
        // The block holds the address that CallbackReference made for cb; the native side calls
        // back through that address.
        callbackSlot = callbackBlock(cb);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int readInt() throws IOException {
        requireAll(value, callbackSlot);
        // The int block is passed before the callback block, whichever setter ran first.
        return status(status -> IdpSharedBinding03.instance._3Jgfue26Wuo6TmeELr1jx2A6XHuKWCnDi(status, value,
                callbackSlot));
    }
}
