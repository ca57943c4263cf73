package com.welrotec.idp.mobile.otp.dsformatting.primitive;

import com.welrotec.idp.mobile.otp.dsformatting.TextPrimitive;

/**
 * Free text.
 */
public interface FreeTextPrimitive extends TextPrimitive {
}
