/*
 * Calls the static computeWindowStart and computeChallenge with a fixed current second and checks
 * the exact results. The arguments are, in order, the current UTC second, the step unit, the step
 * size and the start time the steps are counted from.
 */
package util.oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OathTimestepType;

import org.junit.Test;

/**
 * The time arithmetic of the OATH devices: SoftOathDevice reports the lifespan of its last TOTP
 * (and SoftOathDeviceImpl that of its last DCV) as computeWindowStart minus the current UTC
 * seconds, so the window start must be the end of the time step the current second falls in.
 */
public class OathCodeGeneratorTest {

    @Test
    public void windowStartIsTheEndOfTheCurrentTimeStep() {
        // 30 second steps from 0: second 59 lies in [30, 60)
        assertEquals(60L, OathCodeGenerator.computeWindowStart(59L, OathTimestepType.SECONDS, 30, 0L));
        // the first second of a step opens a full step
        assertEquals(90L, OathCodeGenerator.computeWindowStart(60L, OathTimestepType.SECONDS, 30, 0L));
        // steps counted from a start time: [1000, 1030), [1030, 1060)...
        assertEquals(1060L, OathCodeGenerator.computeWindowStart(1045L, OathTimestepType.SECONDS, 30, 1000L));
        // the unit scales the step: 20 minutes = 1200 s, 2 hours = 7200 s
        assertEquals(2400L, OathCodeGenerator.computeWindowStart(1300L, OathTimestepType.MINUTES, 20, 0L));
        // 7199 s lies in the first 7200 s step, [0, 7200), so the window ends at 7200. In the
        // minutes case above, 1300 / 1200 = 1, which gives the step [1200, 2400).
        assertEquals(7200L, OathCodeGenerator.computeWindowStart(7199L, OathTimestepType.HOURS, 2, 0L));
    }

    @Test
    public void noTimeStepMeansNoWindowAndNoChallenge() {
        // With NONE there are no steps, and Long.MAX_VALUE marks a window with no end.
        assertEquals(Long.MAX_VALUE, OathCodeGenerator.computeWindowStart(59L, OathTimestepType.NONE, 30, 0L));
        // With NONE there is no challenge at all, so null comes back rather than a step count.
        assertNull(OathCodeGenerator.computeChallenge(59L, OathTimestepType.NONE, 30, 0L));
    }
}
