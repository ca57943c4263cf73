/*
 * Parses a null code, checks that parse returns the same instance, and then checks that
 * matchesDevice is false for every Feature value, so any constants added later are covered too.
 */
package util.activation.code;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The licence check of the start (SecureIdpCore.initialize parses the activation code). A
 * start without activation code enables no licensed feature.
 */
public class ActivationCodeTest {

    @Test
    public void noCodeEnablesNoFeature() {
        ActivationCode code = new ActivationCode();
        assertSame(code, code.parse(null));
        for (Feature feature : Feature.values()) {
            assertFalse(feature.name(), code.matchesDevice(feature));
        }
    }
}
