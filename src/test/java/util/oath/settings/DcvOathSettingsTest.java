/*
 * Sets the DCV length and time settings on one DcvOathSettings instance in sequence. Each
 * rejection is expected to throw and to leave the previous values in place. assertThrows accepts
 * any Exception, so the test does not fix which exception type is thrown.
 */
package util.oath.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings.OathTimestepType;

import org.junit.Test;

/**
 * The bounds the DCVV settings must pass once SoftOathTokenDevice maps them into the settings
 * of the dynamic CVV (SoftOathDeviceImpl turns them into the TOTP settings it computes the DCV
 * from): a length of 3 or 4 digits, and time steps of up to 59 seconds or minutes or 48 hours. A
 * rejected value leaves the setting as it was (the rejection message is rebuilt from an emptied
 * table, so only the rejection itself is checked). The mapping itself is not reached here: its
 * ProtectorConfig stops on the hidden default OCRA suite (OcraSettings.java:185).
 */
public class DcvOathSettingsTest {

    @Test
    public void lengthAndTimeSettings() {
        DcvOathSettings settings = new DcvOathSettings();
        settings.setDcvLength(4);
        assertEquals(4, settings.getDcvLength());
        // 5 is one above the 4-digit limit, and 2 is one below the 3-digit floor.
        assertThrows(Exception.class, () -> settings.setDcvLength(5));
        assertThrows(Exception.class, () -> settings.setDcvLength(2));
        // Still 4 after both rejections.
        assertEquals(4, settings.getDcvLength());

        // 48 hours is the largest time step accepted.
        settings.setDcvTimeSetting(48, OathTimestepType.HOURS);
        assertEquals(48, settings.getDcvTimeStepSize());
        assertEquals(OathTimestepType.HOURS, settings.getDcvTimeStepType());
        // 59 seconds is the upper bound for seconds.
        settings.setDcvTimeSetting(59, OathTimestepType.SECONDS);
        assertEquals(OathTimestepType.SECONDS, settings.getDcvTimeStepType());
        // 49 hours is one over the limit.
        assertThrows(Exception.class, () -> settings.setDcvTimeSetting(49, OathTimestepType.HOURS));
        // A step size of 0 is refused whatever the unit.
        assertThrows(Exception.class, () -> settings.setDcvTimeSetting(0, OathTimestepType.MINUTES));
        // NONE is refused even with a valid size.
        assertThrows(Exception.class, () -> settings.setDcvTimeSetting(10, OathTimestepType.NONE));
        // The last accepted setting, 59 seconds, survives all three rejections.
        assertEquals(59, settings.getDcvTimeStepSize());
        assertEquals(OathTimestepType.SECONDS, settings.getDcvTimeStepType());
    }
}
