/*
 * Marker for PIN rules, which PinRuleException reports as the offending rule.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

public abstract interface PinRule
{
}
