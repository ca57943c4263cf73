package com.welrotec.idp.mobile.fasttrack.protector.cap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

import org.junit.Test;

/**
 * J9/J10: the CDOL of the CAP settings is at most CAP_SETTINGS_MAXIMUM_CDOL_LENGTH bytes.
 */
public class CapSettingsTest {

    @Test
    public void refusesACdolLongerThanTheMaximum() {
        CapSettings settings = new CapSettings();
        byte[] longest = new byte[DefaultSettings.CAP_SETTINGS_MAXIMUM_CDOL_LENGTH];
        settings.setCdol(longest);
        assertArrayEquals(longest, settings.getCdol());
        try {
            settings.setCdol(new byte[DefaultSettings.CAP_SETTINGS_MAXIMUM_CDOL_LENGTH + 1]);
            fail("a CDOL over the maximum was accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertArrayEquals(longest, settings.getCdol());
    }
}
