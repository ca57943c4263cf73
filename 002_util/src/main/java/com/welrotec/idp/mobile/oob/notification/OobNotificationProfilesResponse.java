package com.welrotec.idp.mobile.oob.notification;

import com.welrotec.idp.mobile.oob.OobResponse;

import java.util.List;

/**
 * A status response that also carries the list of profiles registered for the client.
 */
public interface OobNotificationProfilesResponse extends OobResponse {

    /**
     * Gets the notification profiles.
     *
     * @return Notification profiles
     */
    List<OobNotificationProfile> getNotificationProfiles();
}
