package com.welrotec.idp.mobile.qr.emv;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.qr.emv.exception.EmvException;

/**
 * Decodes an EMV payload and may return null, so callers must check the result before use.
 */
public interface EmvDecoder {

    /**
     * @param input the EMV payload to be decoded
     * @return the EmvTransactionInfo data object
     * @throws EmvException if functional and technical errors occur while processing the payload.
     * @see EmvException
     */
    @Nullable
    EmvTransactionInfo decode(@NonNull String input) throws EmvException;

}
