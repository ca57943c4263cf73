package com.welrotec.idp.mobile.oob.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * J20: a notification profile holds a non-empty channel without separator and a non-empty
 * endpoint; two profiles are equal when both parts are.
 */
public class OobNotificationProfileTest {

    @Test
    public void profileRulesAndEquality() {
        OobNotificationProfile profile = new OobNotificationProfile("push", "device-1");
        assertEquals("push", profile.getChannel());
        assertEquals("device-1", profile.getEndPoint());
        assertEquals(profile, new OobNotificationProfile("push", "device-1"));
        assertEquals(profile.hashCode(), new OobNotificationProfile("push", "device-1").hashCode());
        assertNotEquals(profile, new OobNotificationProfile("push", "device-2"));
        assertNotEquals(profile, new OobNotificationProfile("Push", "device-1"));

        String[][] invalid = {{null, "e"}, {"", "e"}, {"c", null}, {"c", ""}, {"a" + OobNotificationProfile.SEPERATOR + "b", "e"}};
        for (String[] pair : invalid) {
            try {
                new OobNotificationProfile(pair[0], pair[1]);
                fail("accepted " + pair[0] + " / " + pair[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
