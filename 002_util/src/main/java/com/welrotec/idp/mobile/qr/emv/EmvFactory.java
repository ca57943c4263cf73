/*
 * Supplies EmvDecoder instances, with the factory itself obtained through
 * EmvService.createFactory().
 */
package com.welrotec.idp.mobile.qr.emv;

import android.support.annotation.NonNull;

public interface EmvFactory {

    @NonNull
    EmvDecoder createEmvMpmDecoder();

}
