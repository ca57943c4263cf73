/*
 * Registers two biometric callbacks with the native library through IdpSharedBinding04. Each
 * setter turns its callback into a function pointer in its own block, and readInt passes status,
 * primary, then secondary. The two callbacks differ in how the value length travels: the primary
 * one gets it as an int, the secondary one as a pointer to it. readInt throws IOException until
 * both are set.
 */
package util.memory3;

import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory2.IdpSharedBinding04;

import static util.memory.NativeBlocks.callbackBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call that registers the two biometric callbacks, each as its
 * function pointer in its own native block. readInt passes a status block and the two blocks, in
 * the order they were set, and returns the status.
 */
public class NativeBridge {

    /**
     * Holds the callback type the native library calls with a uuid and a value buffer whose length
     * it passes by pointer.
     */
    public interface BridgeLibrary {
        /**
         * valueLength is an address, not a count, so the callback reads the length through that
         * pointer.
         */
        interface PointerCallback extends Callback {
            int callback(Pointer uuid, int uuidLength, Pointer value, Pointer valueLength);
        }
    }

    /**
     * Holds the callback type the native library calls with a uuid and a value buffer of the given
     * length.
     */
    public interface BridgeLibraryB {
        /**
         * Takes the same arguments as PointerCallback, except that valueLength arrives as a plain
         * int count.
         */
        interface IntPointerCallback extends Callback {
            int callback(Pointer uuid, int uuidLength, Pointer value, int valueLength);
        }
    }

    // No binding of the tree is typed for callbacks; the twenty unused three-argument exports of
    // util.memory2 left after NativeSession's are not told apart by anything in the tree, so this
    // takes the lowest-numbered one, IdpSharedBinding04.
    private Memory primary;
    private Memory secondary;

    public void setPrimaryCallback(BridgeLibraryB.IntPointerCallback cb) {
        primary = callbackBlock(cb);
    }

    public void setSecondaryCallback(BridgeLibrary.PointerCallback cb) {
        secondary = callbackBlock(cb);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a callback was not set.
     */
    public int readInt() throws IOException {
        requireAll(primary, secondary);
        // Primary always goes before secondary, whichever setter ran first.
        return status(status -> IdpSharedBinding04.instance._GJ5BSbK7wmyduX8A7tWhnr(status, primary, secondary));
    }
}
