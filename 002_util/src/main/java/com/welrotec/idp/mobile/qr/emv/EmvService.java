package com.welrotec.idp.mobile.qr.emv;

import android.support.annotation.NonNull;

import util.preconditions.Preconditions;
import util.emv.qr.EmvComponents;
import util.emv.qr.FactoryService;

/**
 * Provides factory needed to decode the encoded data.
 * <p>
 * Refer to {@link EmvTransactionInfo} for the decoded content.
 * </p>
 */
public abstract class EmvService {

    private static EmvService instance;

    protected EmvService() {
        // constructed using factory method
    }

    /**
     * Creates a service using the mandatory module.
     *
     * @param emvModule a valid EMV module.
     * @return the service object that provides the factory.
     */
    @NonNull
    public static EmvService createService(@NonNull final EmvModule emvModule) {
        // Locks on the class so concurrent first calls cannot create two service instances.
        synchronized (EmvService.class) {
            // The module is only checked for null; it does not otherwise influence the service
            // built below.
            Preconditions.requireAllNonNull(emvModule);
            // Lazily creates one shared service; later calls with a different module still get
            // this first instance.
            if (instance == null) {
                instance = new FactoryService(new EmvComponents());
            }
        }
        return instance;
    }

    /**
     * Each implementation decides whether a new factory is built per call.
     */
    public abstract EmvFactory createFactory();

}
