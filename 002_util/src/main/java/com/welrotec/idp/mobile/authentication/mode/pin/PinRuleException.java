/*
 * Checked exception naming the PinRule that a PIN broke. Every constructor ends in the last one,
 * which formats the message with the US locale and passes the fixed codes 1000 and 3002 upward.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.core.IdpException;

import java.util.Locale;

public class PinRuleException extends IdpException
{
 /**
  * Transient, so the rule is dropped when the exception is serialized.
  */
 private final transient PinRule offendingRule;

 public PinRuleException(PinRule pinRule)
 {
 this(pinRule, "");
 }

 public PinRuleException(PinRule pinRule, String message, Object... args) {
 this(pinRule, null, message, args);
 }

 public PinRuleException(PinRule pinRule, Throwable cause, String message, Object... args)
 {
 super(1000, 3002, String.format(Locale.US, message, args), cause);
 this.offendingRule = pinRule;
 }

 public PinRule getOffendingPinRule()
 {
 return this.offendingRule;
 }
}
