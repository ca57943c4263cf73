package com.welrotec.idp.mobile.otp.dsformatting.primitive;

import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;

/**
 * An input dialog accepting digits.
 */
public interface InputDialogPrimitive extends InputPrimitive {
}
