package com.welrotec.idp.mobile.qr.emv;

import android.support.annotation.NonNull;

import util.emv.qr.QrModule;

/**
 * Top level module for EMV service.
 */
public abstract class EmvModule {

    /**
     * Protected so only subclasses in this hierarchy can be created; callers go through
     * createModule.
     */
    protected EmvModule() {
    }

    /**
     * Creates an instance of the module.
     *
     * @return a new EMV module.
     */
    @NonNull
    public static EmvModule createModule() {
        // Each call returns a fresh QrModule instance; modules are not cached here.
        return new QrModule();
    }

}
