/*
 * Collects fourteen argument blocks for one native createSession call and reads back the handle it
 * produces. init must run before execute, since only init fills slot 0, and getResultHandle is
 * meaningful only after execute. The three length setters are sent as given; nothing here compares
 * them with the arrays they describe. Setters may run in any order, and a repeated one replaces
 * its block.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;

import static util.memory.NativeBlocks.byteBlock;
import static util.memory.NativeBlocks.bytesBlock;
import static util.memory.NativeBlocks.intBlock;
import static util.memory.NativeBlocks.pointerBlock;
import static util.memory.NativeBlocks.requireAll;
import static util.memory.NativeBlocks.status;

/**
 * Request object of one "idp-shared" call with fourteen arguments: a slot the call writes the new
 * handle into, then the values of the setters (pointers, byte arrays, ints and single bytes), each
 * in its own native block. execute passes a status block and the fourteen blocks, in the order they
 * were set, and returns the status; getResultHandle gives the handle the call wrote.
 */
public class RequestBuilder {

    /**
     * No binding in the tree takes fifteen arguments (status and fourteen slots), so the export is
     * declared here. Its name is not in the tree: the method is named for its caller
     * (cap.bridge.NativeBridge.createSession), and the lookup fails until the export's name stands
     * here.
     */
    interface IdpNativeU extends Library {
        /**
         * Loaded when IdpNativeU is first initialized, which is the first execute, so a missing
         * library fails there.
         */
        IdpNativeU INSTANCE = Native.load("idp-shared", IdpNativeU.class);

        int createSession(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7,
                Object p8, Object p9, Object p10, Object p11, Object p12, Object p13, Object p14);
    }

    /**
     * Index 0 is the handle slot; indices 1 to 13 follow the setters from setHandleR to
     * setNumOTPs, one native argument each.
     */
    private final Memory[] slots = new Memory[14];

    /**
     * Allocates the slot the native call writes the new handle into.
     */
    public void init() {
        slots[0] = new Memory(Native.POINTER_SIZE);
        // A new Memory block is not zeroed, so this clear makes the slot read as a null handle
        // unless the call writes one.
        slots[0].clear();
    }

    public void setHandleR(Pointer p) {
        slots[1] = pointerBlock(p);
    }

    public void setHandleX(Pointer p) {
        slots[2] = pointerBlock(p);
    }

    public void setLabel(byte[] data) {
        slots[3] = bytesBlock(data);
    }

    public void setLabelLength(int v) {
        slots[4] = intBlock(v);
    }

    public void setPin(byte[] data) {
        slots[5] = bytesBlock(data);
    }

    public void setPIN(int v) {
        // setPin fills slot 5 with bytes and setPIN fills slot 6 with an int; despite the similar
        // names, they are separate arguments.
        slots[6] = intBlock(v);
    }

    public void setContainer(byte[] data) {
        slots[7] = bytesBlock(data);
    }

    public void setContainerLength(int v) {
        slots[8] = intBlock(v);
    }

    public void setOTP(byte v) {
        slots[9] = byteBlock(v);
    }

    public void setDevID(byte[] data) {
        slots[10] = bytesBlock(data);
    }

    public void setDevIDLength(int v) {
        slots[11] = intBlock(v);
    }

    public void setAlgorithm(byte v) {
        slots[12] = byteBlock(v);
    }

    public void setNumOTPs(byte v) {
        slots[13] = byteBlock(v);
    }

    /**
     * Runs the native call and returns its status; throws IOException when a slot was not set.
     */
    public int execute() throws IOException {
        requireAll(slots);
        // Arguments go in slot index order after the status block, not in the order the setters
        // were called.
        return status(status -> IdpNativeU.INSTANCE.createSession(status, slots[0], slots[1], slots[2], slots[3],
                slots[4], slots[5], slots[6], slots[7], slots[8], slots[9], slots[10], slots[11], slots[12],
                slots[13]));
    }

    /**
     * The handle the native call wrote into the slot made by init.
     */
    public Pointer getResultHandle() {
        // Before init this throws NullPointerException; after init, it returns null until the call
        // writes a handle.
        return slots[0].getPointer(0);
    }
}
