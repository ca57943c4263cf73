/*
 * Serves decoders through the EmvFactory interface by passing each request to the EmvComponents
 * instance it was given, which builds the decoder. Apart from that reference, it keeps only two
 * static parity counters.
 */
package util.emv.qr;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.qr.emv.EmvDecoder;
import com.welrotec.idp.mobile.qr.emv.EmvFactory;

import util.preconditions.Preconditions;

public class DecoderFactory
    implements EmvFactory
{
    final EmvComponents components;

    /**
     * A null components argument is rejected before it is stored, so createEmvMpmDecoder can call
     * it without a null check.
     */
    public DecoderFactory(@NonNull EmvComponents components) {
        Preconditions.requireAllNonNull(components);
        this.components = components;
    }

    @NonNull
    @Override
    public EmvDecoder createEmvMpmDecoder() {
        // stateBase stays 1 in this class, so stateCounter becomes 90 here and 36 below. Both
        // values are even, so the decoder is returned directly.
        stateCounter = (stateBase + 89) % 128;
        EmvDecoder decoder = components.newDecoder();
        if (stateCounter % 2 != 0) {
            ((Object[]) null).clone();
        }
        stateCounter = (stateBase + 35) % 128;
        if (stateCounter % 2 != 0) {
            Object[] absent = null;
            try {
                absent.hashCode();
                return decoder;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            return decoder;
        }
    }

    // Parity counters; the throwing branches are never taken.
    private static int stateBase =1;
        private static int stateCounter = 0;
}
