/*
 * Supplies the EMV service's factory by returning, on each createFactory call, a new factory built
 * by the EmvComponents instance given at construction.
 */
package util.emv.qr;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.qr.emv.EmvFactory;
import com.welrotec.idp.mobile.qr.emv.EmvService;

import util.preconditions.Preconditions;

/**
 * An EMV processing service.
 *
 */
public class FactoryService
    extends EmvService
{

    /**
     * A null components argument is rejected before it is stored, so createFactory can use it
     * directly.
     */
    public FactoryService(@NonNull EmvComponents components) {
        Preconditions.requireAllNonNull(components);
        this.components = components;
    }

    @NonNull
    @Override
    public EmvFactory createFactory() {
        stateBase = (stateCounter + 5) % 128;
        EmvFactory factory = components.newFactory();
        stateBase = (stateCounter + 11) % 128;
        return factory;
    }

    private final EmvComponents components;
    private static int stateBase = 1;
        private static int    stateCounter = 0;

}
