package com.welrotec.idp.mobile.otp.dsformatting.primitive;

import com.welrotec.idp.mobile.otp.dsformatting.Primitive;

/**
 * An information message.
 */
public interface InformationPrimitive extends Primitive {
}
