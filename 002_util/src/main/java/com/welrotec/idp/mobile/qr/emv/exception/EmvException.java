/*
 * Checked exception for rejected EMV payloads that carries a message and, optionally, the
 * underlying cause; both constructors pass straight to Exception.
 */
package com.welrotec.idp.mobile.qr.emv.exception;

/**
 * Thrown by the EMV decoder when a payload breaks a functional or technical rule; the SDK's
 * internal decoding exceptions all extend it.
 */
public class EmvException extends Exception {

    public EmvException(String message) {
        super(message);
    }

    public EmvException(String message, Throwable cause) {
        super(message, cause);
    }
}
