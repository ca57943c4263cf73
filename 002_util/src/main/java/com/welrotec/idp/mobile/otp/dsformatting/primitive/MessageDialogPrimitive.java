package com.welrotec.idp.mobile.otp.dsformatting.primitive;

import com.welrotec.idp.mobile.otp.dsformatting.Primitive;

/**
 * A message dialog: it carries no value.
 */
public interface MessageDialogPrimitive extends Primitive {
}
