/*
 * Marks a VicToken subtype for soft tokens, adding no members of its own.
 */
package com.welrotec.idp.mobile.otp.vic.soft;

import com.welrotec.idp.mobile.otp.vic.VicToken;

public interface SoftVicToken extends VicToken {
}
