package util.device.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleIdentical;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleLength;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRulePalindrome;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleSeries;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleUniform;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * J22/J12: the rules a PIN change checks (PinChanger hands PinRuleDefaults.getRules() to
 * PinRuleValidator) start from PinAuthService's defaults. The checks themselves run on the PIN in
 * native memory, so only the refusals made in Java before the first native call run here.
 */
public class PinRuleDefaultsTest {

    @After
    public void restoreDefaults() {
        PinRuleDefaults.setRules(PinAuthService.DEFAULT_PIN_RULES);
    }

    @Test
    public void changePinChecksTheServiceDefaultsOrTheRulesSetInstead() {
        PinAuthService.create(AuthenticationModule.create());
        assertEquals(Arrays.<PinRule>asList(new PinRuleLength(4, 8), new PinRuleIdentical(), new PinRulePalindrome(),
                new PinRuleSeries(), new PinRuleUniform()), PinRuleDefaults.getRules());

        List<PinRule> own = Arrays.<PinRule>asList(new PinRuleLength(6, 6), new PinRuleSeries());
        PinRuleDefaults.setRules(own);
        List<PinRule> got = PinRuleDefaults.getRules();
        assertEquals(own, got);
        got.clear();
        assertEquals(own, PinRuleDefaults.getRules());
    }

    @Test
    public void missingRulesOrPinsAreRefusedBeforeAnyNativeCall() throws Exception {
        try {
            PinAuthService.create(null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            new PinRuleValidator(null);
            fail();
        } catch (NullPointerException expected) {
        }
        PinRuleValidator validator = new PinRuleValidator(PinRuleDefaults.getRules());
        try {
            validator.validate(null, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
