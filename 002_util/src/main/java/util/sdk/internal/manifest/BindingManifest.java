/*
 * Wraps one native "idp-shared" call that takes a status block and a block holding an int request
 * type. setRequestType must be called before build, or build throws.
 */
package util.sdk.internal.manifest;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;

import static util.memory.NativeBlocks.*;

/**
 * Request object of one "idp-shared" call with one argument: the request type, in its own native
 * block. build passes a status block and that block and returns the status.
 */
public class BindingManifest {

    /**
     * Every two-argument binding of util.memory2 is bound to another call, so the export is declared
     * here. Its name is not in the tree: the method is named for its caller (BindingManifest.build),
     * and the lookup fails until the export's name stands here.
     */
    interface IdpSharedBindingLibrary extends Library {
        /**
         * The native library is loaded when this interface is first initialized. A lookup failure
         * shows up at that point.
         */
        IdpSharedBindingLibrary INSTANCE = Native.load("idp-shared", IdpSharedBindingLibrary.class);

        int buildBinding(Object status, Object requestType);
    }

    /**
     * Null until setRequestType is called.
     */
    private Memory requestTypeSlot;

    public void setRequestType(int requestType) {
        // Every call allocates a fresh block and replaces the previous reference.
        requestTypeSlot = intBlock(requestType);
    }

    /**
     * Runs the native call and returns its status; throws IOException when the request type was not
     * set.
     */
    public int build() throws IOException {
        // Throws IOException when setRequestType was never called.
        requireAll(requestTypeSlot);
        // The lambda passes the status block and the request-type block to the native call. Its
        // int result is what the status helper works with.
        return status(status -> IdpSharedBindingLibrary.INSTANCE.buildBinding(status, requestTypeSlot));
    }
}
