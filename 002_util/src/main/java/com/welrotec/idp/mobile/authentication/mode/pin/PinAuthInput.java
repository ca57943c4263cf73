/*
 * PIN input that must support cloning and comparison against another PinAuthInput, with matching
 * hash codes.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthInput;

public abstract interface PinAuthInput extends AuthInput
{
 public abstract PinAuthInput clone();

 public abstract boolean equals(PinAuthInput paramPinAuthInput);

 public abstract int hashCode();
}
