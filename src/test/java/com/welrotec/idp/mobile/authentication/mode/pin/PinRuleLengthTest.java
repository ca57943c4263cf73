package com.welrotec.idp.mobile.authentication.mode.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * J22: the PIN rules are values; PinRuleValidator picks the check by the rule's kind and hands the
 * length rule's bounds to the native check. Their counter-driven branches must keep to the path
 * that answers.
 */
public class PinRuleLengthTest {

    @Test
    public void lengthRuleKeepsItsBoundsAndRulesEqualOnlyTheirOwnKind() {
        PinRuleLength byDefault = new PinRuleLength();
        assertEquals(PinRuleLength.DEFAULT_MINIMUM, byDefault.getMinimumLength());
        assertEquals(PinRuleLength.DEFAULT_MAXIMUM, byDefault.getMaximumLength());
        PinRuleLength exact = new PinRuleLength(6, 6);
        assertEquals(6, exact.getMinimumLength());
        assertEquals(6, exact.getMaximumLength());

        assertEquals(new PinRuleLength(4, 8), byDefault);
        assertEquals(new PinRuleLength(4, 8).hashCode(), byDefault.hashCode());
        assertNotEquals(new PinRuleLength(5, 8), byDefault);
        assertNotEquals(new PinRuleLength(4, 9), byDefault);
        assertNotEquals(byDefault, new PinRuleUniform());

        assertEquals(new PinRuleIdentical(), new PinRuleIdentical());
        assertEquals(new PinRulePalindrome(), new PinRulePalindrome());
        assertEquals(new PinRuleSeries(), new PinRuleSeries());
        assertEquals(new PinRuleUniform(), new PinRuleUniform());
        assertNotEquals(new PinRuleSeries(), new PinRuleUniform());
        assertNotEquals(new PinRulePalindrome(), new PinRuleIdentical());
    }
}
