package util.callback2;

import util.idp.core.ByteCodec;

/**
 * Registered with the native library when the environment probe of a token operation did not
 * pass; when the library runs it, the state of the codec is reset, as on an emulator.
 */
public class CallbackRunner implements Runnable {

    @Override
    public void run() {
        ByteCodec.instance.reset();
    }
}
