package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

/**
 * Entry point for the Out-of-Band APIs.
 * <p>
 * This class serves as a central component for the following operations:
 * <ul>
 *     <li> Registration of Out-of-Band service provider </li>
 *     <li> Unregistration of Out-of-Band service provider </li>
 *     <li> Processing of Out-of-Band messages received from the service provider </li>
 * </ul>
 * <p>
 * To register an Out-of-Band service into the framework, an {@link OobRegistrationManager} instance
 * should be created.
 * Similarly, to unregister a service, one should use {@link OobUnregistrationManager}.
 * <p>
 * Out-of-Band service providers can send two types of OOB operations:
 * <ul>
 *     <li> Notification message </li>
 *     <li> Request message </li>
 * </ul>
 * Notifications are operations that do not require any forwarding back of OOB response to the service provider.
 * A request on the other hand requires that an OOB response be sent optionally back to the service provider.
 * If the service provider invokes OOB operation with a notification, one should create an
 * {@link OobNotificationManager} instance to process the incoming request.
 * However, if the service uses request, an {@link OobMessageManager} should be used.
 *
 */
public interface OobManager {

    /**
     * Returns an instance of {@link OobRegistrationManager}.
     *
     * @return     The {@link OobRegistrationManager} instance.
     */
    OobRegistrationManager getOobRegistrationManager();

    /**
     * Returns an instance of {@link OobUnregistrationManager}.
     *
     * @param registrationId The ID of the registration that should be revoked.
     * @return The {@link OobUnregistrationManager} instance.
     */
    OobUnregistrationManager getOobUnregistrationManager(String registrationId);

    /**
     * Returns an instance of {@link OobNotificationManager}.
     *
     * @param serviceId The ID of the service provider where the notification message was sent.
     * @return The {@link OobNotificationManager} instance.
     */
    OobNotificationManager getOobNotificationManager(String serviceId);

    /**
     * Returns an instance of {@link OobMessageManager}.
     *
     * @param serviceId The ID of the service provider where the message was sent.
     * @param messageId The ID of the message sent from the service provider.
     * @return The {@link OobMessageManager} instance.
     */
    OobMessageManager getOobMessageManager(String serviceId, String messageId);
}
