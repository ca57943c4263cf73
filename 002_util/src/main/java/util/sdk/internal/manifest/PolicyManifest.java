/*
 * Wraps one native "idp-shared" call that takes a status block and a block holding an OobTask as a
 * callback. The native side delivers its outcome through that callback. setTask must be called
 * before build.
 */
package util.sdk.internal.manifest;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;

import java.io.IOException;

import static util.memory.NativeBlocks.*;

import util.sdk.internal.task.OobTask;

/**
 * Request object of one "idp-shared" root policy call with one argument: the task, as its function
 * pointer in its own native block (as util.memory2.NativeSession holds RootPolicyRequester's
 * callback). build passes a status block and that block and returns the status.
 */
public class PolicyManifest {

    /**
     * Every two-argument binding of util.memory2 is bound to another call, so the export is declared
     * here. Its name is not in the tree: the method is named for its caller (PolicyManifest.build),
     * and the lookup fails until the export's name stands here.
     */
    interface IdpSharedPolicyLibrary extends Library {
        /**
         * The native library is loaded when this interface is first initialized. A lookup failure
         * shows up at that point.
         */
        IdpSharedPolicyLibrary INSTANCE = Native.load("idp-shared", IdpSharedPolicyLibrary.class);

        int buildPolicy(Object status, Object task);
    }

    /**
     * Null until setTask is called.
     */
    private Memory taskSlot;

    public void setTask(OobTask task) {
        // Every call builds a new callback block for the task and replaces the previous reference.
        taskSlot = callbackBlock(task);
    }

    /**
     * Runs the native call and returns its status; throws IOException when the task was not set.
     */
    public int build() throws IOException {
        // Throws IOException when setTask was never called.
        requireAll(taskSlot);
        // The lambda passes the status block and the task block to the native call.
        return status(status -> IdpSharedPolicyLibrary.INSTANCE.buildPolicy(status, taskSlot));
    }
}
