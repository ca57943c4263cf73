/*
 * Callback that receives the notification profiles fetched by an asynchronous request.
 */
package com.welrotec.idp.mobile.oob.notification;

public interface OobGetNotificationProfileCallback {
    void onGetNotificationProfileResult(OobNotificationProfilesResponse getNotificationProfilesResponse);
}
