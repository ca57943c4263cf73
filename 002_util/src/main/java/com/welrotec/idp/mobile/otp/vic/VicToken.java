package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.otp.Token;

/**
 * VIC Token used by the VIC Device.
 */
public interface VicToken extends Token {
}
