package com.welrotec.idp.mobile.otp.dsformatting.primitive;

import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;

/**
 * An input dialog for a decimal number with two fraction digits.
 */
public interface DecimalInputDialogPrimitive extends InputPrimitive {
}
