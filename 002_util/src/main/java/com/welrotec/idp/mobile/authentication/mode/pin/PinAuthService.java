/*
 * Creates PIN inputs and names the default PIN rules. The authentication module passed to create
 * is only checked and then dropped, so every service behaves the same whatever module it came
 * from. createAuthInput keeps no state either: each call builds a new KeyMaterialFactory and
 * returns what it makes from the string. DEFAULT_PIN_RULES is fixed at class load and cannot be
 * modified, since it is wrapped in an unmodifiable list.
 */
package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.device.probe.CodecUtil;
import util.keycodec.KeyMaterialFactory;

/**
 * Authentication service for the PIN authentication mode: it makes PIN inputs and names the PIN
 * rules that apply when no others are set (see {@link util.device.bridge.PinRuleDefaults}).
 */
public class PinAuthService {

    /**
     * The rules a new PIN is checked against by default: a length of
     * {@link PinRuleLength#DEFAULT_MINIMUM} to {@link PinRuleLength#DEFAULT_MAXIMUM} digits, not
     * the old PIN again, no palindrome, no series and no single repeated digit.
     */
    public static final List<PinRule> DEFAULT_PIN_RULES = Collections.unmodifiableList(Arrays.<PinRule>asList(
            new PinRuleLength(), new PinRuleIdentical(), new PinRulePalindrome(), new PinRuleSeries(),
            new PinRuleUniform()));

    /**
     * Creates a new PinAuthService.
     *
     * @param authModule an AuthenticationModule
     * @return PinAuthService
     */
    public static PinAuthService create(final AuthenticationModule authModule) {
        // The module goes only to this check; the new service keeps no reference to it.
        CodecUtil.requireNonNull(authModule);
        return new PinAuthService();
    }

    /**
     * Private, so instances come only through create.
     */
    private PinAuthService() {
    }

    /**
     * Creates a PIN input; the PIN is copied into native memory.
     *
     * @param pin the PIN
     * @return the PIN input
     */
    public PinAuthInput createAuthInput(final String pin) {
        // A new factory is made for every call, so no state is carried from one PIN to the next.
        return new KeyMaterialFactory().createFromString(pin);
    }
}
