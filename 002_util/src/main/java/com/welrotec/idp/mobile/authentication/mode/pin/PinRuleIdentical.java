/*
 * Stateless rule: any two instances are equal and share hash code 0.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

public final class PinRuleIdentical
 implements PinRule
{
 public boolean equals(Object o)
 {
 return o instanceof PinRuleIdentical;
 }

 public int hashCode()
 {
 return 0;
 }
}
