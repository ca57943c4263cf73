package com.welrotec.idp.mobile.otp.cap.soft;

import com.welrotec.idp.mobile.otp.cap.CapToken;

/**
 * A software CAP token.
 */
public interface SoftCapToken extends CapToken {
}
