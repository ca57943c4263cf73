/*
 * Immutable value that pairs a user ID with the notification profiles to register. The profile
 * list is copied when it comes in and again on every read, so no caller can change the stored list
 * afterwards.
 */
package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * What a registration sends: the ID of the user and the notification profiles through which
 * the user is reached.
 */
public final class OobRegistrationRequest {

    private final String userId;

    private final List<OobNotificationProfile> notificationProfiles;

    /**
     * @param userId               the ID of the user at the service provider.
     * @param notificationProfiles the notification profiles of the user; may be empty.
     */
    public OobRegistrationRequest(String userId, List<OobNotificationProfile> notificationProfiles) {
        // An empty user ID is rejected just like a null one, but an empty profile list is allowed.
        // The exception message is only the class name.
        if (userId == null || userId.length() == 0 || notificationProfiles == null) {
            throw new IllegalArgumentException(OobRegistrationRequest.class.getSimpleName());
        }
        this.userId = userId;
        this.notificationProfiles = new ArrayList<>(notificationProfiles);
    }

    public String getUserId() {
        return userId;
    }

    public List<OobNotificationProfile> getNotificationProfiles() {
        // Returns a fresh copy on each call, so changes the caller makes to the result never reach
        // this request.
        return new ArrayList<>(notificationProfiles);
    }
}
