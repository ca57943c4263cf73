/*
 * Holds one shared engine instance that turns four native pointers into an integer result code by
 * loading them into a fresh NativeBufferPool and reading an int from it.
 */
package util.pin;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory2.NativeBufferPool;

public class SingletonHolder {
    public static SingletonHolder INSTANCE = new SingletonHolder();

    private SingletonHolder() {
    }

    public int process(Pointer storagePtr, Pointer fingerprintPtr, Pointer oldPinPtr, Pointer newPinPtr) {
        int resultCode;
        try {
            NativeBufferPool pool = new NativeBufferPool();
            pool.setPrimaryPointer(storagePtr);
            pool.setSecondaryPointer(fingerprintPtr);
            pool.setTertiaryPointer(oldPinPtr);
            pool.setQuaternaryPointer(newPinPtr);
            resultCode = pool.readAuxiliaryInt();
        } catch (IOException e) {
            // An IOException while reading is returned as -100 instead of propagating, so callers
            // only ever see a result code.
            resultCode = -100;
        }
        return resultCode;
    }
}
