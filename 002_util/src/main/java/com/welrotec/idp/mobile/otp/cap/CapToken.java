package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.otp.Token;

public interface CapToken extends Token {

    /**
     * Retrieves the token sequence number.
     *
     * @return The token sequence number, or -1 if it is not available.
     */
    int getTokenSequenceNumber();
}
