/*
 * Wraps two native buffer operations behind one shared singleton, turning any IOException into a
 * fallback value so callers never handle the checked exception.
 */
package util.idp.token.bridge;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory2.NativeBuffer10;
import util.memory2.NativeBuffer6;

public class NativeCalls {

    public static NativeCalls INSTANCE = new NativeCalls();

    private NativeCalls() { }

    /**
     * Loads the three pointers into a fresh NativeBuffer6 and returns the int it reads, or -100
     * when that read throws IOException.
     */
    public int runRequest(Pointer reader, Pointer fpid, Pointer pin) {
        try {
            final NativeBuffer6 buffer = new NativeBuffer6();

            buffer.setHeaderPointer(reader);
            buffer.setDataPointer(fpid);
            buffer.setIndexPointer(pin);

            return buffer.readInt();
        } catch (final IOException exception) {
            return -100;
        }
    }

    /**
     * Binds the pointer to a new NativeBuffer10 and reports its ready state, with IOException
     * giving false.
     */
    public boolean isSuccess(Pointer pinRemoval) {
        try {
            final NativeBuffer10 buffer = new NativeBuffer10();

            buffer.setPointer(pinRemoval);

            return buffer.isReady();
        } catch (final IOException exception) {
            return false;
        }
    }

}
