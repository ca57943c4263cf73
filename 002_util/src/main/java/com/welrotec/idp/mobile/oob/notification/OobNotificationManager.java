package com.welrotec.idp.mobile.oob.notification;

import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;

import java.util.List;

/**
 * Each operation comes in a blocking form that returns the response and an asynchronous form that
 * delivers the same response type to a callback. Every form has an overload that takes a request
 * parameter holding the timeout.
 */
public interface OobNotificationManager {

    /**
     * Retrieves the registered notification profiles from the
     * IDP server for the client.
     *
     * @return List of the registered notification profiles
     */
    OobNotificationProfilesResponse getNotificationProfiles();

    /**
     * Retrieves the registered notification profiles from the IDP
     * server for the client. This request will allow a reduced timeout (OOB
     * polling timeout) for polling the server.
     *
     * @param requestParameter
     *            request parameter holding the timeout value
     * @return List of the registered notification profiles
     */
    OobNotificationProfilesResponse getNotificationProfiles(OobRequestParameter requestParameter);

    /**
     * Set the lists of Notification profiles, already registered for the user.
     * These Notification profiles can override the already registered Notification
     * profiles.
     *
     * @param notificationProfiles
     *            list of notification profiles
     * @return the status of the operation
     */
    OobResponse setNotificationProfiles(List<OobNotificationProfile> notificationProfiles);

    /**
     * Set the lists of Notification profiles, already registered for the user.
     * These Notification profiles can override the already registered Notification
     * profiles. This request will allow a reduced timeout (OOB polling timeout) for
     * polling the server.
     *
     * @param notificationProfiles
     *            list of notification profiles
     * @param requestParameter
     *            request parameter holding the timeout value
     * @return the status of the operation
     */
    OobResponse setNotificationProfiles(List<OobNotificationProfile> notificationProfiles, OobRequestParameter requestParameter);

    /**
     * Removes all the notification profiles assigned to the user.
     *
     * @return the status of the operation
     */
    OobResponse clearNotificationProfiles();

    /**
     * Removes all the notification profiles assigned to the user. This request will allow a reduced timeout (OOB
     * polling timeout) for polling the server.
     *
     * @param requestParameter
     *            request parameter holding the timeout value
     * @return the status of the operation
     */
    OobResponse clearNotificationProfiles(OobRequestParameter requestParameter);

    /**
     * Asynchronously retrieves the registered notification profiles from the IDP
     * server for the client.
     * <p>
     * The result of the call will be returned in {@link OobGetNotificationProfileCallback#onGetNotificationProfileResult(OobNotificationProfilesResponse)}.
     * </p>
     *
     * @param callback
     *            call back to receive the result.
     */
    void getNotificationProfiles(OobGetNotificationProfileCallback callback);

    /**
     * Asynchronously retrieves the registered notification profiles from the IDP
     * server for the client.
     * <p>
     * The result of the call will be returned in {@link OobGetNotificationProfileCallback#onGetNotificationProfileResult(OobNotificationProfilesResponse)}.
     * </p>
     *
     * @param callback
     *            call back to receive the result
     * @param requestParameter
     *            request parameter holding the timeout value
     */
    void getNotificationProfiles(OobGetNotificationProfileCallback callback, OobRequestParameter requestParameter);

    /**
     * Asynchronously set the list of Notification profiles, already registered for
     * the user. The already registered Notification profiles will be overridden.
     * <p>
     * The result of the call will be returned in {@link OobSetNotificationProfileCallback#onSetNotificationProfileResult(OobResponse)} .
     * </p>
     *
     * @param notificationProfiles
     *            list of notification profiles
     * @param callback
     *            call back to receive the result
     */
    void setNotificationProfiles(List<OobNotificationProfile> notificationProfiles,
                                 OobSetNotificationProfileCallback callback);

    /**
     * Asynchronously set the list of Notification profiles, already registered for
     * the user. The already registered Notification profiles will be overridden.
     * <p>
     * The result of the call will be returned in {@link OobSetNotificationProfileCallback#onSetNotificationProfileResult(OobResponse)}.
     * </p>
     *
     * @param notificationProfiles
     *            list of notification profiles
     * @param callback
     *            call back to receive the result.
     * @param requestParameter
     *            request parameter holding the timeout value
     */
    void setNotificationProfiles(List<OobNotificationProfile> notificationProfiles,
                                 OobSetNotificationProfileCallback callback, OobRequestParameter requestParameter);

    /**
     * Asynchronously removes all the notification profiles assigned to the user.
     * <p>
     * The result of the call will be returned in {@link OobClearNotificationProfileCallback#onClearNotificationProfileResult(OobResponse)} .
     * </p>
     *
     * @param callback
     *            call back to receive the result
     */
    void clearNotificationProfiles(OobClearNotificationProfileCallback callback);

    /**
     * Asynchronously removes all the notification profiles assigned to the user.
     * <p>
     * The result of the call will be returned in {@link OobClearNotificationProfileCallback#onClearNotificationProfileResult(OobResponse)} .
     * </p>
     *
     * @param callback
     *            call back to receive the result
     * @param requestParameter
     *            request parameter holding the timeout value
     */
    void clearNotificationProfiles(OobClearNotificationProfileCallback callback, OobRequestParameter requestParameter);

}
