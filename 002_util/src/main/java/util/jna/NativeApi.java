/*
 * Groups the JNA callback interfaces that native code calls back into Java through. Notifier takes
 * no arguments and returns nothing, so it can only signal that its event fired.
 */
package util.jna;

import com.sun.jna.Callback;

/**
 * Callback types that "idp-shared" calls back into Java with.
 */
public interface NativeApi {

    interface Events {

        /**
         * Called from native code when the event it was registered for fires.
         */
        interface Notifier extends Callback {
            void callback();
        }
    }
}
