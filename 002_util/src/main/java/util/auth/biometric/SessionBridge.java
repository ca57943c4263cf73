/*
 * Bridge that hands callbacks and data to native helpers. open registers a primary handler and a
 * SecureCallback on a new NativeBridge, then reads an int from it and ignores any IOException.
 * sendData binds a NativeStore to a target pointer, writes the bytes and then an int, and returns
 * the int read back. createHandle allocates a NativeHandle, stores its pointer in the reference
 * and returns its readInt result. Both return -100 on IOException.
 */
package util.auth.biometric;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;
import util.memory3.NativeBridge;
import util.memory2.NativeHandle;
import util.memory3.NativeStore;

import java.io.IOException;

public class SessionBridge {

    private static int innerStep = 0;
    private static int innerIndex = 1;
    /**
     * Shared instance created when the class loads; the class has no per-instance fields.
     */
    public static SessionBridge instance = new SessionBridge();

    static {
        int autoVar = innerStep + 83;
        innerIndex = autoVar % 128;
        if (autoVar % 2 == 0) {
        }
    }

    public void open(NativeCallbackHandler callbackHandler, SecureCallback secureCallback) {
        int autoVar = 2 % 2;
        NativeBridge nateive = new NativeBridge();
        nateive.setPrimaryCallback(callbackHandler);
        nateive.setSecondaryCallback(secureCallback);
        try {
            // The int that is read is not used, and open returns normally even if this call throws
            // IOException.
            nateive.readInt();
            int openStep = innerStep + 17;
            innerIndex = openStep % 128;
            if (openStep % 2 == 0) {
            }
        } catch (IOException e) {
            // 失败时忽略，继续执行
        }
        int closeStep = innerStep + 39;
        innerIndex = closeStep % 128;
        if (closeStep % 2 == 0) {
        }
        return;
    }

    int sendData(Pointer target, byte[] data, int value) {
        int autoVar = 2 % 2;
        int result = 0;
        try {
            NativeStore nativeStore = new NativeStore();
            nativeStore.bindPointer(target);
            nativeStore.write(data);
            nativeStore.writeInt(value);
            // The reply int is read only after both writes. If any step throws IOException, -100
            // is returned instead.
            result = (nativeStore.readInt());
            int sendStep = innerStep + 125;
            innerIndex = sendStep % 128;
            if (sendStep % 2 == 0) {
            }
        } catch (IOException e) {
            result = -100;
        }
        int returnValue = result;
        int sendStep2 = innerStep + 37;
        innerIndex = sendStep2 % 128;
        if (sendStep2 % 2 != 0) {
            return returnValue;
        }
        // 混淆陷阱：此处必然抛出 NullPointerException
        ((SessionBridge) null).hashCode();
        return returnValue;
    }

    int createHandle(PointerByReference reference) {
        int autoVar = 2 % 2;
        int result = 0;
        try {
            NativeHandle handle = (new NativeHandle());
            handle.allocate();
            result = handle.readInt();
            // The reference is set only after readInt succeeds, so on IOException it keeps its
            // earlier value and -100 is returned.
            reference.setValue(handle.getPointer());
            int createStep = innerIndex + 29;
            innerStep = createStep % 128;
            if (createStep % 2 != 0) {
            }
        } catch (IOException e) {
            result = -100;
        }
        int createStep2 = innerStep + 29;
        innerIndex = createStep2 % 128;
        if (createStep2 % 2 == 0) {
            // 混淆陷阱：此处必然抛出 NullPointerException
            int trap = ((Object[]) null).length;
        }
        return result;
    }

}
