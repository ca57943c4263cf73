/*
 * Callback that receives the result of an asynchronous set-notification-profiles request.
 */
package com.welrotec.idp.mobile.oob.notification;

import com.welrotec.idp.mobile.oob.OobResponse;

public interface OobSetNotificationProfileCallback {
    void onSetNotificationProfileResult(OobResponse setNotificationProfileResponse);
}
